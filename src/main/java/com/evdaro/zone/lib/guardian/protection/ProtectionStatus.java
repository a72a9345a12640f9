/*
 * A page row showing whether a protection app is installed. Each getView re-reads the shared
 * Protection's last update result, so the row reflects the latest detection without registering as
 * a listener. When an app is found the row shows a locked icon, the installed status and, if the
 * layout has the container, that app's icon, name and version; otherwise it shows an unlocked icon
 * and the not-installed status. createActionParams uses whatever info was read most recently to
 * build an action that opens the app.
 */
package com.evdaro.zone.lib.guardian.protection;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdaro.zone.lib.core.DisplayableActivity;
import com.evdaro.zone.lib.core.PageItem;
import com.evdaro.zone.lib.core.PageItemContainer;
import com.evdaro.zone.lib.core.PageItemFactory;
import com.evdaro.zone.lib.core.action.Params;
import com.evdaro.zone.lib.core.data.Item;
import com.evdaro.zone.lib.core.data.Page;
import com.evdaro.zone.lib.core.style.TextViewStyle;
import com.evdaro.zone.lib.guardian.R;

public class ProtectionStatus extends PageItem {
    public static final String ITEM_TYPE = "protection_status";
    private static int LAYOUT_ID = R.layout.protection_status;
    private static int TAG_ID = R.string.protection_status_view_holder;
    private static TextViewStyle sTitleStyle = new TextViewStyle("feature_title");
    private static TextViewStyle sTextStyle = new TextViewStyle("feature_text");

    /**
     * Set on the first onResume so that only later resumes force a redraw.
     */
    private boolean mHasBeenDisplayed = false;
    /**
     * Refreshed in onCreate and on every getView; createActionParams reads it.
     */
    private ProtectionInfo mProtectionInfo = null;

    public ProtectionStatus(Page page, Item item) {
        super(page, item);
    }

    @Override
    public void onCreate(DisplayableActivity context, Bundle state) {
        super.onCreate(context, state);

        Protection protection = Protection.instance(context);
        mProtectionInfo = protection.getInstalledPackageInfo();
        context.addToView(this);
        context.addToLifecycle(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The first display builds the view anyway; later resumes redraw so that an app installed
        // or removed while paused becomes visible.
        if (mHasBeenDisplayed)
            getContext().updateItemView(this);
        mHasBeenDisplayed = true;
    }

    @Override
    public int getViewType() {
        return LAYOUT_ID;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View result = convertView;
        ViewHolder holder;
        if (result == null) {
            LayoutInflater inf = getContext().getLayoutInflater();
            result = inf.inflate(LAYOUT_ID, null);
            holder = new ViewHolder(result);
        } else {
            holder = (ViewHolder) result.getTag(TAG_ID);
            if (holder == null)
                holder = new ViewHolder(result);
        }
        Context context = getContext();
        Protection protection = Protection.instance(context);
        mProtectionInfo = protection.getInstalledPackageInfo();
        int protectionStatusId = R.string.not_installed_status;
        LevelListDrawable lld = null;
        // The row background may be a LevelListDrawable; level 0 is used for installed and level 1
        // for not installed, and any other background is left unchanged.
        Drawable d = result.getBackground();
        if (d != null) {
            if (d instanceof LevelListDrawable) {
                lld = (LevelListDrawable) d;
            }
        }
        if (mProtectionInfo != null) {
            protectionStatusId = R.string.installed_status;
            holder.icon.setImageResource(R.drawable.ic_protection_locked);
            if (lld != null)
                lld.setLevel(0);
        } else {
            holder.icon.setImageResource(R.drawable.ic_protection_unlocked);
            if (lld != null)
                lld.setLevel(1);
        }
        String protectedStatus = context.getString(protectionStatusId);

        holder.status_line_two.setText(Html.fromHtml(protectedStatus));
        // Some layouts may have no installed-app container; then only the status line and icon
        // change.
        if (holder.installedAppContainer != null) {
            if (mProtectionInfo != null) {
                holder.installedAppContainer.setVisibility(View.VISIBLE);
                Drawable appLogo = mProtectionInfo.getIcon();
                if (appLogo != null) {
                    holder.appLogo.setVisibility(View.VISIBLE);
                    holder.appLogo.setImageDrawable(appLogo);
                } else {
                    holder.appLogo.setVisibility(View.GONE);
                }
                holder.appName.setText(Html.fromHtml(mProtectionInfo.getAppName()));
                String versionName = mProtectionInfo.getVersionName();
                // A missing version name is shown as empty text instead of being passed to
                // Html.fromHtml.
                holder.appVersion.setText(Html.fromHtml(versionName != null ? versionName : ""));
            } else {
                holder.installedAppContainer.setVisibility(View.GONE);
            }
        }
        return result;
    }

    @Override
    public Params createActionParams() {
        Params result = null;
        // With no detected app, or one with no launch intent, no action params are produced.
        if (mProtectionInfo != null && mProtectionInfo.getIntent() != null) {
            result = new Params("app", mProtectionInfo.getPackageName(), null, null, null);
        }
        return result;
    }

    public static class Factory extends PageItemFactory {
        @Override
        public void createPageItem(Page page, Item item, PageItemContainer container, Intent intent) {
            container.addPageItem(page, item, new ProtectionStatus(page, item));
        }
    }

    /**
     * Finds the row's views once, styles them and stores itself under TAG_ID so recycled rows
     * reuse it.
     */
    static class ViewHolder {
        TextView status_line_one;
        TextView status_line_two;

        ImageView icon;

        View installedAppContainer;
        ImageView appLogo;
        TextView appName;
        TextView appVersion;

        ViewHolder(View convertView) {
            status_line_one = (TextView) convertView.findViewById(R.id.status_line_one);
            status_line_two = (TextView) convertView.findViewById(R.id.status_line_two);
            icon = (ImageView) convertView.findViewById(R.id.protection_icon);
            installedAppContainer = convertView.findViewById(R.id.installed_app_container);
            appLogo = (ImageView) convertView.findViewById(R.id.installed_app_icon);
            appName = (TextView) convertView.findViewById(R.id.installed_app_name);
            appVersion = (TextView) convertView.findViewById(R.id.installed_app_version);
            sTextStyle.apply(status_line_one);
            sTitleStyle.apply(status_line_two);
            sTitleStyle.apply(appName);
            sTextStyle.apply(appVersion);
            convertView.setTag(TAG_ID, this);
        }
    }
}
