/*
 * Runs a loopback messaging check: a background task sends a test SMS or MMS through
 * MessagingManager while broadcast receivers watch both send progress and incoming messages from
 * the device's own MDN. initialize must run before start, since start reads mType. Receivers and
 * send results move the inherited status between RUNNING, SUCCESS and FAILURE, and updateItemView
 * reports changes to the listener's onTaskComplete. After a send the object schedules itself on
 * handler; when the timeout fires it unregisters the receivers, turns a still-running check into
 * UNAVAILABLE and deletes the test messages from the content provider.
 */
package com.evdaro.zone.lib.guardian.connections;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;

import com.evdaro.psdg.android.commons.Prefs;
import com.evdaro.zone.lib.core.MessagingManager;
import com.evdaro.zone.lib.core.messaging.PduHeaders;
import com.evdaro.zone.lib.core.messaging.PduParser;

import java.util.Date;

import org.apache.log4j.Logger;

public class MessagingConnectionTask extends DataConnectionTask implements Runnable {

  /**
   * Timeouts in milliseconds, as passed to postDelayed: 40 s for SMS and 90 s for MMS unless
   * initialize receives an override.
   */
  public static final long DEFAULT_TIME_OUT = 40000;
  public static final long MMS_LONG_TIME_OUT = 90000;
  private Logger log = Logger.getLogger(MessagingConnectionTask.class);
  private Task mTask = null;
  private Context mContext = null;
  private MessagingType mType = null;
  private long mTimeout = DEFAULT_TIME_OUT;
  /**
   * Keeps start from registering the same receivers twice; unregisterReceivers clears it only when
   * unregistering succeeds.
   */
  private boolean receiverRegistered = false;
  /**
   * Static, so shared by every instance; while true, stop leaves the receivers registered.
   * initialize resets it to false.
   */
  private static boolean isTestingMms = false;
  /**
   * Created with the looper of the constructing thread, so the timeout run executes there and not
   * on the AsyncTask thread.
   */
  private Handler handler = new Handler();

  public interface ConnectionListener {
    public void onStatusChange(Status status);
  }

  /**
   * Any messagingType other than MMS, null included, selects SMS. A non-blank timeout overrides
   * the per-type default, and parse errors are printed while the default is kept. Example:
   * ("5000", "SMS") gives 5000 ms, (null, "MMS") gives 90000, and ("abc", "MMS") fails to parse
   * and keeps 90000.
   */
  public void initialize(String timeout, String messagingType) {
    if (MessagingType.MMS.name().equals(messagingType)) {
      mTimeout = MMS_LONG_TIME_OUT;
      mType = MessagingType.MMS;
    } else {
      mTimeout = DEFAULT_TIME_OUT;
      mType = MessagingType.SMS;
    }
    try {
      if (timeout != null && timeout.trim().length() > 0) {
        mTimeout = Long.parseLong(timeout);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    isTestingMms = false;
  }

  @Override
  public void reset() {
    // cancel(true) may interrupt the send, and a timeout already posted to handler is removed.
    if (mTask != null) {
      handler.removeCallbacks(this);
      mTask.cancel(true);
      mTask = null;
    }
    // Status returns to IDLE even when no task was running.
    setStatus(Status.STATUS_IDLE);
  }
  
  /**
   * An incoming SMS counts as success only when the bodies from the device's own MDN, joined in
   * PDU order, equal the test text exactly; a multi-part message matches once its last part is
   * appended.
   */
  BroadcastReceiver smsReceiver = new BroadcastReceiver() {

    @Override
    public void onReceive(Context context, Intent intent) {
      // Retrieve the extras from the intent
      Bundle bundle = intent.getExtras();
      SmsMessage[] msgs = null;
      StringBuilder info = new StringBuilder();
      String str = "";
      String action = intent.getAction();
      Prefs prefs = new Prefs(context);
      
      if ("android.provider.Telephony.SMS_RECEIVED".equals(action)) {
        if (bundle != null)
        {
            // Retrieve the SMS message received
            Object[] pdus = (Object[]) bundle.get("pdus");
            msgs = new SmsMessage[pdus.length];
                     
            
            for (int i=0; i<msgs.length; i++){
                
                msgs[i] = SmsMessage.createFromPdu((byte[])pdus[i]);        
                str = msgs[i].getOriginatingAddress();
                
                // Messages from other senders are skipped and left for other receivers.
                if (str != null && str.equals(prefs.getMdn())) {                  
                  info.append(msgs[i].getMessageBody().toString());                                   
                  if ("sms test message".equals(info.toString())) {
                    log.debug("SMS starting to abort broadcast " + new Date());
                    // Registered at the highest priority, this receiver sees the ordered broadcast
                    // first, and aborting keeps lower-priority receivers from getting the test
                    // message.
                    abortBroadcast();
                    // Guard so that a repeated match does not notify the listener again.
                    if (getStatus() != Status.STATUS_SUCCESS) { 
                      setStatus(Status.STATUS_SUCCESS);
                      updateItemView();
                    }
                  }
                }              
            }           
        }
      }
    }
  }; 
    
  /**
   * Matches on the sender in the WAP push header only; unlike the SMS path, no body or subject is
   * checked. Missing push data, headers or sender end the call without any status change.
   */
  BroadcastReceiver mmsReceiver = new BroadcastReceiver() {
    
    @Override
    public void onReceive(Context context, Intent intent) {
      Prefs prefs = new Prefs(context);
      byte[] pushData = intent.getByteArrayExtra("data");
      PduParser parser = new PduParser();
      if (pushData == null) {
        return;
      }
      PduHeaders headers = parser.parseHeaders(pushData);
      if (headers == null || headers.getFrom() == null) {
        return;
      }
      String str = headers.getFrom().getString();
      log.debug("MMS Recieved=" + str + " " + new Date());
      if (str != null && str.equals(prefs.getMdn())) {
        log.debug("MMS starting to abort broadcast");
        abortBroadcast();
        if (getStatus() != Status.STATUS_SUCCESS) { 
          setStatus(Status.STATUS_SUCCESS);
          updateItemView();
        }
      }      
    }    
  };
   
  /**
   * Maps the MMS progress broadcast: -1 marks running, -2 marks failure and unregisters, and 100
   * marks success. Other values change nothing and notify no one.
   */
  private final BroadcastReceiver mmsSentReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        if ("com.android.mms.PROGRESS_STATUS".equals(action)) {
          int progress = intent.getIntExtra("progress", 0);
          switch(progress) {
            case -1:
              log.debug("Start Intercepting MMS SENT");
              setStatus(Status.STATUS_RUNNING);              
              break;
            case -2:
              log.debug("Cancel Intercepting MMS SENT");
              setStatus(Status.STATUS_FAILURE);
              updateItemView();
              unregisterReceivers();
              break;
            case 100:
              log.debug("Complete Intercepting MMS SENT");
              setStatus(Status.STATUS_SUCCESS);
              updateItemView();        
              break;  
          } 
        }
    }
  };
  
  /**
   * RESULT_OK marks success, and the four listed SmsManager errors mark failure and unregister.
   * Any other result code leaves the status as it was, yet the listener is still notified.
   */
  private BroadcastReceiver smsSentReceiver = new BroadcastReceiver() 
  {
    @Override
    public void onReceive(Context context, Intent arg1) 
    {
          String s = "SMS Sent: ";
          switch (getResultCode())
          {
              case Activity.RESULT_OK:
                  s += "successful";
                  setStatus(Status.STATUS_SUCCESS);
                  break;
              case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
              case SmsManager.RESULT_ERROR_NO_SERVICE:
              case SmsManager.RESULT_ERROR_NULL_PDU:
              case SmsManager.RESULT_ERROR_RADIO_OFF:
                s += "failed";
                setStatus(Status.STATUS_FAILURE);
                unregisterReceivers();
                break;
          }
          updateItemView();
    }
  };
  
  
  @Override
  public void start(Context context ) {
    this.mContext = context;
    log.debug("Running " + mType.name() + " test and receiverRegistered?=" + receiverRegistered);
    // A second start while receivers are still registered skips registration and only resends.
    if (!receiverRegistered){
      IntentFilter filter = null;
      if (MessagingType.SMS == mType) {
        filter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
        // Highest priority so smsReceiver runs ahead of other SMS receivers; the permission
        // argument limits senders to holders of BROADCAST_SMS.
        filter.setPriority(Integer.MAX_VALUE);
        context.registerReceiver(smsReceiver, filter, "android.permission.BROADCAST_SMS", null);
        context.registerReceiver(smsSentReceiver, new IntentFilter("SMS_SENT"));
      } else {
        try {
          filter = new IntentFilter("android.provider.Telephony.WAP_PUSH_RECEIVED", "application/vnd.wap.mms-message");
        } catch (IntentFilter.MalformedMimeTypeException e) {
          e.printStackTrace();
        }
        context.registerReceiver(mmsReceiver, filter, "android.permission.BROADCAST_WAP_PUSH", null);
        context.registerReceiver(mmsSentReceiver, new IntentFilter("com.android.mms.PROGRESS_STATUS"));
      }      
      receiverRegistered = true;
    }
    // SMS counts as running from the start, while MMS waits in IDLE until the -1 progress
    // broadcast arrives.
    if (MessagingType.SMS == mType) {
      setStatus(Status.STATUS_RUNNING);
    } else {
      setStatus(Status.STATUS_IDLE);
    }
    Prefs prefs = new Prefs(mContext);
    // Without a non-blank MDN no task runs and no timeout is posted, so the receivers stay
    // registered until stop unregisters them.
    if (prefs.getMdn() != null && prefs.getMdn().trim().length() > 0) {
      mTask = new Task();
      mTask.execute();
    } else {
      setStatus(Status.STATUS_UNAVAILABLE);
      log.error("There is no MDN associate with this device, device may not be activated");
    }   
  }

  @Override
  public void cancel() {
    // Does nothing when no task exists; otherwise removes the pending timeout and cancels the
    // task, but leaves the receivers registered for stop.
    if (mTask != null) {
      setStatus(Status.STATUS_CANCELED);
      handler.removeCallbacks(this);
      mTask.cancel(true);
      mTask = null;
    }
  }

  public void stop(Context context) {     
    if (!isTestingMms) {
      log.debug("unregister isTestingMms="+isTestingMms);
      unregisterReceivers();
    }
  }
   
  /**
   * Collects the ids of rows whose MMS subject or SMS body equals the test text, then deletes them
   * in one call. Example: ids 3 and 7 give the where clause _id in (3, 7). When nothing matches,
   * no delete is issued.
   */
  private void cleanupMmsMessages(String type) {   
    StringBuilder ids = new StringBuilder();
    Cursor cursor;
    String body = "";    
    String id = "";
    if ("content://mms".equals(type)) {
      cursor = mContext.getContentResolver().query(Uri.parse(type), new String [] {"_id", "sub"},
            null, null, null);
      while (cursor.moveToNext()) {
        id = cursor.getString(cursor.getColumnIndex("_id"));
        body = cursor.getString(cursor.getColumnIndex("sub"));
        if ("mms test subject".equals(body)) {
          if (ids.length() == 0) {
            ids.append(id);
          } else {    
            ids.append(", " + id);
          }
        }
      }      
    } else {
      cursor = mContext.getContentResolver().query(Uri.parse(type), new String [] {"_id", "body"},
          null, null, null);
      while (cursor.moveToNext()) {
        id = cursor.getString(cursor.getColumnIndex("_id"));
        body = cursor.getString(cursor.getColumnIndex("body"));
        if ("sms test message".equals(body)) {
          if (ids.length() == 0) {
            ids.append(id);
          } else {    
            ids.append(", " + id);
          }
        }
      }
    }
    
    StringBuilder where = new StringBuilder("_id in (");
    if (ids.length() > 0) {
      where.append(ids + ")");   
      Uri deleteUri = Uri.parse(type);
      int count = mContext.getContentResolver().delete(deleteUri, where.toString(), null);
      log.debug("deleted row="+count + " deleting id=" +ids.toString());
    } 
  }
  
  /**
   * Listeners see status changes only through this call; with no listener set, changes go
   * unreported.
   */
  protected void updateItemView() {
    if (getListener() != null) {
      getListener().onTaskComplete(this);
    }
  }
  
  /**
   * Sends off the main thread. The timeout is posted only after the send calls return; if they
   * throw, the exception is logged and no timeout is scheduled.
   */
  private class Task extends AsyncTask<Void, Void, Void> {
    public Task() {
    }

    @Override
    protected Void doInBackground(Void... params) {
      try {
        if (mType == MessagingType.SMS) {
          // SMS sends first and then checks the MMS test image, while MMS checks the image before
          // sending.
          MessagingManager.sendSmsMessage(mContext);
          MessagingManager.checkMmsTestImageAvailable(mContext);
        } else if (mType == MessagingType.MMS) {
          MessagingManager.checkMmsTestImageAvailable(mContext);
          MessagingManager.sendMmsMessage(mContext);
        }
        // Posts this object, so run fires mTimeout ms later on the handler's thread; reset and
        // cancel remove it.
        handler.postDelayed(MessagingConnectionTask.this, mTimeout);
      } catch (Exception e) {
        log.error("MessagingConnectionTask - exception: "+e.getMessage()); 
      }
      return null;
    } 

    @Override
    protected void onPostExecute(Void params) {
      
    }
  }
  
  /**
   * Timeout handler: a SUCCESS or FAILURE already reported is kept, and only a still-RUNNING check
   * becomes UNAVAILABLE, so an MMS check still in IDLE stays IDLE. Cleanup then targets the
   * provider that matches mType.
   */
  @Override
  public void run() {
    log.debug("Handler time ="+new Date());
    unregisterReceivers();
    if (getStatus() == Status.STATUS_RUNNING) {
      setStatus(Status.STATUS_UNAVAILABLE);
      updateItemView();
      log.debug("STATUS STILL RUNNING CHANGE TO UNAVAILABLE");
    }
    if (MessagingType.MMS == mType) {
      cleanupMmsMessages("content://mms");
    } else {
      cleanupMmsMessages("content://sms");
    } 
  }
  
  /**
   * Unregisters the receiver pair that matches mType. If unregistering throws, the exception is
   * logged and receiverRegistered keeps its value.
   */
  private void unregisterReceivers() {
    try {
      if (MessagingType.SMS == mType ) {
        log.debug("unregister SMS recivers" + new Date());
        mContext.unregisterReceiver(smsReceiver);
        mContext.unregisterReceiver(smsSentReceiver);
      } else {
        log.debug("unregister MMS recivers " + new Date());
        mContext.unregisterReceiver(mmsReceiver);
        mContext.unregisterReceiver(mmsSentReceiver);
      }
      receiverRegistered = false;
    } catch (Exception e ) {
      log.error("Receivers not registered");
    }
    
  }
  
  public static boolean isTestingMms() {
    return isTestingMms;
  }

  public static void setTestingMms(boolean isTestingWapPush) {
    MessagingConnectionTask.isTestingMms = isTestingWapPush;
  }
}
