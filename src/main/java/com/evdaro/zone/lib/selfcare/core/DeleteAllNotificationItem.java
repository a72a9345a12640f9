/*
 * Draws the "delete all" row at the top of the notification deletion list: a title, an optional
 * icon and a check box. The check box starts ticked or unticked from the notification's action,
 * check_all or uncheck_all. Any toggle starts DeleteNotificationPageActivity with a check_all or
 * uncheck_all extra, which that activity uses to select or clear every row. onCreate must run
 * before getView, because it stores the activity whose inflater builds the row.
 */
package com.evdaro.zone.lib.selfcare.core;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdaro.psdg.android.commons.Util;
import com.evdaro.zone.lib.core.DisplayableActivity;
import com.evdaro.zone.lib.core.DisplayableItem;
import com.evdaro.zone.lib.core.data.Image;
import com.evdaro.zone.lib.core.data.Notification;
import com.evdaro.zone.lib.core.data.UserViewable;
import com.evdaro.zone.lib.selfcare.R;

public class DeleteAllNotificationItem extends DisplayableItem {

    /**
     * The layout id also serves as the view type, so this row is only handed views inflated from
     * the same layout.
     */
    private static int mLayoutId = R.layout.delete_all_notification_item;

    private Notification mNotification = null;
    private DisplayableActivity mContext = null;

    public DeleteAllNotificationItem(Notification notification) {
        mNotification = notification;
    }

    @Override
    public void onCreate(DisplayableActivity context, Bundle savedInstanceState) {
        super.onCreate(context, savedInstanceState);
        mContext = context;
        context.addToView(this);
    }

    @Override
    public UserViewable getUserViewableItem() {
        return mNotification;
    }

    public Notification getNotification() {
        return mNotification;
    }

    @Override
    public int getViewType() {
        return mLayoutId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View result = convertView;
        if (result == null) {
            result = mContext.getLayoutInflater().inflate(mLayoutId, null);
        }
        setText(result, R.id.feature_title, mNotification.getTitle());
        ImageView img = (ImageView) result.findViewById(R.id.feature_icon);
        // A layout without the icon view skips image handling; a missing image or bitmap hides the
        // icon, so a recycled view shows no old picture.
        if (img != null) {
            Image image = mNotification.getImage();
            Bitmap bitmap = image != null ? image.getBitmap() : null;
            if (bitmap == null) {
                img.setVisibility(View.GONE);
            } else {
                img.setImageBitmap(bitmap);
                img.setVisibility(View.VISIBLE);
            }
        }
        CheckBox cBox = (CheckBox) result.findViewById(R.id.feature_checkbox);
		String action = mNotification.getAction();
        // Any other action, including null, leaves the box in the state the view already had.
        if (action != null && action.equals("check_all")) {
            cBox.setChecked(true);
        } else if (action != null && action.equals("uncheck_all")) {
            cBox.setChecked(false);
        }
        // The listener is attached after the tick above, so the new listener reacts only to later
        // changes of the box.
        cBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Both branches start the same activity; only the extra differs, check_all for a
                // tick and uncheck_all for a clear, each with a value equal to its key.
                if (isChecked) {
                    Intent i = new Intent(buttonView.getContext(), DeleteNotificationPageActivity.class);
                    i.putExtra("check_all", "check_all");
                    buttonView.getContext().startActivity(i);
                }
                else {
                    Intent i = new Intent(buttonView.getContext(), DeleteNotificationPageActivity.class);
                    i.putExtra("uncheck_all", "uncheck_all");
                    buttonView.getContext().startActivity(i);
                }
            }
        });
        return result;
    }

    /**
     * Hides the text view when Util.isNonEmptyString rejects the value, so a recycled view does
     * not keep old text; a layout lacking the id is ignored.
     */
    private void setText(View view, int resId, String value) {
        TextView tv = (TextView) view.findViewById(resId);
        if (tv != null) {
            if (Util.isNonEmptyString(value)) {
                tv.setText(value);
                tv.setVisibility(View.VISIBLE);
            } else {
                tv.setVisibility(View.GONE);
            }
        }
    }

}
