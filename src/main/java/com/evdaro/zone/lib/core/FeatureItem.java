package com.evdaro.zone.lib.core;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.evdaro.zone.lib.core.data.AccountData;
import com.evdaro.zone.lib.core.data.Image;
import com.evdaro.zone.lib.core.data.Item;
import com.evdaro.zone.lib.core.data.Page;
import com.evdaro.zone.lib.core.style.TextViewStyle;

import org.apache.log4j.Logger;

/**
 * Row for a "feature" item. The item's template picks the layout, and the layout decides which
 * fields are bound.
 */
public class FeatureItem extends PageItem {
	// Id used to tag ViewHolder to View.
	private static final int TAG_ID = R.string.feature_item_view_holder;

	// Type of this item in the data model.
	public static final String ITEM_TYPE = "feature";

	// Name of template for item with large image
	private static final String TEMPLATE_LARGE_IMAGE = "large_image";

	// Name of template for item with small image
	private static final String TEMPLATE_SMALL_IMAGE = "small_image";

	// Name of template for item with no image
	private static final String TEMPLATE_NO_IMAGE = "no_image";

	// Name of templaet for item which displays a link to an application
	private static final String TEMPLATE_APP = "app";

	// Name of template for item which displays only text
	private static final String TEMPLATE_TEXT = "text";

	// Text styles for the title element and for all other elements.
	private static TextViewStyle sTitleStyle = new TextViewStyle("feature_title");
	private static TextViewStyle sTextStyle = new TextViewStyle("feature_text");

	public static final int MINIMUM_USAGE = 5;

	// String values by which certain sprint features are identified by in data file.
	private static final String DISABLED_TEMPLATE = "disabled";
	private static final String BUNDLE_TEMPLATE = "bundles/";

	/**
	 * Creates a feature item using the no_image template.
	 */
	public static Item createItemNoImage(String id, String title, String desc,
			String action, String data) {
		return new Item(id, ITEM_TYPE, TEMPLATE_NO_IMAGE, title, null, desc,
				null, action, data, null, null, null, null);
	}

	/**
	 * Creates a feature item using the small_image template.
	 */
	public static Item createItemSmallImage(String id, String title, String desc,
			Image image, String action, String data) {
		return new Item(id, ITEM_TYPE, TEMPLATE_SMALL_IMAGE, title, null, desc,
				image, action, data, null, null, null, null);
	}

	private Logger log = Logger.getLogger(FeatureItem.class);

	private DisplayableActivity mContext = null;

	private Boolean mIsInstalled = null;

	private boolean mIsDisabled = false;

	private int mLayoutId = -1;

	public FeatureItem(Page parentPage, Item item) {
		super(parentPage, item);
	}

	@Override
	public void onCreate(DisplayableActivity context, Bundle state) {
		super.onCreate(context, state);

		mContext = context;

		// Determine which layout we need.
		Item item = getItem();
		String template     = item.getTemplate();
		// A template is a base name, optionally followed by ":"-separated flags, e.g.
		// "app:disabled:bundles/x" gives base "app", a disabled flag and one bundle check. Without
		// a ":" no flags are read.
		String [] templates = template.split(":");
		boolean show        = true;
        if (templates != null && templates.length > 1) {
            template = templates[0]; // Base template name
            for (String t : templates) {
                if (DISABLED_TEMPLATE.equalsIgnoreCase(t)) {
                    mIsDisabled = true;
                }
                else if (t.startsWith(BUNDLE_TEMPLATE)) {
                    AccountData accountData = AccountData.instance(getContext());
                    if (accountData != null &&
                        accountData.checkBundleCriteria(t)) {
                        show = true;
                    }
                    else {
                        // Each bundle flag overwrites show, so the last bundle flag in the
                        // template decides visibility.
                        show = false;
                    }
                }
            }
        }
        // A hidden item is never added to the view and keeps a layout id of -1.
        if (show) {
    		if (TEMPLATE_LARGE_IMAGE.equals(template)) {
    			mLayoutId = R.layout.feature_item_large_image;
    		}
    		else if (TEMPLATE_SMALL_IMAGE.equals(template)) {
    			mLayoutId = R.layout.feature_item_small_image;
    		}
    		else if (TEMPLATE_NO_IMAGE.equals(template)) {
    			mLayoutId = R.layout.feature_item_no_image;
    		}
    		else if (TEMPLATE_APP.equals(template)) {
    			mLayoutId = R.layout.feature_item_app;

    			// Only app rows show installed state, which onResume clears.
    			context.addToLifecycle(this);
    		}
    		else if (TEMPLATE_TEXT.equals(template)) {
    			mLayoutId = R.layout.feature_item_text;
    		}
    		else {
    			log.error("Unknown template for feature: id='" + item.getId() + "', template='" + template + "'");
    			// Unknown templates still display, using the text layout.
    			mLayoutId = R.layout.feature_item_text;
    		}

    		context.addToView(this);
        }
	}

	@Override
	public void onResume() {
		super.onResume();
		// Refresh installed state.
		mIsInstalled = null;
		getContext().updateItemView(this);
	}

	/**
	 * Return view type which is just the layout id.
	 */
	public int getViewType() {
		// Each template has its own layout, so the layout id also works as the view type; it is -1
		// for a hidden item.
		return mLayoutId;
	}

	private boolean isInstalled() {
		if (mIsInstalled == null) {
			// Preset to false so a failed lookup is cached as not installed until the next
			// onResume.
			mIsInstalled = Boolean.FALSE;

			try {
				PackageManager pkgManager = getContext().getPackageManager();
				Item item = getItem();
				// The item URI is used as the package name; the lookup throws if no such package
				// exists.
				pkgManager.getPackageInfo(item.getUri(), 0);
				mIsInstalled = Boolean.TRUE;
			}
			catch (Exception ex) {
				// package is not installed
			}
		}

		return mIsInstalled.booleanValue();
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		PageActivity context = getContext();

		ViewHolder holder;

		if (row == null) {
    		// Get new view from layout.
    		row = context.getLayoutInflater().inflate(mLayoutId, null);
    		holder = new ViewHolder(row);
		}
		else {
    		// Reuse view.
    		holder = (ViewHolder)row.getTag(TAG_ID);

    		// A reused row without our tag gets a holder built from whatever children it has.
    		// Setters skip any view it lacks.
    		if (holder == null) {
        		// Current view for this object is not one of our views. Get
        		// new view from layout.
        		holder = new ViewHolder(row);
    		}
		}
		// Set on every bind because rows are reused across items.
		holder.setDisabled(mIsDisabled);

		// Get data from item & update view refs in holder.
		Item item = getItem();
		if (mLayoutId == R.layout.feature_item_small_image) {
			holder.setIcon(item);
			holder.setTitle(item);
			holder.setText(item);
		}
		else if (mLayoutId == R.layout.feature_item_no_image) {
			holder.setTitle(item);
			holder.setText(item);
		}
		else if (mLayoutId == R.layout.feature_item_large_image) {
			holder.setIcon(item);
			holder.setTitle(item);
			holder.setText(item);
		}
		else if (mLayoutId == R.layout.feature_item_app) {
			holder.setIcon(item);
			holder.setTitle(item);
			holder.setText(item);
			// The price slot shows an installed label instead of the cost once the package exists.
			holder.setPrice(item, isInstalled());
			holder.setRating(item);
		}
		else if (mLayoutId == R.layout.feature_item_text) {
			holder.setText(item);
	    }
		else {
			log.error("unknown layout in FeatureItem.getView(" + position + "), id='" + getItem().getId() + "', layout=" + mLayoutId);
		}

		return row;
	}

	/**
	 * Factory class.
	 */
	static public class Factory extends PageItemFactory {
		public void createPageItem(Page parent, Item item, PageItemContainer container, Intent creationIntent) {
			FeatureItem newFeature= new FeatureItem(parent, item);
			container.addPageItem(parent, item, newFeature);
		}
	}

	/**
	 * Any field can be null when the inflated layout lacks that view, so every setter checks
	 * before use.
	 */
	private static class ViewHolder extends ItemBackgroundViewHolder {
		ImageView icon;
		TextView title;
		TextView text;
		TextView price;
		RatingBar rating;

		ViewHolder(View view) {
			super(view);

			// Get view refs.
			icon = (ImageView)view.findViewById(R.id.feature_icon);
			view.findViewById(R.id.rating);
			rating = (RatingBar)view.findViewById(R.id.rating);
			title = (TextView)view.findViewById(R.id.feature_title);
			// Styles are applied once, when the holder is created, not on each bind.
			if (title != null) sTitleStyle.apply(title);
			text = (TextView)view.findViewById(R.id.feature_text);
			if (text != null) sTextStyle.apply(text);
			price = (TextView)view.findViewById(R.id.price);
			if (price != null) sTextStyle.apply(price);

			// Associate holder with view.
			view.setTag(TAG_ID, this);
		}

		void setIcon(Item item) {
			if (icon != null) {
				Image image = item.getImage();
				if ((image != null)
				 && (image.getBitmap() != null)) {
					icon.setImageBitmap(image.getBitmap());
				}
				else {
					// Display a blank icon.
					icon.setImageResource(R.drawable.transparent);
				}
			}
		}

		void setTitle(Item item) {
			if (title != null)
				title.setText(item.getTitle());
		}

		void setText(Item item) {
			if (text != null) {
				String desc = item.getText();
				// Description is rendered as HTML. Null clears the field so reused rows do not
				// show stale text.
				if (desc != null)
					text.setText(Html.fromHtml(desc));
				else
					text.setText("");
			}
		}

		void setPrice(Item item, boolean installed) {
			if (price != null) {
				price.setVisibility(View.VISIBLE);
				if (installed) {
					price.setText(R.string.feature_app_installed);
				}
				else {
					String priceText = item.getCost();
					if (priceText != null) {
						price.setText(priceText);
						sTextStyle.apply(price);
					}
					else {
						price.setVisibility(View.INVISIBLE);
					}
				}
			}
		}

		void setRating(Item item) {
			if (rating != null) {
				// Stays negative when there is no rating, which hides the bar.
				float r = -1.0f;
				Integer itemRating = item.getRating();
				if (itemRating != null) {
					// Halve the item's rating value.
					r = (itemRating.intValue() * 1.0f) / 2.0f;
				}

				if (r < 0.0f) {
					rating.setVisibility(View.INVISIBLE);
				}
				else {
					rating.setVisibility(View.VISIBLE);
					rating.setRating(r);
				}
			}
		}
	}
}
