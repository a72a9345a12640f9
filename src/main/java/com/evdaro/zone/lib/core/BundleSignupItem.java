/*
 * Shows a signup card for one bundle on a page, and is shown only when the account has no
 * subscription for that bundle. The constructor collects the page's other items that share the
 * signup item's template: each "bundle_price" item is a price line and a "bundle_desc" item
 * supplies the button label and description. getView inflates or reuses a row and binds it through
 * a ViewHolder, which is cached on the row under TAG_ID. A price radio selection stores a price
 * code on the get-it button. onClick reads that code, finds the bundle by its template name, and
 * starts either the installer activity or a browser view of the bundle's URI.
 */
package com.evdaro.zone.lib.core;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.evdaro.psdg.android.commons.Util;
import com.evdaro.zone.lib.core.data.AccountData;
import com.evdaro.zone.lib.core.data.BundlesData;
import com.evdaro.zone.lib.core.data.Image;
import com.evdaro.zone.lib.core.data.Item;
import com.evdaro.zone.lib.core.data.Page;
import com.evdaro.zone.lib.core.data.SprintBundle;
import com.evdaro.zone.lib.core.style.TextViewStyle;

import java.util.ArrayList;

import org.apache.log4j.Logger;

public class BundleSignupItem extends PageItem implements View.OnClickListener {
	public final static String ITEM_TYPE = "bundle_signup";
	public final static int MINIMUM_USAGE = 5;
	
	/**
	 * Resource id used only as the key for View.setTag(int, Object), so a recycled row can hand
	 * back its ViewHolder without a second findViewById pass.
	 */
	private static final int TAG_ID = R.string.bundle_signup_view_holder;
	private static TextViewStyle sTitleStyle = new TextViewStyle("feature_title");
	private static TextViewStyle sTextStyle = new TextViewStyle("feature_text");
	private static TextViewStyle sButtonStyle = new TextViewStyle("button_style");
	
	private Logger log = Logger.getLogger(BundleSignupItem.class);
	
	private DisplayableActivity mContext = null;
	private int mLayoutId = R.layout.bundle_signup;

	/**
	 * Kept in page order; setPrices shows only the first two entries.
	 */
	private ArrayList<Item> mPriceItems = new ArrayList<Item>();
	/**
	 * Stays null when the page has no matching "bundle_desc" item; if several match, the last one
	 * in page order wins.
	 */
	private Item mDescriptionItem = null;

	public BundleSignupItem(Page page, Item item) {
		super (page, item);
		
		// Find all other items matching the given item's template
		String template = item.getTemplate();
		// Matching by template keeps each bundle's prices and description apart when one page
		// holds several bundles.
		for (Item i : page.getItems()) {
			if (template.equals(i.getTemplate())) {
				if ("bundle_price".equals(i.getType())) {
					mPriceItems.add(i);
				} else if ("bundle_desc".equals(i.getType())) {
					mDescriptionItem = i;
				}
			}
		}
	}
	
	public void onCreate(DisplayableActivity context, Bundle bundle) {
		super.onCreate(context, bundle);
		mContext = context;

		AccountData accountData = AccountData.instance(mContext);
		// A subscribed account never gets this item added, so the card disappears for bundles
		// already owned.
		if (!accountData.hasBundleSubscription(getItem().getTemplate())) {
			mContext.addToView(this);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Asks the activity to re-render this item, so the row is bound again after the user comes
		// back to the page.
		getContext().updateItemView(this);
	}

	/**
	 * The layout id doubles as the view type; getView always inflates this same layout, so any row
	 * passed back under this type carries the views the ViewHolder expects.
	 */
	public int getViewType() {
		return mLayoutId;
	}

	public View getView(int position, View row, ViewGroup parent) {
		PageActivity context = getContext();

		ViewHolder holder = null;
		// Three cases: a new row is inflated, a recycled row without a tagged holder gets one
		// built, and a tagged holder only has its prices refreshed.
		if (row == null) {
			LayoutInflater inflater = context.getLayoutInflater();
			row = inflater.inflate(mLayoutId, null);
			holder = new ViewHolder(context, row, mPriceItems);
		} else {
			holder = (ViewHolder) row.getTag(TAG_ID);
			if (holder == null) {
				holder = new ViewHolder(context, row, mPriceItems);
			} else {
				holder.setPrices(context, mPriceItems);
			}
		}
		
		Item item = getItem();
		holder.setIcon(item);
		holder.setTitle(item);
		holder.setText(item);
		holder.setButtonText(context, mDescriptionItem);
		holder.setDescription(mDescriptionItem);
		holder.setPrices(context, mPriceItems);
		holder.setRating(item);
		
		// The listener is set on every bind, so a recycled button always reports to the item now
		// occupying the row.
		holder.getItButton.setOnClickListener(this);
		
		return row;
	}
	
	public void onClick(View v) {
		PageActivity context = getContext();
		
		// The tag is written by ViewHolder.onCheckedChanged; it is null if no price was ever
		// selected, and that null is passed on as the "price_code" extra.
		String bundlePriceCode = (String) v.getTag(R.string.bundle_price_code);

		String bundleName = getItem().getTemplate();
		
		// The signup item's template is the bundle name, the same key used for the subscription
		// check in onCreate.
		SprintBundle bundle = BundlesData.instance().getBundle(bundleName);
		if (bundle == null) {
			Toast.makeText(context, "Could not find bundle "+bundleName, Toast.LENGTH_SHORT).show();
		} else {
			Intent intent = null;
			// An "apk" bundle opens the installer activity with the bundle name and the chosen
			// price code; a "web" bundle opens its URI in a new task.
			if ("apk".equals(bundle.getType())) {
				intent = new Intent(getContext(), BundleSignupInstallerActivity.class);
				intent.putExtra("bundle_name", bundleName);
				intent.putExtra("price_code", bundlePriceCode);
			} else if ("web".equals(bundle.getType())) {
				Uri uri = Uri.parse(bundle.getUri());
				intent = new Intent(Intent.ACTION_VIEW, uri);
				if (intent != null)
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			// Catching Throwable covers ActivityNotFoundException, for example when no app handles
			// the bundle URI. The error is logged and shown in a dialog instead of ending the
			// activity.
			try {
				context.startActivity(intent);
			} catch (Throwable t) {
				log.error("Error launching bundle activity", t);
				AlertDialog dialog = new AlertDialog.Builder(context).create();
				dialog.setTitle("Error");
				dialog.setMessage("Error launching bundle activity: "+t.getMessage() );
				dialog.show();
			}
		}
	}
	
	/**
	 * Registered under "bundle_signup" in CoreZone.onCreate; it builds one item per matching feed
	 * item and hands it to the container.
	 */
	public static class Factory extends PageItemFactory {
		public void createPageItem(Page page, Item item, PageItemContainer container, Intent intent) {
			container.addPageItem(page, item, new BundleSignupItem(page, item));
		}
	}

	/**
	 * Caches the row's child views so rebinding skips lookups; the statically shared styles are
	 * applied once, when the holder is built.
	 */
	private static class ViewHolder extends ItemBackgroundViewHolder
		implements RadioGroup.OnCheckedChangeListener
	{
		ImageView icon;
		RatingBar rating;
		TextView	title;
		TextView 	button;
		TextView	text;

		TextView	desc;
		TextView	price1;
		TextView	price2;
		TextView  getItButton;
		
		ArrayList<RadioButton> priceButtons = new ArrayList<RadioButton>();

		/**
		 * Shows the prices right away and then tags the row with itself, so getView can find the
		 * holder on the next recycle.
		 */
		ViewHolder(PageActivity context, View row, ArrayList<Item> items) {
			super(row);
			
			icon = (ImageView) row.findViewById(R.id.feature_icon);

			row.findViewById(R.id.rating);
			rating = (RatingBar) row.findViewById(R.id.rating);

			title = (TextView) row.findViewById(R.id.feature_title);
			if (title != null)
				sTitleStyle.apply(title);
			
			button = (TextView) row.findViewById(R.id.get_it_button);
			if (button != null)
				sButtonStyle.apply(button);

			text = (TextView) row.findViewById(R.id.feature_text);
			if (text != null)
				sTextStyle.apply(text);

			desc = (TextView) row.findViewById(R.id.feature_desc);
			if (text != null)
				sTextStyle.apply(desc);

			price1 = (TextView) row.findViewById(R.id.price);
			if (text != null)
				sTextStyle.apply(price1);
			price2 = (TextView) row.findViewById(R.id.price2);
			if (text != null)
				sTextStyle.apply(price2);
			getItButton = (TextView) row.findViewById(R.id.get_it_button);
			if (getItButton != null)
				sButtonStyle.apply(getItButton);

			setPrices(context, items);
			
			row.setTag(TAG_ID, this);
		}

		/**
		 * Falls back to a transparent drawable, so a recycled row never keeps the previous item's
		 * icon.
		 */
		void setIcon(Item item) {
			if (icon != null) {
				Image img = item.getImage();
				if (img != null && img.getBitmap() != null) {
					icon.setImageBitmap(img.getBitmap());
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
		 * Non-empty text is rendered as HTML; otherwise the view is cleared so stale text from a
		 * recycled row cannot remain.
		 */
		void setText(Item item) {
			if (text != null) {
				String t = item.getText();
				if (Util.isNonEmptyString(t)) {
					text.setText(Html.fromHtml(t));
				} else {
					text.setText("");
				}
			}
		}
		
		/**
		 * The description item's title becomes the button label. With no description item, or an
		 * empty title, the label falls back to the string resource.
		 */
		void setButtonText(Context context, Item item) {
			if (button != null) {
				String t = item != null ? item.getTitle() : null;
				if (Util.isNonEmptyString(t)) {
					button.setText(Html.fromHtml(t));
				} else {
					button.setText(context.getString(R.string.button_get_bundle));
				}
			}
		}

		/**
		 * Uses the description item's text, not its title; null or empty text clears the view.
		 */
		void setDescription(Item item) {
			if (desc != null) {
				String t = item != null ? item.getText() : null;
				if (Util.isNonEmptyString(t)) {
					desc.setText(Html.fromHtml(t));
				} else {
					desc.setText("");
				}
			}
		}

		/**
		 * Example: three price items show the first two costs and ignore the third. One item shows
		 * price1 and makes price2 INVISIBLE, which keeps the layout space, unlike GONE.
		 */
		void setPrices(PageActivity context, ArrayList<Item> items) {
			// Show up to two prices; hide the price views that have no item.
			if (items.size() > 0) {
				Item item = items.get(0);
				price1.setVisibility(View.VISIBLE);
				price1.setText(Html.fromHtml(item.getCost()));
				
				if (items.size() > 1) {
					item = items.get(1);
					price2.setVisibility(View.VISIBLE);
					price2.setText(Html.fromHtml(item.getCost()));
				} else {
					price2.setVisibility(View.INVISIBLE);
				}
			} else {
				price1.setVisibility(View.INVISIBLE);
				price2.setVisibility(View.INVISIBLE);
			}
		}
		
		/**
		 * The stored rating is halved into stars: 7 gives 3.5 and 1 gives 0.5 (shown). 0 gives 0
		 * and a null rating gives -1; both fall under 0.49 and hide the bar.
		 */
		void setRating(Item item) {
			if (rating != null) {
				float stars = -1;
				Integer v = item.getRating();
				if (v != null)
					stars = v.intValue() * 1.0f / 2.0f;
				if (stars < 0.49f) {
					// Hide the rating when the item has none.
					rating.setVisibility(View.GONE);
				} else {
					rating.setVisibility(View.VISIBLE);
					rating.setRating(stars);
				}
			}
		}
		
		// ----- OnCheckedChangeListener Methods -----
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// When checkedId matches no view, as with a cleared selection, socCode stays null and
			// the button's stored code is cleared.
			String socCode = null;
			View v = group.findViewById(checkedId);
			if (v != null) {
				// Get the price code stored in the newly selected button's tag.
				socCode = (String) v.getTag(R.string.bundle_price_code);
			}
			
			// Save the selected price code in the get-it button.
			if (getItButton != null) {
				getItButton.setTag(R.string.bundle_price_code, socCode);
			}
		}
	}
}
