/*
 * Shows a page item listing which of the user's devices run one of the OSes named in the item
 * template, with the template's later elements deciding whether the item is shown at all. onCreate
 * parses the template, builds the device text through updateSupportedDevices and, if the criteria
 * pass, registers the item with the activity's view and lifecycle and as an AccountData listener.
 * Later account updates rebuild the text, but they ask for a redraw only while the item is
 * resumed. getView binds the item and the device text into a row through a ViewHolder kept on the
 * row's tag.
 */
package com.evdaro.zone.lib.core;

import android.content.Intent;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdaro.psdg.android.commons.Util;
import com.evdaro.zone.lib.core.data.AccountData;
import com.evdaro.zone.lib.core.data.Image;
import com.evdaro.zone.lib.core.data.Item;
import com.evdaro.zone.lib.core.data.Page;
import com.evdaro.zone.lib.core.style.TextViewStyle;

import java.util.HashSet;
import java.util.Set;

/**
 * Item on a page that looks up which of the users devices are compatible
 * with the set of OSes specified in the item template.  Used to dynamically
 * show which of the users device are compatible with this payload.
 * Any number of these item can appear on the page and/or in bundles.
 * Handles the case where bundle criteria may exclude the item from display.
 * For example:
 * <item type="supported_devices" id="id">
 *   <title>Supported devices</title>
 *   <description>Which of your devices are supported?</description>
 *   <image ref="supported_devices"/>
 *   <template>GINGERBREAD:bundles/TEST2</template>
 * </item>
 * <image><name>supported_devices</name>...</image>
 */
public class SupportedDevicesItem extends PageItem implements 
	AccountData.Listener {

     public static final String ITEM_TYPE = "supported_devices"; 
     private static final String DISABLED_TAG = ":disabled";
     private static final String BUNDLE_TEMPLATE = "bundles/";
    /**
     * Key under which the ViewHolder is stored on a row with setTag(key, value), so getView can
     * find it again when the row is recycled.
     */
    private static final int TAG_ID = R.string.supported_devices_view_holder;

    /**
     * Shared by all instances and applied once to each TextView when its ViewHolder is built, not
     * on every bind.
     */
    private static TextViewStyle sTitleStyle = new TextViewStyle("feature_title");
    private static TextViewStyle sTextStyle = new TextViewStyle("feature_text");

    private DisplayableActivity mContext = null;
    private boolean mIsDisabled = false;
    /**
     * True between onResume and onPause; accountDataUpdated only asks for a redraw while it is
     * set.
     */
    private boolean mIsActive = false;
    /**
     * Also returned as the view type, so a recycled row offered to this item comes from the same
     * layout.
     */
    private int mLayoutId = R.layout.supported_devices_item;
    /**
     * Formatted device text shown in the devices view; set in onCreate and rebuilt on each account
     * update.
     */
    private String mSupportedDevices = "";

    public SupportedDevicesItem(Page page, Item item) {
         super(page, item);
    }

    @Override
    public void onCreate(DisplayableActivity context, Bundle savedInstanceState) {
         super.onCreate(context, savedInstanceState);
         // Must be assigned before updateSupportedDevices runs, since that method builds its text
         // with mContext.getString.
         mContext = context;
         Item item = getItem();
         /*
          * Template can have a set of criteria separated by colons.
          * The first element is a comma-separated list of OSes. The 
          * remaining elements specify criteria for which the item should
          * be included in the page, such as bundles that are active
          */
         String[] templates = item.getTemplate().split(":");
         // The first element is the OS list: for the template GINGERBREAD:bundles/TEST2, templates
         // is [GINGERBREAD, bundles/TEST2], so the OS list is GINGERBREAD.
         mSupportedDevices = updateSupportedDevices(templates[0]);
         // With no bundles/ element after the OS list, the item is always shown.
         boolean applies = true;
         int count = templates.length;
         for (int x = 1; x < count; x++) {
              String temp = templates[x];
              // Elements not starting with bundles/ are skipped; when several bundles/ elements
              // appear, each one overwrites applies, so the last one decides.
              if (temp.startsWith(BUNDLE_TEMPLATE)) {
                   AccountData ad = AccountData.instance(getContext());
                   // A missing AccountData counts as failing the criterion.
                   if (ad != null && ad.checkBundleCriteria(temp)) {
                        applies = true;
                   } else {
                        applies = false;
                   }
              }
         }
         // When the criteria fail, the item is never added to the view or lifecycle and never
         // registered for account updates, so its text stays as built here.
         if (applies) {
              mContext.addToView(this);
              mContext.addToLifecycle(this);
              AccountData.addListener(this);
         }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set before asking for a redraw; from here until onPause, account updates redraw the item
        // as well.
        mIsActive = true;
        // Re-render view
        getContext().updateItemView(this);
    }

    @Override
    public void onPause() {
        // Cleared first so that account updates arriving while paused only refresh
        // mSupportedDevices and ask for no redraw.
        mIsActive = false;
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Unregister any listeners
        AccountData.removeListener(this);
        super.onDestroy();
    }

    @Override
    public int getViewType() {
        // The layout resource id serves as the view type.
        return mLayoutId;
    }

    @Override
    public View getView(int position, View row, ViewGroup parent) {
        PageActivity context = getContext();
        ViewHolder holder;

        // No row to recycle, so a new one is inflated; the ViewHolder constructor tags it.
        if (row == null) {
            row = context.getLayoutInflater().inflate(mLayoutId, null);
            holder = new ViewHolder(row);
        } else {
            holder = (ViewHolder) row.getTag(TAG_ID);
            // A recycled row can carry no holder under TAG_ID, so one is built from that row's
            // views.
            if (null == holder) {
                holder = new ViewHolder(row);
            }
        }
        holder.setDisabled(mIsDisabled);

        Item item = getItem();
        holder.setIcon(item);
        holder.setTitle(item);
        holder.setText(item);
        // Every field is rebound on each call, since a recycled row still shows whatever was last
        // bound to it.
        holder.setDevices(mSupportedDevices);

        return row;
    }

    /**
     * Returns HTML-capable text for the devices view. It lists the account's devices running any
     * OS in the comma-separated template, placed in the bundle_compatible_devices string. It falls
     * back to the no_supported_devices string when there is no AccountData or no device matches.
     */
    private String updateSupportedDevices(String template) {
        String supportedDevices = null;
        AccountData ad = AccountData.instance(getContext());
        if (ad != null) {
            String[] osArray = template.split(",");
            Set<String> osSet = new HashSet<String>();
            for (String os : osArray) {
                // OS names are upper-cased, so a template of gingerbread,Froyo yields the set
                // {GINGERBREAD, FROYO}.
                osSet.add(os.toUpperCase());
            }
            Set<String> deviceSet = ad.filterDevicesWithOS(osSet);
            if (!deviceSet.isEmpty()) {
                StringBuilder sb = new StringBuilder();
                String delim = "";
                for (String device : deviceSet) {
                    // Each device id is formatted as a phone number and joined with ", ". The
                    // delimiter is empty only before the first entry, so two devices give "A, B"
                    // with no trailing separator.
                    sb.append(delim).append(
                        PhoneNumberUtils.formatNumber(device));
                    delim = ", ";
                }
                String devices = sb.toString();
                supportedDevices = 
                    mContext.getString(R.string.bundle_compatible_devices,
                        devices);
            }
        }
        // Catches both the null left when nothing matched and an empty result from the format
        // string.
        if (Util.isEmptyString(supportedDevices)) {
            supportedDevices = mContext.getString(R.string.no_supported_devices);
        }
        return supportedDevices;
    }

    @Override
    public void accountDataUpdated(AccountData ad) {
        // Only the OS list is re-evaluated here; bundle criteria are checked once in onCreate, so
        // an update never adds or removes the item.
        mSupportedDevices = updateSupportedDevices(getItem().getTemplate().split(":")[0]);
        // While paused, the new text is only stored; onResume redraws it.
        if (mIsActive) {
            getContext().updateItemView(this);
        }
    }

    @Override
    public void updateFailed() {
    }

    /**
     * Holds the row's views; any of them may be missing from the layout, and a missing view is
     * then skipped on every bind.
     */
    private static class ViewHolder extends ItemBackgroundViewHolder {
        ImageView icon;
        TextView title;
        TextView text;
        TextView devices;

        ViewHolder(View row) {
            super(row);
            icon = (ImageView) row.findViewById(R.id.feature_icon);
            title = (TextView) row.findViewById(R.id.feature_title);
            if (title != null) {
                sTitleStyle.apply(title);
            }
            text = (TextView) row.findViewById(R.id.feature_text);
            if (text != null) {
                sTextStyle.apply(text);
            }
            devices = (TextView) row.findViewById(R.id.devices);
            if (devices != null) {
                sTextStyle.apply(devices);
            }
            // Registering itself here is what lets getView reuse the holder when the row is
            // recycled.
            row.setTag(TAG_ID, this);
        }

        void setIcon(Item item) {
            if (null != icon) {
                Image image = item.getImage();
                if ((null != image) && (null != image.getBitmap())) {
                    icon.setImageBitmap(image.getBitmap());
                } else {
                    // Without this fallback, a recycled row would keep the previous item's icon.
                    icon.setImageResource(R.drawable.transparent);
                }
            }
        }

        void setTitle(Item item) {
            if (null != title) {
                title.setText(item.getTitle());
            }
        }

        void setText(Item item) {
            if (null != text) {
                String decodedText = item.getText();
                if (decodedText != null) {
                    text.setText(Html.fromHtml(decodedText));
                } else {
                    // Cleared explicitly so that a recycled row does not keep the previous item's
                    // text.
                    text.setText("");
                }
            }
        }

        void setDevices(String supportedDevices) {
            if (null != devices) {
                if (supportedDevices != null) {
                    // Parsed as HTML, so markup in the string resources is rendered.
                    devices.setText(Html.fromHtml(supportedDevices));
                } else {
                    devices.setText("");
                }
            }
        }

    }

    public static class Factory extends PageItemFactory {
        @Override
        public void createPageItem(Page page, Item item, PageItemContainer container, Intent intent) {
            // Each template item gets its own instance, added to the container under its page and
            // item.
            container.addPageItem(page, item, new SupportedDevicesItem(page, item));
        }
    }
}
