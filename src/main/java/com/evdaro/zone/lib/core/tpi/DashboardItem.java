package com.evdaro.zone.lib.core.tpi;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evdaro.zone.lib.core.DisplayableActivity;
import com.evdaro.zone.lib.core.ItemBackgroundViewHolder;
import com.evdaro.zone.lib.core.PageActivity;
import com.evdaro.zone.lib.core.PageItem;
import com.evdaro.zone.lib.core.R;
import com.evdaro.zone.lib.core.action.Params;
import com.evdaro.zone.lib.core.data.AccountData;
import com.evdaro.zone.lib.core.data.BundlesData;
import com.evdaro.zone.lib.core.data.Image;
import com.evdaro.zone.lib.core.data.Item;
import com.evdaro.zone.lib.core.data.Page;
import com.evdaro.zone.lib.core.data.SprintBundle;
import com.evdaro.zone.lib.core.style.TextViewStyle;

/**
 * Superclass for Zones items that show a dashboard. The item template has the
 * form "bundleName:dashboardName[:...]". While the dashboard is not installed,
 * an "install" view is shown; once installed, subclasses supply the view.
 */
public abstract class DashboardItem extends PageItem implements 
	Dashboard.Listener, AccountData.Listener, View.OnClickListener, BundleInstaller.Listener {

    // Static vars for the text styles
    private static TextViewStyle sTitleStyle = new TextViewStyle("feature_title");
    private static TextViewStyle sTextStyle = new TextViewStyle("feature_text");
    
    // Static key used for tagging the viewholder to the view.
    private static final int TAG_ID = R.string.dashboard_item_view_holder;
    
    private boolean mInstalled = false;
    private String[] mTemplateData = null;
    private Dashboard mDashboard = null;
    private boolean mIsActive = false;
    private boolean mUpdateView = false;  // Update just this item view
	private boolean mUpdateContent = false;  // Update the actual content, which also includes this view
    
    /**
     * @param dashboardPage the dashboard page in which this item is located
     * @param item contains the content for this item
     */
	protected DashboardItem(Page dashboardPage, Item item) {
		super(dashboardPage, item);
		// String.split never returns null and drops trailing empty entries, so "bundle:dash:locks"
		// gives ["bundle", "dash", "locks"] and "bundle:dash:" gives ["bundle", "dash"].
		mTemplateData = item.getTemplate().split(":");
	}
	
	@Override
	public void onCreate(DisplayableActivity activity, Bundle savedInstanceState) {
		super.onCreate(activity, savedInstanceState);
		
		// Bundle and dashboard names are required. With fewer entries nothing is registered,
		// mDashboard stays null and mInstalled stays false.
		if (mTemplateData != null && mTemplateData.length >= 2) {
			String bundleName = mTemplateData[0];
			String dashboardName = mTemplateData[1];
			// Subclass validation runs before any listener is registered, so a rejected template
			// leaves this item inert.
			if (validateTemplateData(mTemplateData)) {
				AccountData accountData = AccountData.instance(activity);
				SprintBundle sprintBundle = BundlesData.instance().getBundle(bundleName);
				if (sprintBundle != null) {
					boolean bundleSubscribed = sprintBundle.isAccountSubscribed(accountData);
					if (bundleSubscribed) {
						mDashboard = sprintBundle.getDashboard(dashboardName);
						if (mDashboard != null) {
							// mInstalled is only ever set here. Later install progress leads to a
							// content refresh rather than changing this flag.
							mInstalled = mDashboard.isInstalled(activity);
							if (!mInstalled) {
								/*
								 * Register as a BundleInstaller listener. Only necessary if mInstalled is
								 * false.
								 */
								BundleInstaller.addListener(this);
							}
							// Listen for new dashboard data and account changes.
							mDashboard.addListener(this);
							AccountData.addListener(this);
							activity.addToView(this);
							activity.addToLifecycle(this);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Subclasses should override this to perform validation of the template.  
	 * Some potential reasons to return false would be check if the template 
	 * has data in the right format, the correct number of entries, with valid
	 * values.
	 * @param templateData used to check validation
	 * @return true if the template data passes validation, false otherwise
	 */
	protected boolean validateTemplateData(String[] templateData) {
		return true;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		mIsActive = true;
		// A content refresh also redraws this view, so it takes precedence and both pending flags
		// are cleared.
		if (mUpdateContent) {
			mUpdateView = false;
			mUpdateContent = false;
			getContext().refreshContent(true, null);
		} else if (mUpdateView) {
			mUpdateView = false;
			getContext().updateItemView(this);
		}
	}
	
	@Override
	public void onPause() {
		// Cleared before super so callbacks arriving from here on are deferred to the next
		// onResume.
		mIsActive = false;
		super.onPause();
	}
	
	@Override
	public void onDestroy() {
		// These run even when onCreate returned early and registered nothing.
		AccountData.removeListener(this);
		BundleInstaller.removeListener(this);
		if (mDashboard != null) {
			// Remove this item as a listener any time |mDashboard| is non-null.
			mDashboard.removeListener(this);
		}
		super.onDestroy();
	}
	
	protected String getBundleName() {
		// Guarded because subclasses may call these regardless of template length; a missing entry
		// yields "".
		return mTemplateData.length >= 1 ? mTemplateData[0] : "";
	}
	
	protected String getDashboardName() {
		return mTemplateData.length >= 2 ? mTemplateData[1] : "";
	}
	
	protected String[] getTemplateData() {
		return mTemplateData;
	}
	
	protected Dashboard getDashboard() {
		return mDashboard;
	}
	
	/**
	 * Returns the subclass view type when the dashboard is installed,
	 * otherwise the "install" layout.
	 */
	public final int getViewType() {
		// The install layout and the subclass layouts are different view types, so a recycled view
		// is only handed back to the same branch.
		return mInstalled ? getViewTypeInstalled() : R.layout.install_dashboard_item;
  	}
	
	/**
	 * Returns a layout resource ID, which Android uses to determine the
	 * type of item implied by the view returned from calls to 
	 * {@link #getView(int, View, ViewGroup)}.
	 * @return a layout resource ID
	 */
	protected abstract int getViewTypeInstalled();
	
	/**
	 * @param position Position of the item whose data we want within the
	 *        adapter's data set.
	 * @param convertView The old view to reuse, if possible. 
	 * @param parent The parent that this view will eventually be attached to.
	 * @return A View corresponding to how this feature should be displayed   
	 */
	protected abstract View getViewInstalled(int position, View convertView, ViewGroup parent);
	
	public final View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		// mInstalled is only true when mDashboard was non-null in onCreate, so subclasses can rely
		// on getDashboard() here.
		if (mInstalled) {
			// Dashboard is installed, so the subclass supplies the view.
			view = getViewInstalled(position, convertView, parent);
		} else {
			// Dashboard is not installed, so we show the "install" view.
			PageActivity context = getContext();
			ViewHolder viewHolder = null;
			
			if (view == null) {
				// Inflate the view and create an associated holder to optimize performance.
        		view = context.getLayoutInflater().inflate(R.layout.install_dashboard_item, null);
        		viewHolder = new ViewHolder(view);
        	} else {
        		// Tagged under this class's own TAG_ID key, so it does not clash with a subclass
        		// holder on the same view.
        		viewHolder = (ViewHolder) view.getTag(TAG_ID);
        		if (viewHolder == null) {
        			// Shouldn't happen, but to be safe make sure we have one.
        			viewHolder = new ViewHolder(view);
        		}
        	}
			
			Item item = getItem();
			// Set content of this dashboard item
	        viewHolder.setIcon(item);   
	        viewHolder.setTitle(item);
	        
	        String text = item.getText();
	        BundleInstaller.Status installationStatus = 
	        		BundleInstaller.instance().getInstallationStatus(mDashboard);
	        // If an installation is in progress, customize the text
	        switch (installationStatus) {
				// QUEUED shares the downloading text; any other status keeps the item's own text.
				case QUEUED:
				case DOWNLOADING: 
					text = context.getString(R.string.dashboard_downloading);
					break;
				case INSTALLING:
					text = context.getString(R.string.dashboard_installing);
					break;
				default:
					break;
			}
	        viewHolder.setText(text);
		}
		return view;
	}

	@Override
	public void onDashboardResponse(DashboardResponse dashboardResponse) {
		// While paused, only a flag is set and the redraw happens in onResume.
		if (mIsActive) {
			getContext().updateItemView(this);
		} else {
			mUpdateView = true;
		}
	}

	@Override
	public void updateFailed() { }

	@Override
	public void accountDataUpdated(AccountData accountData) {
		if (mIsActive) {
			getContext().refreshContent(true, null);
		} else {
			mUpdateContent = true;
		}
	}
	
	@Override
	public void updateProgress(String packageName, final BundleInstaller.Status status) {
		// The dashboard may be null here, so it must be checked first.
		Dashboard dashboard = mDashboard;
		// Progress for other packages is ignored.
		if (dashboard != null && packageName.equals(dashboard.getInstallPackageName())) {
			switch (status) {
			// If the status is DOWNLOADING or INSTALLING, all we want to do is update this view.
			case DOWNLOADING:
			case INSTALLING:
				if (mIsActive) {
					getContext().updateItemView(this);
				} else {
					mUpdateView = true;
				}
				break;
			// Otherwise the content is refreshed.
			default:
				// Any status other than DOWNLOADING or INSTALLING, including QUEUED, triggers a
				// full content refresh.
				if (mIsActive) {
					getContext().refreshContent(true, null);
				} else {
					mUpdateContent = true;
				}
				break;
			}
		}
	}
	
	@Override
	public Params createActionParams() {
		// Launches the dashboard when one was resolved in onCreate; otherwise the default action
		// is used.
		if(mDashboard != null) {
			Intent launchIntent = mDashboard.getLaunchIntent(getContext());
			return new Params(launchIntent);
		}
		return super.createActionParams();
	}
	
	// Shows a placeholder message when clicked.
	public void onClick(View view) {
    	Context context = getContext();
    	if (context != null) {
    	    Toast.makeText(context, "Dialog box goes here", Toast.LENGTH_SHORT).show();
    	}
	}
	
	/**
	 * Defines the "view holder" used to optimize the view lookups that are necessary
	 * when deciding what data to show for the given item based on its position in the
	 * list. 
	 */
	private static class ViewHolder extends ItemBackgroundViewHolder {

		/*
		 * The views are declared as package-level (package-private)
		 * to avoid synthetic accessor method generation. 
		 */
		ImageView icon;
		TextView title;
		TextView text;
		
		ViewHolder(View view) {
			super(view);
			// Any of these views may be absent from the layout, so each setter checks for null.
			icon = (ImageView) view.findViewById(R.id.feature_icon);
			title = (TextView) view.findViewById(R.id.feature_title);
			if (title != null) {
				sTitleStyle.apply(title);
			}
			text = (TextView) view.findViewById(R.id.feature_text);
			if (text != null) {
				sTextStyle.apply(text);
			}
			// Store this view holder in the view's tag
			view.setTag(TAG_ID, this);
		}
		
		/**
		 * Applies the provided click listener.
		 * @param listener the click listener, or null to disable clicks
		 */
		void setListener(View.OnClickListener listener) {
			View row = getRow();
			row.setOnClickListener(listener);
			if (listener == null) {
				// Ensure consistent look with non-clickable items.
				row.setClickable(false);
				row.setFocusable(false);
				row.setFocusableInTouchMode(false);
			}
		}
		
		void setIcon(Item item) {
			if (icon != null) {
		        Image image = item.getImage();
		        Bitmap bitmap = (image != null) ? image.getBitmap() : null;
		        if (bitmap != null) {
		        	icon.setImageBitmap(bitmap);
		        } else {
		        	// Without this, a recycled view would keep the previous item's bitmap.
		        	icon.setImageResource(R.drawable.transparent);
		        }
			}
		}
		
		void setTitle(Item item) {
			if (title != null) {
				title.setText(item.getTitle());
			}	
		}
		
		void setText(Item item) {
			setText(item.getText());
		}
		
		void setText(String decodedText) {
			if (text != null) {
				if (decodedText != null) {
					text.setText(Html.fromHtml(decodedText));
				} else {
					// Cleared so a recycled view never shows stale text.
					text.setText("");
				}
			}
		}
	}
}
