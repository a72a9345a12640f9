/*
 * Draws one deletable notification row with a title, text, an optional icon and a check box, and
 * reports each tick to DeleteNotificationPageActivity. The row keeps its own checked state in
 * mChecked, seeded from the notification's action. That state is applied each time getView binds a
 * view, which may be recycled. Each toggle starts the activity with a bundle holding the new state
 * and the row's list position less one; the activity adds that index to its selected set or
 * removes it. onCreate must run first, since it stores the activity that inflates the layout.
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

public class DeleteNotificationItem extends DisplayableItem {

    private static int mLayoutId = R.layout.delete_notification_item;

    private Notification mNotification = null;
    private DisplayableActivity mContext = null;
    /**
     * Held per item rather than read from the widget, because one CheckBox view is reused for
     * different rows as the list scrolls.
     */
    private boolean mChecked = false;

    public DeleteNotificationItem(Notification notification) {
        mNotification = notification;
        // check_all sets the starting tick; the user's later toggles are kept in mChecked.
        mChecked = "check_all".equals(notification.getAction());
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        View result = convertView;
        if (result == null) {
            result = mContext.getLayoutInflater().inflate(mLayoutId, null);
        }
        setText(result, R.id.feature_title, mNotification.getTitle());
        setText(result, R.id.feature_text, mNotification.getText());
        ImageView img = (ImageView) result.findViewById(R.id.feature_icon);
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
        // Detaching the old listener first stops the setChecked below from firing it and sending a
        // toggle for the row this view showed before.
        cBox.setOnCheckedChangeListener(null);
		// A reused row shows this row's own state, not the tick of the row it showed before.
        cBox.setChecked(mChecked);
        cBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Saved before the launch, so a later rebind of this item shows the user's choice.
                mChecked = isChecked;
            	// position is shifted by one for the "delete all" row at the top of the list
            	Bundle bundle = new Bundle();
            	bundle.putBoolean("checked_key", isChecked);
            	// Example: the second notification sits at adapter position 2 and is sent as index
            	// 1, its place in the activity's notification iteration.
            	bundle.putInt("position_key", position - 1);
            	Intent i = new Intent(buttonView.getContext(), DeleteNotificationPageActivity.class);
                i.putExtra("bundle_key", bundle);
                buttonView.getContext().startActivity(i);
            }
        });
        return result;
    }

    /**
     * Hides the text view when Util.isNonEmptyString rejects the value, so a reused view does not
     * show the previous row's text.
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
