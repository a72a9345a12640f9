/*
 * Posts one tray notification for notifications not yet delivered. displayNotification finds
 * content notifications missing from the "notification_delivered" user views, records them as
 * delivered, and passes their count and the last of them to postNotification. That builds an
 * intent opening the launch activity with the SHOW_NOTIFICATIONS action. Every post and cancel
 * uses CORE_NOTIFICATION_ID, so each post replaces the previous tray entry.
 */
package com.evdaro.zone.lib.core;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.evdaro.zone.lib.core.data.Content;
import com.evdaro.zone.lib.core.data.ContentDB;
import com.evdaro.zone.lib.core.data.Notification;
import com.evdaro.zone.lib.core.data.NotificationDelivery;
import com.evdaro.zone.lib.core.data.UserViewable;
import com.evdaro.zone.lib.core.data.UserViews;

import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;

public class Notifier 
{
    private static Logger log = Logger.getLogger(Notifier.class);
    
    /**
     * The one id used by every post and cancel, so at most one of these tray entries is shown at a
     * time.
     */
    public static int CORE_NOTIFICATION_ID = 20110928;
    
    public static void displayNotification(Context context, Content content, ContentDB db, int trayIconId, int viewIconId)
    {
        int count = 0;
        Notification notification = null;
        
        long now = System.currentTimeMillis();
        
        List<UserViewable> itemsDelivered = new LinkedList<UserViewable>();
        // Deliveries are tracked apart from views, so a notification goes to the tray only once
        // even if it is never opened.
        UserViews deliveries = db.loadUserViews("notification_delivered");
        for (Notification n : content.getNotifications())
        {
            if (!deliveries.isViewed(n))  // not delivered yet
            {
                itemsDelivered.add(new NotificationDelivery(n));
                
                ++count;
                // Ends as the last undelivered notification; it is only shown on its own when
                // count is 1.
                notification = n;
            }
        }
        
        if (count == 0) return;
        
        // Recorded as delivered before posting, so they are not offered again even when prefs stop
        // the tray entry from showing.
        db.addToView(itemsDelivered, now);
        
        postNotification(context, count, notification, trayIconId);
    }
    
    private static void postNotification(Context context, int count, Notification notification, int trayIconId)
    {
        android.app.Notification notify = new android.app.Notification();
        notify.icon = trayIconId;
        notify.flags = android.app.Notification.FLAG_AUTO_CANCEL;
        notify.when = System.currentTimeMillis();
        
        Intent intent = new Intent(context, LaunchZone.getLaunchZoneClass());
        intent.setAction("com.evdaro.zone.SHOW_NOTIFICATIONS");
        intent.putExtra("com.evdaro.extra.source", "notification");
        // NO_HISTORY keeps the launch activity off the back stack; NEW_TASK is required to start
        // an activity from a context that is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        
        // The id is added only for a single notification; a count of 3 sends no id, and the title
        // shows the formatted count instead.
        if (count == 1 && notification != null)
        {
            intent.putExtra("com.evdaro.extra.NOTIFICATION_ID", notification.getId());
        }

        // CANCEL_CURRENT replaces any earlier pending intent along with its extras, and ONE_SHOT
        // lets this one fire only once.
        PendingIntent pintent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_ONE_SHOT);
        
        if (count == 1 && notification != null)
        {
            notify.setLatestEventInfo(context, notification.getTitle(), notification.getText(), pintent);
        }
        else
        {
            notify.setLatestEventInfo(context,  
                    String.format(context.getString(R.string.notifications_count), count), 
                    context.getString(R.string.notifications_open),
                    pintent);
        }
        
        NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The cancel runs even when display is turned off, so an older entry is still removed.
        nm.cancel(CORE_NOTIFICATION_ID);  // remove previous one
        
        Prefs prefs = new Prefs(context);
        if (prefs.mayDisplayNotifications())
        {
            nm.notify(CORE_NOTIFICATION_ID, notify);
        
            log.info("Posted notification: id, size: " + CORE_NOTIFICATION_ID + ", " + count);
        }
    }
    
    /**
     * Posts the summary tray notification for the given number of new notifications. Nothing is
     * posted for a count of zero or less.
     */
    public static void PostNotication(Context context, int count)
    {
        if (count <= 0) return;
        
        postNotification(context, count, null, R.drawable.ic_stat_notify_app);
    }
    
    public static void clearNotifications(Context context)
    {
        NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(CORE_NOTIFICATION_ID);
    }
    
    public static void cancelNotifications(Context context)
    {
        NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(CORE_NOTIFICATION_ID);
    }
}
