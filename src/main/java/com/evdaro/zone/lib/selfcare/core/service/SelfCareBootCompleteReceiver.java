package com.evdaro.zone.lib.selfcare.core.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evdaro.zone.lib.selfcare.core.data.DTFInfo;
import com.evdaro.zone.lib.selfcare.core.testcases.TestCaseData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.log4j.Logger;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * After boot this starts SelfCareEventService and registers the DTC and reporting alarms again,
 * since Android clears alarms on reboot.
 */
public class SelfCareBootCompleteReceiver extends BroadcastReceiver {
  private static Logger log = Logger.getLogger(SelfCareBootCompleteReceiver.class);

  public SelfCareBootCompleteReceiver() {}

  @Override
  public void onReceive(Context context, Intent intent) {
    log.info("####### SelfCareBootCompleteReceiver::onReceive() - at start ############");

    Context appContext = context.getApplicationContext();
    // Used only in the error log, to name the service that was being started.
    String svcDesc = "SelfCareService";

    // When Boot completed, start the event service and register the TaskAlarms
    if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
      log.info("####### SelfCareBootCompleteReceiver::onBoot() ############");
      try {
        log.info("####### SelfCareEventService - starting service ############");
        svcDesc = "SelfCareEventService";
        Intent selfCareEventIntent = new Intent(context, SelfCareEventService.class);
        context.startService(selfCareEventIntent);
  
        // Both schedule calls share the service start's try, so if startService throws, no alarms
        // are set.
        scheduleDTC(appContext);
        scheduleDTCReporting(appContext);
  
      } catch (Throwable t) {
        log.error("Critical error has occured.  SelfCareBootCompleteReceiver() failed to start [Service:" +  svcDesc + "]", t);
      }
    } else {
      log.info("####### SelfCareBootCompleteReceiver::onReceive() - but no boot receive action ############");
    }
  }

  /**
   * Cancels the earlier TaskAlarm, then sets one repeating alarm per distinct test case frequency.
   * With no test cases, one global alarm is set at the DTF frequency.
   */
  public static void scheduleDTC(Context context) {

    boolean isEnabled = DTFInfo.instance().isSchedulingEnabled();
    if (isEnabled) {
      //DTC actions enabled

      // Retrieving Dtc Key if present
      HashMap<String, TestCaseData> testCases = DTFInfo.instance()
          .getTestCases();
      log.info("scheduleDTC - retrieving testcases - is null [" + (testCases == null) + "]");

      //Scenario:
      // Each enabled test case has a frequency of execution
      // scheduler should schedule alarm for each desired test case with desired
      // interval
      //
      // Ex: 301 is set to execute every 12 hrs
      // 201 and 103 are set to execute every 6 hrs
      // then scheduler will set 2 alarms one to execute 301
      // another to execute both 201 and 103 ( may not be in any specific order)
      // The global alarm, set when no test case has a frequency of its own
      Intent intentToCancel = new Intent(context, TaskAlarm.class);
      intentToCancel.setAction("com.evdaro.zone.action.SELFCARE_RECEIVER_STARTED");
      TaskAlarm.cancelAlarm(context, intentToCancel);

      long triggerAtTime = 0L ;

      if (testCases != null && testCases.size() > 0) {

        log.info("scheduleDTC - retrieving testcases - size [" + testCases.size() + "]");

        // Iterator over all test cases and schedule only the test cases
        // which have frequency > 0
        Iterator<Map.Entry<String, TestCaseData>> it = testCases.entrySet().iterator();

        // Keys are frequencies in ms, and values are the JSON keys of the cases sharing that
        // frequency. Cases with equal frequency share one alarm.
        HashMap<Long, ArrayList<String>> schedule = new HashMap<Long, ArrayList<String>>();
        // All groups share one start time, so each first trigger is now + frequency, e.g. 21600000
        // ms fires 6 h from now.
        triggerAtTime = System.currentTimeMillis();

        long frequency;

        // for every enabled test case , get the frequency. Maintain the test
        // case IDs to be scheduled at each frequency
        while (it.hasNext()) {

          Map.Entry<String, TestCaseData> pairs = it.next();
          TestCaseData tcd = pairs.getValue();

          // execute only if test case is enabled and frequency is greater
          // than 0
          if (tcd != null && tcd.isEnabled() && tcd.getFrequency() > 0) {

            frequency = tcd.getFrequency();
            ArrayList<String> scheduledIds;

            if (schedule.containsKey(frequency)) {
              log.info("scheduleDTC - found frequency for - case ID [" + tcd.getCaseId() + "] for test frequency [" + frequency + "]");
              scheduledIds = schedule.get(frequency);
            } else {
              log.info("scheduleDTC - new frequency for - case ID [" + tcd.getCaseId() + "] for test frequency [" + frequency + "]");
              scheduledIds = new ArrayList<String>();
            }

            JSONObject tcKey = new JSONObject();

            // On JSONException the empty object "{}" is still added to the group.
            try {
              tcKey.put("key", tcd.getCaseId());
            } catch (JSONException je) {
              log.info("scheduleDTC - unable to schedule case ID [" + tcd.getCaseId() + "] for test frequency [" + frequency + "]");
            }

            scheduledIds.add(tcKey.toString());
            schedule.put(frequency, scheduledIds);
          }
        }

        //Once all test cases are grouped in terms of frequency
        Iterator<Map.Entry<Long, ArrayList<String>>> itSchedule = schedule.entrySet().iterator();
        Intent intentToLaunch;

        while (itSchedule.hasNext()) {

          Map.Entry<Long, ArrayList<String>> pairs = itSchedule.next();
          frequency = pairs.getKey().longValue();
          ArrayList<String> scheduledIds = pairs.getValue();

          if (scheduledIds != null) {
            intentToLaunch = new Intent(context, TaskAlarm.class);
            // Action to identify this alarm
            intentToLaunch.setAction("com.evdaro.zone.action.SELFCARE_RECEIVER_STARTED_" + frequency);
            intentToLaunch.putStringArrayListExtra("dtc_key", scheduledIds);

            TaskAlarm.setUpAlarm(context, intentToLaunch, triggerAtTime + frequency,frequency);

            for (String tcKey : scheduledIds) {

              if (tcKey != null) {
                StringBuilder msg = new StringBuilder("DTC for [" + tcKey +  "] is scheduled to be triggered at ");   
                // 3600000 ms per hour, e.g. 43200000 logs as 12.0 hours.
                float calc = (float)frequency / 3600000.0f; 
                msg.append(triggerAtTime)
                .append(" milliseconds and occurs at intervals ")
                .append(calc)
                .append(" hours.");
                log.info(msg);
              }
            }
          }
        }

      } else {
        //No Test case specified, execute globally at the DTF frequency
        long frequency = DTFInfo.instance().getDTFfrequency();
        triggerAtTime = System.currentTimeMillis();

        Intent intentToLaunch = new Intent(context, TaskAlarm.class);
        // Action to identify this alarm
        intentToLaunch.setAction("com.evdaro.zone.action.SELFCARE_RECEIVER_STARTED");

        TaskAlarm.setUpAlarm(context, intentToLaunch, triggerAtTime + frequency, frequency);

        StringBuilder msg = new StringBuilder("DTF globlal run is scheduled to be triggered at ");   
        float calc = (float)frequency / 3600000.0f; 
        msg.append(triggerAtTime)
        .append(" milliseconds and occurs at intervals ")
        .append(calc)
        .append(" hours.");
        log.info(msg);
      }

    } else {

      log.info("DTC Reporting is not enabled at this time");

    }

    return;
  }

  /**
   * The first trigger is the absolute time from getDTCReportingWhen, not now + interval, and the
   * alarm repeats at the reporting interval.
   */
  public static void scheduleDTCReporting(Context context) {

    boolean isEnabled = DTFInfo.instance().isReportingEnabled();
    if (isEnabled) {

      long frequency = DTFInfo.instance().getDTCReportingInterval();
      long triggerAtTime = DTFInfo.instance().getDTCReportingWhen();
      Intent intentToLaunch = new Intent(context, TaskAlarm.class);

      // Cancel any previous alarm set for DTC Reporting if present
      TaskAlarm.cancelAlarm(context, intentToLaunch);

      intentToLaunch.setAction("com.evdaro.zone.action.SELFCARE_REPORT_DTC_RESULTS");
      TaskAlarm.setUpAlarm(context, intentToLaunch, triggerAtTime, frequency);

      // 60 * 60 * 1000 = 3600000, e.g. an interval of 86400000 logs as 24.0 hours.
      float often = (float)frequency / (float)(60 * 60 * 1000);
      StringBuilder msg = new StringBuilder("DTC Reporting schedule at intervals of ");  
      msg.append(often)
      .append("hours.");
      log.info(msg);
    } else {

      log.info("DTC Reporting is not enabled at this time");

    }

    return;
  }

}
