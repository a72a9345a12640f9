/*
 * Promotes a bundle that the current account qualifies for but has not yet subscribed to. The
 * constructor pairs the promo item with a sibling "bundle_desc" item on the same page that shares
 * its template; that sibling supplies the description, the second price and the comma-separated OS
 * list. In onCreate the bundle is looked up by the same template name, and the item registers for
 * display, lifecycle callbacks and account updates only when the account qualifies. getView fills
 * a ViewHolder cached on the row. The supported-devices text is rebuilt on each account update and
 * pushed to the screen only while the page is resumed.
 */
package com.evdaro.zone.lib.core;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.evdaro.psdg.android.commons.Util;
import com.evdaro.zone.lib.core.data.AccountData;
import com.evdaro.zone.lib.core.data.BundlesData;
import com.evdaro.zone.lib.core.data.Image;
import com.evdaro.zone.lib.core.data.Item;
import com.evdaro.zone.lib.core.data.Page;
import com.evdaro.zone.lib.core.data.SprintBundle;
import com.evdaro.zone.lib.core.style.TextViewStyle;

import java.util.HashSet;
import java.util.Set;

/**
 * Listens to account data so the list of compatible devices can change after the item is already
 * on screen.
 */
public class BundlePromoItem extends PageItem implements AccountData.Listener {

    public static final String ITEM_TYPE = "bundle_promo";

    /**
     * A resource id is used as the tag key because View.setTag(int, Object) rejects keys that are
     * not application resource ids.
     */
    private static final int TAG_ID = R.string.bundle_promo_view_holder;

    /**
     * Shared by every instance and every holder, so all promo rows get the same title and text
     * styling.
     */
    private static TextViewStyle sTitleStyle = new TextViewStyle("feature_title");
    private static TextViewStyle sTextStyle = new TextViewStyle("feature_text");

    private DisplayableActivity mContext = null;

    /**
     * Three states: null means the package lookup has not run yet; after the first isInstalled()
     * call it holds the cached answer.
     */
    private Boolean mIsInstalled = null;
    /**
     * True only between onResume and onPause; account updates that arrive while this is false are
     * shown by the refresh in onResume.
     */
    private boolean mIsActive = false;

    /**
     * The layout id doubles as the view type, so rows are only recycled between items that inflate
     * this same layout.
     */
    private int mLayoutId = R.layout.bundle_promotion_item;

    /**
     * Stays null when no matching sibling exists; if several match, the last one in page order
     * wins.
     */
    private Item mBundleDescItem = null;

    /**
     * Starts empty and is replaced in onCreate; it can become null when there is no sibling item,
     * no account data or no OS list.
     */
    private String mSupportedDevices = "";

    protected BundlePromoItem(Page page, Item item) {
        super(page, item);

        String template = item.getTemplate();

        // Search items for the corresponding item that has a type of bundle_desc
        for (Item i : page.getItems()) {
            // Matches on template first, so the promo item itself (same template, different type)
            // is skipped by the type check.
            if (template.equals(i.getTemplate())) {
                if ("bundle_desc".equals(i.getType())) {
                    mBundleDescItem = i;
                }
            }
        }
    }

    @Override
    public int getViewType() {
        return mLayoutId;
    }

    @Override
    public void onResume() {
        super.onResume();
        mIsActive = true;
        // Redraws on resume to pick up device text computed while paused, when accountDataUpdated
        // skipped the redraw.
        getContext().updateItemView(this);
    }

    @Override
    public void onPause() {
        mIsActive = false;
        super.onPause();
    }

    @Override
    public void onDestroy() {
        AccountData.removeListener(this);
        super.onDestroy();
    }

    @Override
    public void onCreate(DisplayableActivity context, Bundle state) {
        super.onCreate(context, state);
        mContext = context;

        Item item = getItem();
        String bundleName = item.getTemplate();
        SprintBundle bundle = BundlesData.instance().getBundle(bundleName);

        if (bundle != null) {
            AccountData data = AccountData.instance(mContext);
            // Ineligible or already-subscribed accounts leave the item out of the view and
            // lifecycle and never register the listener, so no later callbacks reach it.
            if (bundle.isAccountEligibleFor(data) && !bundle.isAccountSubscribed(data)) {
                mSupportedDevices = updateSupportedDevices(data);
                context.addToView(this);
                context.addToLifecycle(this);
                AccountData.addListener(this);
            }
        }
    }

    private boolean isInstalled() {
        if (mIsInstalled == null) {
            // FALSE is stored before the lookup so that any failure, such as an unknown package,
            // is cached as "not installed" and the lookup runs only once per item.
            mIsInstalled = Boolean.FALSE;
            // Check to see if the application is installed.
            try {
                PackageManager pm = getContext().getPackageManager();
                Item item = getItem();
                // The item's URI is used as the package name to look up.
                pm.getPackageInfo(item.getUri(), 0);
                mIsInstalled = Boolean.TRUE;
            } catch (Exception ignore) {
            }
        }
        return mIsInstalled.booleanValue();
    }

    @Override
    public View getView(int index, View convertView, ViewGroup parent) {

        View row = convertView;
        ViewHolder holder;

        // first, get or create a view row
        PageActivity context = getContext();
        if (row == null) {
            row = context.getLayoutInflater().inflate(mLayoutId, null);
            holder = new ViewHolder(row);
        } else {
            // A recycled row can lack this tag if it was inflated elsewhere, so a holder is built
            // for it on demand.
            holder = (ViewHolder) row.getTag(TAG_ID);
            if (holder == null) {
                holder = new ViewHolder(row);
            }
        }

        // next, update the views with the corresponding item data.
        // if the same row was reused, these updates will change the
        // views to the new data
        Item item = getItem();
        holder.setIcon(item);
        holder.setTitle(item);
        holder.setText(item);
        // When the app is installed, the price line shows the installed label instead of the cost.
        holder.setPrice(item, isInstalled());
        holder.setPrice2(mBundleDescItem);
        holder.setRating(item);
        holder.setDescription(mBundleDescItem);
        holder.setSupportedDevices(mSupportedDevices);
        return row;
    }

    /**
     * Builds the device line by splitting the sibling's extra on commas and upper-casing each
     * entry (for example "android,ios" becomes {"ANDROID","IOS"}). It then asks the account for
     * matching device numbers, formats each one, joins them with ", " and places the result in the
     * compatible-devices string. If no device matches, it falls back to the sibling's URI, and if
     * that is empty too, to the no-supported-devices string.
     */
    private String updateSupportedDevices(AccountData data) {
        String sb = null;
        if (mBundleDescItem != null && data != null) {
            String osList = mBundleDescItem.getExtra();

            if (Util.isNonEmptyString(osList)) {
                String[] osArray = osList.split(",");
                Set<String> osSet = new HashSet<String>();
                for (String os : osArray) {
                    osSet.add(os.toUpperCase());
                }
                Set<String> devices = data.filterDevicesWithOS(osSet);

                if (!devices.isEmpty()) {
                    StringBuilder deviceString = new StringBuilder();
                    // The delimiter is empty for the first number and ", " afterwards, which
                    // avoids a leading separator: two devices give "A, B".
                    String delim = "";
                    for (String mdn : devices) {
                        deviceString.append(delim);
                        deviceString.append(PhoneNumberUtils.formatNumber(mdn));
                        delim = ", ";
                    }
                    sb = mContext.getString(R.string.bundle_compatible_devices,
                            deviceString.toString());
                }
                if (Util.isEmptyString(sb)) {
                    sb = mBundleDescItem.getUri();
                }
                if (Util.isEmptyString(sb)) {
                    sb = mContext.getString(R.string.no_supported_devices);
                }
            }
        }
        return sb;
    }

    @Override
    public void accountDataUpdated(AccountData data) {
        // Recomputes from the shared account instance rather than from the argument.
        mSupportedDevices = updateSupportedDevices(AccountData.instance());
        if (mIsActive) {
            getContext().updateItemView(this);
        }
    }

    /**
     * A failed account refresh leaves the last computed device text in place.
     */
    @Override
    public void updateFailed() {
    }

    static public class Factory extends PageItemFactory {
        @Override
        public void createPageItem(Page page, Item item, PageItemContainer container,
                Intent comingFrom) {
            // The constructor is protected, so pages create this item through the factory.
            container.addPageItem(page, item, new BundlePromoItem(page, item));
        }

    }

    /**
     * An implementation of the ViewHolder pattern, which avoids the repeated
     * calls to findViewById()
     */
    private static class ViewHolder extends ItemBackgroundViewHolder {
        /**
         * Each view may be null when the inflated layout lacks it; most setters check for that
         * before writing.
         */
        ImageView icon;
        RatingBar rating;
        TextView title;
        TextView text;
        TextView desc;
        TextView price;
        TextView price2;
        TextView supported;

        public ViewHolder(View row) {
            super(row);
            icon = (ImageView) row.findViewById(R.id.feature_icon);
            rating = (RatingBar) row.findViewById(R.id.rating);
            title = (TextView) row.findViewById(R.id.feature_title);
            if (title != null) {
                sTitleStyle.apply(title);
            }
            text = (TextView) row.findViewById(R.id.feature_text);
            if (text != null) {
                sTextStyle.apply(text);
            }
            desc = (TextView) row.findViewById(R.id.feature_description);
            if (desc != null) {
                sTextStyle.apply(desc);
            }
            price = (TextView) row.findViewById(R.id.price);
            if (price != null) {
                sTextStyle.apply(price);
            }
            price2 = (TextView) row.findViewById(R.id.price2);
            if (price2 != null) {
                sTextStyle.apply(price2);
            }
            supported = (TextView) row.findViewById(R.id.supported_devices);
            if (supported != null) {
                sTextStyle.apply(supported);
            }
            // Stores the holder on the row so getView can reuse it when the row is recycled.
            row.setTag(TAG_ID, this);
        }

        void setIcon(Item item) {
            if (icon != null) {
                Image image = item.getImage();
                if (image != null && image.getBitmap() != null) {
                    icon.setImageBitmap(image.getBitmap());
                } else {
                    // A recycled row would otherwise keep the previous item's icon, so a
                    // transparent image is set instead.
                    icon.setImageResource(R.drawable.transparent);
                }
            }
        }

        void setTitle(Item item) {
            if (title != null) {
                title.setText(Html.fromHtml(item.getTitle()));
            }
        }

        void setText(Item item) {
            if (text != null) {
                String decodedText = item.getText();
                // A null text leaves whatever the view already shows.
                if (decodedText != null) {
                    text.setText(Html.fromHtml(decodedText));
                }
            }
        }

        void setDescription(Item bundleDescItem) {
            String description = null;
            if (bundleDescItem != null) {
                description = bundleDescItem.getText();
            }

            if (description != null) {
                desc.setText(description);
            } else {
                // Clears the view so a recycled row does not show another bundle's description.
                desc.setText("");
            }
        }

        void setPrice(Item item, boolean isInstalled) {
            if (price != null) {
                price.setVisibility(View.VISIBLE);
                if (isInstalled) {
                    price.setText(R.string.feature_app_installed);
                } else {
                    String amount = item.getCost();
                    if (amount != null) {
                        price.setText(amount);
                    } else {
                        // INVISIBLE keeps the price's space in the layout, unlike the GONE used
                        // for supported devices.
                        price.setVisibility(View.INVISIBLE);
                    }
                }
            }
        }

        void setPrice2(Item bundleDescItem) {
            if (price2 != null) {
                String amount = null;
                if (bundleDescItem != null) {
                    amount = bundleDescItem.getCost();
                }
                // An empty cost string is treated the same as a missing one and hides the second
                // price.
                if (Util.isNonEmptyString(amount)) {
                    price2.setText(amount);
                    price2.setVisibility(View.VISIBLE);
                } else {
                    price2.setVisibility(View.INVISIBLE);
                }
            }
        }

        void setRating(Item item) {
            if (rating != null) {
                // The value -1 marks "no rating" and hides the bar. A stored rating of 7 shows as
                // 3.5 stars, and any negative rating is also hidden.
                float amount = -1.0f;
                Integer stars = item.getRating();
                if (stars != null) {
                    // The bar shows half of the item's rating value.
                    amount = ((float) stars.intValue()) * 1.0f / 2.0f;
                }

                if (amount < 0.0f) {
                    rating.setVisibility(View.INVISIBLE);
                } else {
                    rating.setVisibility(View.VISIBLE);
                    rating.setRating(amount);
                }
            }
        }

        void setSupportedDevices(String text) {
            if (Util.isEmptyString(text)) {
                // GONE removes the line from the layout entirely when no device text was produced.
                supported.setVisibility(View.GONE);
            } else {
                supported.setVisibility(View.VISIBLE);
                supported.setText(Html.fromHtml(text));
            }

        }

    }

}
