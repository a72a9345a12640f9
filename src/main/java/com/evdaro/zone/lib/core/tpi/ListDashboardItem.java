package com.evdaro.zone.lib.core.tpi;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdaro.psdg.android.commons.Util;
import com.evdaro.zone.lib.core.DisplayableActivity;
import com.evdaro.zone.lib.core.ItemBackgroundViewHolder;
import com.evdaro.zone.lib.core.PageItemContainer;
import com.evdaro.zone.lib.core.PageItemFactory;
import com.evdaro.zone.lib.core.R;
import com.evdaro.zone.lib.core.data.AccountData;
import com.evdaro.zone.lib.core.data.Image;
import com.evdaro.zone.lib.core.data.Item;
import com.evdaro.zone.lib.core.data.Page;
import com.evdaro.zone.lib.core.style.TextViewStyle;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Dashboard item that shows the "subscribers" list of the dashboard's last
 * response. The third template entry selects the layout: "text" shows the
 * subscriber numbers, "locks" also shows each subscriber's lock state.
 * <p/>
 * Expected data format:
 * <br/>
 * <pre>
 * {
 * "subscribers": [{
 * "number": "...",
 * "state": "locked" | "unlocked"
 * }]
 * }
 * </pre>
 */
public class ListDashboardItem extends DashboardItem implements 
	Dashboard.Listener, AccountData.Listener {

	// Zones template identifier for ListDashboardItem
	public static final String ITEM_TYPE = "dashboard_list";

	// Static key used for tagging the viewholder to the view.
	private static final int TAG_ID = R.string.list_dashboard_item_view_holder;

	// Static vars for the text styles
	private static TextViewStyle sTitleStyle = new TextViewStyle("feature_title");
	private static TextViewStyle sTextStyle = new TextViewStyle("feature_text");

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
		LinearLayout subViewLayout;	
        /**
         * Parallel to the children added to subViewLayout. Entries are never removed, only hidden,
         * so a recycled row reuses them.
         */
        ArrayList<SubView> mSubViewArray = new ArrayList<SubView>();

		ViewHolder(View row) {
			super(row);
			subViewLayout = (LinearLayout)row.findViewById(R.id.dashboard_subview);
			icon = (ImageView) row.findViewById(R.id.feature_icon);
			title = (TextView) row.findViewById(R.id.feature_title);
			if (title != null) {
				sTitleStyle.apply(title);
			}
			text = (TextView) row.findViewById(R.id.feature_text);
			if (text != null) {
				sTextStyle.apply(text);
			}
			// Store this view holder in the row's tag
			row.setTag(TAG_ID, this);
		}

		/**
		 * Gets existing sub view from this holder, if there is one present.
		 * 
		 * @param position Ordinal position of subview.  0 is the first sub view.
		 * @return Nullable reference to SubView
		 */
		SubView getSubView(int position) {
			SubView returnSubView = null;
			
			// Null tells the caller to create and append a new subview at this position.
			if (position < mSubViewArray.size()) {
				returnSubView = mSubViewArray.get(position);
			}
			return returnSubView;
		}

		void appendSubView(SubView subView){
			mSubViewArray.add(subView);
			subViewLayout.addView(subView.view);
		}

		void setIcon(Item item) {
			if (icon != null) {
				Image image = item.getImage();
				Bitmap bitmap = (image != null) ? image.getBitmap() : null;
				if (bitmap != null) {
					icon.setImageBitmap(bitmap);
				} else {
					icon.setImageResource(R.drawable.transparent);
				}
			}
		}

		void setTitle(Item item) {
			if (title != null) {
				title.setText(item.getTitle());
			}
		}

		/**
		 * Extra subviews are hidden rather than removed. For example, 5 existing subviews and 3
		 * subscribers hide indices 3 and 4. Zero shows the item text instead.
		 */
		void trimTo(Item item, int newLength) {
			if(newLength > 0) {
				// display array
				if (text != null) {
					text.setVisibility(View.GONE);
				}
				int currentLength = mSubViewArray.size();
				for(int position = newLength; position < currentLength; position++) {
					mSubViewArray.get(position).view.setVisibility(View.GONE);
				}
			} else {
				// display text
				for (SubView subView : mSubViewArray) {
					subView.view.setVisibility(View.GONE);
				}
				if (text != null) {
					text.setVisibility(View.VISIBLE);
					String decodedText = item.getText();
					if (decodedText != null) {
						text.setText(Html.fromHtml(decodedText));
					} else {
						text.setText("");
					}
				}
			}
		}
	}

	private LayoutInflater mLayoutInflater;
	/**
	 * -1 means no recognised layout and makes validateTemplateData fail.
	 */
	private int mLayoutId = -1;

	public ListDashboardItem(Page dashboardPage, Item item) {
		super(dashboardPage, item);
	}

	@Override
	public void onCreate(DisplayableActivity activity, Bundle savedInstanceState) {
		super.onCreate(activity, savedInstanceState);
		// validateTemplateData already ran inside super.onCreate, before the inflater was set.
		mLayoutInflater = activity.getLayoutInflater();
	}


	/**
	 * Overridden to check the validity of the template data
	 */
	@Override
	protected boolean validateTemplateData(String[] templateData) {
		// The third entry must be "locks" or "text". Anything else or a missing entry leaves
		// mLayoutId at -1, so onCreate registers nothing.
		if (templateData.length >= 3) {
			String type = templateData[2];
			if("locks".equals(type)) {
				mLayoutId = R.layout.list_dashboard_locks_item;
			} else if("text".equals(type)) {
				mLayoutId = R.layout.list_dashboard_text_item;
			}
		}
		return (mLayoutId != -1);
	}

	@Override
	public int getViewTypeInstalled() {
		return mLayoutId;
	}

	@Override
	public View getViewInstalled(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		ViewHolder viewHolder = null;
		if (row == null) {
			// Inflate the view and create an associated holder to optimize performance.
			row = mLayoutInflater.inflate(R.layout.list_dashboard_item, null);
			viewHolder = new ViewHolder(row);
		} else {
			viewHolder = (ViewHolder) row.getTag(TAG_ID);
			if (viewHolder == null) {
				// Shouldn't happen, but to be safe make sure we have one.
				viewHolder = new ViewHolder(row);
			}
		}
		Item item = getItem();
		// Set content of this dashboard item
		viewHolder.setIcon(item);
		viewHolder.setTitle(item);
		Dashboard dashboard = getDashboard();
		// Not null-checked because getViewInstalled is only called when installed, which requires
		// a dashboard.
		DashboardResponse dashboardResponse = dashboard.getLastResponse();
		int arrayLength = 0;

		if(dashboardResponse != null) {
			JSONObject data = dashboardResponse.getData();
			JSONArray subscribers = data.optJSONArray("subscribers");
			if(subscribers != null) {
				arrayLength = subscribers.length();
				for(int index = 0; index < arrayLength; index++) {
					SubView subView = viewHolder.getSubView(index);
					if(subView == null) {
						// The subview class follows the layout chosen from the template.
						if(mLayoutId == R.layout.list_dashboard_locks_item) {
							subView = new SubViewLocks(mLayoutInflater);
						} else {
							subView = new SubView(mLayoutInflater);
						}
						viewHolder.appendSubView(subView);
					} else {
						// It may have been hidden by trimTo or by populateSubscriber for a
						// previous response.
						subView.view.setVisibility(View.VISIBLE);
					}
					// getJSONObject throws when an entry is not an object; that entry is skipped
					// and the loop continues.
					try {
						JSONObject subscriberData = subscribers.getJSONObject(index);
						subView.populateSubscriber(subscriberData);
					} catch (Throwable e) {
						// ignore
					}
				}
			}
		}
		// arrayLength counts all entries, including skipped ones, so their subviews stay visible.
		viewHolder.trimTo(item, arrayLength);
		return row;
	}

	/**
	 * Creates ListDashboardItem instances for page items.
	 */
	public static class Factory extends PageItemFactory {

		@Override
		public void createPageItem(Page page, Item item, PageItemContainer container, Intent intent) {
			// Every page item of ITEM_TYPE becomes a ListDashboardItem; template validation
			// happens later in onCreate.
			container.addPageItem(page, item, new ListDashboardItem(page, item));
		}
	}

	private static class SubView {
		View view;
		TextView text;

		public SubView(LayoutInflater layoutInflater) {
			// Plain subviews use the text layout.
			this(layoutInflater, R.layout.list_dashboard_text_item);
		}

		public SubView(LayoutInflater layoutInflater, int layout) {
			view = layoutInflater.inflate(layout, null);
			text = (TextView) view.findViewById(R.id.list_dashboard_text);
			if (text != null) {
				sTextStyle.apply(text);
			}
		}

		public void populateSubscriber(JSONObject subscriberData) {
			String number = subscriberData.optString("number");
			// optString returns "" for a missing key, so a subscriber without a number hides its
			// subview.
			if(Util.isNonEmptyString(number)) {
				number = PhoneNumberUtils.formatNumber(number);
				text.setText(number);
			} else {
				view.setVisibility(View.GONE);
			}
		}
	}

	private static class SubViewLocks extends SubView {
		ImageView icon;

		public SubViewLocks(LayoutInflater layoutInflater) {
			super(layoutInflater, R.layout.list_dashboard_locks_item);
			icon = (ImageView)view.findViewById(R.id.list_dashboard_lock_icon);
		}

		@Override
		public void populateSubscriber(JSONObject subscriberData) {
			super.populateSubscriber(subscriberData);
			String state = subscriberData.optString("state");
			// The match is case-insensitive. Any other or missing state shows the unlocked icon.
			if("locked".equalsIgnoreCase(state)) {
				icon.setImageResource(R.drawable.ic_lock_protected);
			} else {
				icon.setImageResource(R.drawable.ic_lock_unprotected);
			}
		}
	}
}
