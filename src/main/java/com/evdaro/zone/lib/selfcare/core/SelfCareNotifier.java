/*
 * Posts or clears one tray notification for self-care alerts, always under the same id taken from
 * a string resource, so a new post replaces the previous one. sendNotification builds an intent to
 * SelfCareNotificationPageActivity that carries the given extras and wraps it in a PendingIntent.
 * It then cancels any current notification and posts the new one only when Prefs allows
 * diagnostics notifications. Both methods catch every Throwable and log it, so callers never see a
 * failure.
 */
package com.evdaro.zone.lib.selfcare.core;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.evdaro.zone.lib.selfcare.R;

import org.apache.log4j.Logger;

public class SelfCareNotifier {
    
  private static Logger log = Logger.getLogger(SelfCareNotifier.class);
  /**
   * A resource id reused as the notification id; send and cancel must use the same value to reach
   * the same tray entry.
   */
  private static int NOTIFICATION_ID = R.string.notification_id;

  /**
   * Generates a notification and shows it in the notification tray if allowed
   *
   * @param context
   * @param uri extras passed to the notification page
   */
  public static void sendNotification(Context context, Bundle uri) {
      try {
          Intent notificationIntent = new Intent(context,
                  SelfCareNotificationPageActivity.class);
          // Calling PendingIntent.getActivity Requires FLAG_ACTIVITY_NEW_TASK
          notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
          // NEW_TASK is needed because the page may be started from a non-activity context.
          // NO_HISTORY, set just above, keeps the page off the back stack once the user leaves it.
          notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          // When the extras are null they are skipped, and the page opens with none.
          if (uri != null) {
              notificationIntent.putExtras(uri);
          }
          PendingIntent intent = PendingIntent.getActivity(context, 0,
                  notificationIntent, 0);          
          CharSequence Message = "Critical System Report for you";
          Notification.Builder builder = new Notification.Builder(context);
          // With auto-cancel on, the entry leaves the tray once it is tapped.
          builder.setContentTitle("Sprint Diagnostics").setContentText(Message)
                  .setWhen(System.currentTimeMillis()).setContentIntent(intent)
                  .setTicker("Important Notice - Sprint").setAutoCancel(true)
                  .setSmallIcon(R.drawable.ic_stat_notify_app);

          // remove the old notifications from previous scan
          cancelNotification(context);

          // The old entry is already cancelled at this point, so when Prefs disallows
          // notifications the tray ends up with no report at all.
          Prefs prefs = new Prefs(context);

            
                  

          if (prefs.isDiagnosticsNotificationsAllowed()) {
              Notification notification = builder.getNotification();
              NotificationManager mNotifyManager;
              mNotifyManager = (NotificationManager) context
                      .getSystemService(Context.NOTIFICATION_SERVICE);
              // Posting under the fixed id replaces any entry already shown under it.
              mNotifyManager.notify(NOTIFICATION_ID, notification);
              log
                      .info("Displaying SelfCareNotifications with NOTIFICATION_ID:"
                              + NOTIFICATION_ID);
          }
      } catch (Throwable t) {
          log.error("Error occured configuring NotificationManager:", t);
      }
  }

  /**
   * sendNotification calls this before each post, and it can also be called on its own; failures
   * are logged, not thrown.
   */
  public static void cancelNotification(Context context) {
      try {
          NotificationManager mNotifyManager;
          mNotifyManager = (NotificationManager) context
                  .getSystemService(Context.NOTIFICATION_SERVICE);
          mNotifyManager.cancel(NOTIFICATION_ID);
      } catch (Throwable t) {
          log.error("NotificationManger failed to cancel notification:", t);
      }
  }


}
