/*
 * Runs a long-lived started service that turns battery-problem callbacks into queued test-case
 * runs. onBatteryChange throttles and builds JSON entries for cases 903 and 1000, adds them to a
 * static queue under sLock, and notifies that lock. A worker thread started in onStartCommand
 * waits on sLock, wakes, and drains the whole queue into one SelfCareService intent. All state is
 * static, so it is shared across service instances. A notify sent while no worker is waiting is
 * not remembered, and queued entries then stay until the next notify.
 */
package com.evdaro.zone.lib.selfcare.core.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.evdaro.zone.lib.carrier.CarrierZone;
import com.evdaro.zone.lib.guardian.power_settings.Battery;
import com.evdaro.zone.lib.guardian.power_settings.BatteryListener;
import com.evdaro.zone.lib.selfcare.core.Prefs;
import com.evdaro.zone.lib.selfcare.core.testcases.TestCase1000;
import com.evdaro.zone.lib.selfcare.core.testcases.TestCase903;

import java.util.ArrayList;

import org.apache.log4j.Logger;
import org.json.JSONObject;

public class SelfCareEventService extends Service implements Runnable, BatteryListener {
  /**
   * 24 h in milliseconds, 86,400,000, which still fits in int arithmetic before widening to long.
   */
  public static final long BATTERY_TRIGGER_THRESHOLD = 24 * 60 * 60 * 1000;
  
  private static Logger log = Logger.getLogger(SelfCareEventService.class);
  
  /**
   * Guards sTestCasesToRun and is the monitor for the wait/notify handshake between battery
   * callbacks and the worker thread.
   */
  private static Object sLock = new Object();
  private static boolean sIsRunning = false;
  private static boolean sShouldInterrupt = false;
  private static boolean sHasTriggeredBattery = false;
  private static long sLastBatteryTriggerTs = 0;
  
  /**
   * -1 means no problem reading has been captured in the current callback.
   */
  private static int sHealthStatus = -1;
  private static int sChargeStatus = -1;
  private static int sPluggedStatus = -1;

  public static void setRunning(boolean isRunning) {
    sIsRunning = isRunning;
  }
  
  public static boolean isRunning() {
    return sIsRunning;
  }
  
  public static void setShouldInterrupt(boolean shouldInterrupt) {
    sShouldInterrupt = shouldInterrupt;
  }
  
  public static boolean shouldInterrupt() {
    return sShouldInterrupt;
  }
  
  public static void setHasTriggeredBattery(boolean hasTriggered) {
    sHasTriggeredBattery = hasTriggered;
  }
  
  public static boolean hasTriggeredBattery() {
    return sHasTriggeredBattery;
  }
  
  public static long getLastBatteryTriggerTs() {
    return sLastBatteryTriggerTs;
  }

  public static void setLastBatteryTriggerTs(long lastBatteryTriggerTs) {
    sLastBatteryTriggerTs = lastBatteryTriggerTs;
  }
  
  /**
   * Each entry is a JSON object string holding "key" (the case ID) and, optionally, "params".
   */
  private static ArrayList<String> sTestCasesToRun = new ArrayList<String>();
  /**
   * Empty or null IDs are skipped, and params is added only when non-empty. For example, ("903",
   * "abc") queues an object with key 903 and params abc, while ("1000", "") queues key 1000 alone.
   */
  public static void queueTestCase(String testCaseId, String params) {
    
    synchronized(sLock) {
      try {
        if (testCaseId != null && testCaseId.length() > 0) { 
          JSONObject tcKey = new JSONObject();
          tcKey.put("key", testCaseId);
          if (params != null && params.length() > 0) {
            tcKey.put("params", params);
          }
  
          sTestCasesToRun.add(tcKey.toString());
          log.error("queueTestCase() - queueing test caseId [" + testCaseId + "] - params (if present) [" + params + "]");
        } else {
          log.debug("queueTestCase - test case not queued - caseId was null or empty");
        }
      } catch (Throwable t) {
        log.error("queueTestCase() - ThrowableError for test caseId [" + testCaseId + "] - error:", t);
      }
    }
  }
  
  /**
   * Returns null when the list is empty or idx is out of range; the drain loop in
   * processQueuedEvents relies on this to stop.
   */
  public static String popTestCase(int idx) {
    String tcItem = null;
    synchronized(sLock) {
      try {
        int numCases = sTestCasesToRun.size();
        if (numCases > 0 && idx >= 0 && idx < numCases) {
          tcItem = sTestCasesToRun.remove(idx);      
          // Entries of 10 chars or fewer take the other branch, so the 10-char substring used for
          // logging cannot throw.
          if (tcItem != null && tcItem.length() > 10) {
            log.error("popTestCase() - popped test case at idx [" + idx + "] - tc (10 chars) [" + tcItem.substring(0, 10) + "]");
          } else {
            log.error("popTestCase() - popped test case at idx [" + idx + "], but tc was invalid [" + tcItem + "]");
          }
        } else {
          log.debug("popTestCase - no test cases on list");
        }
      } catch (Throwable t) {
        log.error("popTestCase() - ThrowableError for test cases to run - error:", t);
      }
    }
    
    return tcItem;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    log.debug("SelfCareEventService onCreate() called.");
  }

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }

  // Intent is trigger after boot-completed
  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    log.debug("SelfCareEventService onStartCommand() - flags [" + flags + "] - startId [" + startId + "]");
    Context context = getApplicationContext();
    

    Prefs prefs = new Prefs(context);   
    if (prefs.isDiagnosticsLoggingAllowed()) {

      // Battery callbacks are registered only when diagnostics logging is allowed; otherwise no
      // worker is started either.
      Battery.instance(context).addListener(this);
  
      synchronized(sLock) {
        // Every start command launches another worker thread, and each notify wakes only one
        // waiting worker.
        new Thread(this).start();
      }
    }

    // START_STICKY asks the system to recreate the service after it is killed.
    return Service.START_STICKY; 
  }

  @Override
  public void onDestroy() {
    // Unregisters so that a destroyed instance stops receiving battery callbacks.
    Battery.instance(getApplicationContext()).removeListener(this);
    super.onDestroy();
    log.debug("SelfCareEventService onDestroy() called.");
  }
  
  @Override
  public void onBatteryChange(Battery battery) {
    long currMillis = System.currentTimeMillis();
    
    // Resetting on each call keeps values from an earlier problem from leaking into a later
    // reading.
    sHealthStatus = -1;
    sChargeStatus = -1;
    sPluggedStatus = -1;

    if (battery != null && battery.checkBatteryProblem()) {
      boolean shouldTriggerBattery = false;
      
      sHealthStatus = battery.getHealth();
      sChargeStatus = battery.getStatus();
      sPluggedStatus = battery.getPlugged();
      
      // Throttle: once triggered at T, a new trigger needs now >= T + 86,400,000. For example, T =
      // 1,000,000 allows the next trigger at 87,400,000. With the flag set and T = 0, it stays
      // blocked until a no-problem reading clears it.
      if (hasTriggeredBattery()) {        
        if (sLastBatteryTriggerTs > 0 && currMillis >= sLastBatteryTriggerTs +  BATTERY_TRIGGER_THRESHOLD) {
          shouldTriggerBattery = true;
          setHasTriggeredBattery(false);
        }        
      } else {
        shouldTriggerBattery = true;
      }
      
      //  Test case 903 is queued with a snapshot of the battery state
      //  Test case 1000 is queued with the battery health, charge and plugged status
      
      if (shouldTriggerBattery) {
        log.debug("SelfCareEventService - onBatteryChange() - triggering event for battery problem");

        boolean shouldNotify = false;
        long ts = System.currentTimeMillis();
        
        // The flag and timestamp are set only when case 903 runs, so a trigger that queues only
        // case 1000 leaves the throttle open.
        if (TestCase903.shouldRun()) {
          setHasTriggeredBattery(true);
          setLastBatteryTriggerTs(ts);
          
          queueTestCase("903", battery.captureBatterySnapshotAsString(3));
          shouldNotify = true;
        }
  
        if (battery.hasBatteryProblem()) {
          queueTestCase("1000", 
              TestCase1000.buildParamObject(ts, true, sHealthStatus, sChargeStatus, sPluggedStatus).toString());
          shouldNotify = true;
        }
          
        // The worker is woken only when at least one entry was queued.
        if (shouldNotify) {
          notifyListener();
        }
      }
      
    } else {

      // Once no problem is reported, the timestamp is cleared to 0 and the triggered flag is
      // cleared, so a later problem triggers again.
      setLastBatteryTriggerTs(0);
      setHasTriggeredBattery(false);
    }
  }
  
  public void notifyListener() {
    synchronized(sLock) {
      sLock.notify();
    }
  }
  
  /**
   * Setting the flag before notifying lets a waiting worker wake, process the queue once, and then
   * leave its loop.
   */
  public void interruptListener() {
    setShouldInterrupt(true);
    notifyListener();
  }

  @Override
  public void run() {
    setRunning(true);

    // wait() releases sLock and reacquires it on wake-up, so processQueuedEvents runs while
    // holding sLock; popTestCase's own synchronized block re-enters the same lock.
    while (isRunning() && !shouldInterrupt()) {
      synchronized(sLock) {
        try {
          // A wake-up with an empty queue does nothing, because processQueuedEvents checks the
          // size before sending.
          sLock.wait();
          processQueuedEvents();
        } catch (InterruptedException e) {
          log.info("SelfCareEventService run - captured interrupt - while loop ends now");
          setShouldInterrupt(true);
        }
      }
    }
    
    setRunning(false);
  }

  public void processQueuedEvents() {

    // Event processing
    Context context = getApplicationContext();

    try {
      boolean factoryDefault = CarrierZone.isFactoryDefault(context);
      boolean resellerSupported = CarrierZone.isResellerSupported(context);

      // When these checks fail, entries stay queued and are retried on the next wake-up.
      if (!factoryDefault && resellerSupported) {
        if (sTestCasesToRun != null && sTestCasesToRun.size() > 0) {
          Intent selfCareIntent = new Intent(context, SelfCareService.class);
  
          selfCareIntent.setAction("com.evdaro.zone.action.EXECUTE_SELECTED_TESTCASES");
          // The queued cases leave the queue as they are handed on.
          ArrayList<String> toRun = new ArrayList<String>();
          // Always pops index 0 until null, so the queue drains in insertion order into a single
          // intent.
          for (String tc = popTestCase(0); tc != null; tc = popTestCase(0)) {
            toRun.add(tc);
          }
          selfCareIntent.putStringArrayListExtra("dtc_key", toRun);
  
          context.startService(selfCareIntent);
        }
      }

    } catch(Throwable t) {
      log.error("SelfCareEventService - processQueuedEvent() - ThrowableError:", t);
    }

  }
  
  /**
   * Skips the queue and worker, starting SelfCareService directly with a single entry. The method
   * locks the class object, not sLock.
   */
  public static synchronized void launchTestCase(Context context, String testCaseId, String params) {
    try {
      if (testCaseId != null && testCaseId.length() > 0) {
        
        ArrayList<String> toRun = new ArrayList<String>();
        
        JSONObject tcKey = new JSONObject();
        tcKey.put("key", testCaseId);
        if (params != null && params.length() > 0) {
          tcKey.put("params", params);
        }

        toRun.add(tcKey.toString());
        log.error("launchTestCase() - launching test caseId [" + testCaseId + "] - params (if present) - [" + params + "]");

        if (toRun.size() > 0) {
          log.debug("launchTestCase() - preparing to trigger start of DTF - for [" + toRun.size() + "] test case(s)");

          Intent selfCareIntent = new Intent(context, SelfCareService.class);

          selfCareIntent.setAction("com.evdaro.zone.action.EXECUTE_SELECTED_TESTCASES");
          selfCareIntent.putStringArrayListExtra("dtc_key", toRun);

          context.startService(selfCareIntent);
          log.debug("SelfCareEventService launchTestCase() - triggered start of DTF - after service start - intent sent for " + toRun.size() + " test case(s)"); 
        } else {
          log.debug("launchTestCase() - found no test cases to run - size [" + toRun.size() + "] test case(s)");
        }
      } else {
        log.debug("launchTestCase - test case not launched - caseId was null or empty");
      }
    } catch (Throwable t) {
      log.error("launchTestCase() - Throwable error for test caseId [" + testCaseId + "] - error:", t);
    }
  }
}
