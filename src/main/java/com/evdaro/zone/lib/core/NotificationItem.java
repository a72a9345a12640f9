/*
 * Wraps one Notification as a list row: onCreate keeps the activity and adds the item to its view,
 * and getView then fills a notification_item layout with the notification's title, text and image.
 * onCreate must run before getView, because the layout is inflated through the stored activity.
 */
package com.evdaro.zone.lib.core;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdaro.psdg.android.commons.Util;
import com.evdaro.zone.lib.core.data.Image;
import com.evdaro.zone.lib.core.data.Notification;
import com.evdaro.zone.lib.core.data.UserViewable;

public class NotificationItem extends DisplayableItem
{
    private Notification mNotification = null;
    private DisplayableActivity mContext = null;
    
    public NotificationItem(Notification notification)
    {
        mNotification = notification;
    }
    
    @Override
    public void onCreate(DisplayableActivity context, Bundle savedInstanceState)
    {
        super.onCreate(context, savedInstanceState);
        
        mContext = context;
        mContext.addToView(this);
    }

    @Override
    public UserViewable getUserViewableItem()
    {
        return mNotification;
    }
    
    public Notification getNotification()
    {
        return mNotification;
    }
    
    @Override
    public int getViewType()
    {
        // The layout id is also the view type, so this row only reuses recycled views from items
        // with the same layout.
        return R.layout.notification_item;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // A recycled view keeps what the last notification set, so every field and its visibility
        // is set again below.
        View result = convertView;
        if(result == null)
        {
            result = mContext.getLayoutInflater().inflate(R.layout.notification_item, null);
        }

        setText(result, R.id.feature_title, mNotification.getTitle());
        setText(result, R.id.feature_text, mNotification.getText());
        
        ImageView img = (ImageView)result.findViewById(R.id.feature_icon);
        if (img != null)
        {
            Image image = mNotification.getImage();
            
            Bitmap bitmap = null;
            if (image != null) bitmap = image.getBitmap();
            
            // The icon is hidden when the notification has no image or the image gives no bitmap.
            if (bitmap == null)
            {
                img.setVisibility(View.GONE);
            }
            else {
                img.setImageBitmap(bitmap);
                img.setVisibility(View.VISIBLE);
            }
        }
        
        return result;
    }
    
    private void setText(View view, int resId, String value)
    {
        TextView tv = (TextView)view.findViewById(resId);
        if (tv != null)
        {
            // Values Util.isNonEmptyString rejects hide the TextView, so the row leaves no blank
            // line for them.
            if (Util.isNonEmptyString(value))
            {
                tv.setText(value);
                tv.setVisibility(View.VISIBLE);
            }
            else tv.setVisibility(View.GONE);
        }
    }
}
