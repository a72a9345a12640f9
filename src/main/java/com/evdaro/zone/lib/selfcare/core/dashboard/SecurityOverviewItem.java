/*
 * Fills a detail panel about the installed protection app: a status text, the app's name, the
 * app's icon and a locked or unlocked status icon. onCreate adds the item to the activity's
 * lifecycle, gets the shared Protection object, asks it to update and adds the item to the view.
 * onResume reads protection.getInstalledPackageInfo() into mProtectionInfo, asks for a redraw and
 * then registers for change callbacks, which onPause removes again. Each callback re-reads the
 * same value and redraws. getView calls four private getters that each branch on whether
 * mProtectionInfo is null.
 */
package com.evdaro.zone.lib.selfcare.core.dashboard;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdaro.zone.lib.core.DisplayableActivity;
import com.evdaro.zone.lib.core.PageItem;
import com.evdaro.zone.lib.core.data.Item;
import com.evdaro.zone.lib.core.data.Page;
import com.evdaro.zone.lib.core.style.TextViewStyle;
import com.evdaro.zone.lib.guardian.protection.Protection;
import com.evdaro.zone.lib.guardian.protection.ProtectionInfo;
import com.evdaro.zone.lib.guardian.protection.ProtectionListener;
import com.evdaro.zone.lib.selfcare.R;

import org.apache.log4j.Logger;

public class SecurityOverviewItem extends PageItem implements ProtectionListener {
    private static Logger log = Logger.getLogger(SecurityOverviewItem.class);

    private static int LAYOUT_ID = R.layout.diagnostic_security_details;
    private static int TAG_ID = R.string.diagnostic_security_overview_holder;
    private static TextViewStyle sTitleStyle = new TextViewStyle("feature_title");
    private static TextViewStyle sTextStyle = new TextViewStyle("feature_text");
    public static final String TEMPLATE_TYPE = "security_overview";
    protected static final String EMPTY_STRING = "";

    /**
     * Null selects the unavailable and unknown strings, the unlocked icon and the warning
     * drawable.
     */
    private ProtectionInfo mProtectionInfo = null;
    private Protection protection;

    protected SecurityOverviewItem(Page page, Item item) {
        super(page, item);
    }

    @Override
    public void onCreate(DisplayableActivity context, Bundle savedInstanceState) {
        super.onCreate(context, savedInstanceState);
        // Joins the lifecycle first, then refreshes the protection state. Listening for changes
        // starts on resume.
        context.addToLifecycle(this);
        protection = Protection.instance(context);
        protection.update();
        getContext().addToView(this);
    }

    @Override
    public void onPause() {
        protection.removeListener(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The state is read and the view redrawn before listening resumes, so the first draw after
        // a pause uses a fresh value even if no change callback ever arrives.
        mProtectionInfo = protection.getInstalledPackageInfo();

        // update item view
        getContext().updateItemView(this);

        protection.addListener(this);
    }

    @Override
    public void onProtectionChange(ProtectionInfo info) {
        // The info argument is ignored; the cached value is always re-queried from protection.
        mProtectionInfo = protection.getInstalledPackageInfo();
        // update item view
        getContext().updateItemView(this);

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        View row = convertView;

        if (row == null) {
            row = getContext().getLayoutInflater().inflate(LAYOUT_ID, null);
            holder = new ViewHolder(row);
        } else {
            // A row that already carries a holder under TAG_ID reuses it; an untagged row gets a
            // new one.
            holder = (ViewHolder) row.getTag(TAG_ID);

            if (holder == null) {
                holder = new ViewHolder(row);
            }
        }

        // All four views are rewritten on every bind, so a recycled row shows only this item's
        // state.
        holder.security_status.setText(getSecurityStatus());
        holder.phone_security_type.setText(getSecurityAppName());
        holder.ic_security_type.setImageDrawable(getSecurityIcon());
        holder.ic_security_status.setImageDrawable(getSecurityStatusIcon());

        return row;
    }

    private Drawable getSecurityStatusIcon() {
        // Both branches below replace this initial drawable, so the result is ic_protection_locked
        // when info exists and ic_protection_unlocked otherwise.
        Drawable icon_raw = getContext().getResources().getDrawable(R.drawable.sym_warning_40px); // we assume we don't have security software
                                                                                                  // installed

        if (mProtectionInfo != null) {
            icon_raw = getContext().getResources().getDrawable(R.drawable.ic_protection_locked);
        } else {
            icon_raw = getContext().getResources().getDrawable(R.drawable.ic_protection_unlocked);
        }

        return icon_raw;
    }

    private String getSecurityStatus() {
        String retVal = null;
        // Example: with info cached the text is the security_installed string; with null it is
        // security_unavailable.
        if (mProtectionInfo != null) {
            retVal = getContext().getString(R.string.security_installed);
        } else {
            retVal = getContext().getString(R.string.security_unavailable);
        }
        return retVal;
    }

    private String getSecurityAppName() {
        String retVal = null;

        if (mProtectionInfo != null) {
            // If getAppName throws an Error, the app name falls back to the security_type_unknown
            // string.
            try {
                retVal = mProtectionInfo.getAppName();
            } catch (Error e) {
                retVal = getContext().getString(R.string.security_type_unknown);
            }
        } else {
            retVal = getContext().getString(R.string.security_type_unknown);
        }

        return retVal;
    }

    private Drawable getSecurityIcon() {

        // The warning drawable is returned only when no info is cached; otherwise the icon comes
        // from ProtectionInfo.getIcon().
        Drawable icon_raw = getContext().getResources().getDrawable(R.drawable.sym_warning_40px); // we assume we don't have security software
                                                                                                  // installed

        if (mProtectionInfo != null) {
            icon_raw = mProtectionInfo.getIcon();
        }

        return icon_raw;
    }

    @Override
    public int getViewType() {
        return LAYOUT_ID;
    }

    /**
     * Holds the panel's views; security_label is styled here, but getView never sets its text.
     */
    private static class ViewHolder {
        TextView security_status;
        TextView phone_security_type;
        TextView security_label;
        ImageView ic_security_type;
        ImageView ic_security_status;

        ViewHolder(View row) {
            security_status = (TextView) row.findViewById(R.id.security_status);
            phone_security_type = (TextView) row.findViewById(R.id.phone_security_type);
            security_label = (TextView) row.findViewById(R.id.security_label);
            ic_security_type = (ImageView) row.findViewById(R.id.ic_security_type);
            ic_security_status = (ImageView) row.findViewById(R.id.ic_security_status);

            sTitleStyle.apply(security_status);
            sTextStyle.apply(phone_security_type);
            sTextStyle.apply(security_label);

            row.setTag(TAG_ID, this);
        }
    }

}
