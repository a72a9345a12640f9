/*
 * Runs diagnostic test cases when an intent arrives, on IntentService's worker thread.
 * onHandleIntent starts a second thread and waits for it. That thread checks logging permission,
 * device state and battery, and holds a partial wake lock. It then builds the case list (all
 * cases, or those named in the dtc_key JSON extra) and runs most of them directly, putting
 * TestCase400, 401 and 402 in a shared list instead. After joining, the worker runs the collected
 * cases, then posts one user notification if any notice from getDistinctNotification has a
 * WARNING, CRITICAL or FAIL status.
 */
package com.evdaro.zone.lib.selfcare.core.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.PowerManager;

import com.evdaro.zone.lib.carrier.CarrierZone;
import com.evdaro.zone.lib.guardian.diagnostic.TestStatus;
import com.evdaro.zone.lib.selfcare.core.Prefs;
import com.evdaro.zone.lib.selfcare.core.SelfCareNotification;
import com.evdaro.zone.lib.selfcare.core.SelfCareNotifier;
import com.evdaro.zone.lib.selfcare.core.data.DTFInfo;
import com.evdaro.zone.lib.selfcare.core.data.SelfCareContentProvider;
import com.evdaro.zone.lib.selfcare.core.testcases.DiagnosticTestCase;
import com.evdaro.zone.lib.selfcare.core.testcases.TestCase400;
import com.evdaro.zone.lib.selfcare.core.testcases.TestCase401;
import com.evdaro.zone.lib.selfcare.core.testcases.TestCase402;
import com.evdaro.zone.lib.selfcare.core.testcases.TestCase802;
import com.evdaro.zone.lib.selfcare.core.testcases.TestCaseData;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.json.JSONException;
import org.json.JSONObject;

public class SelfCareService extends IntentService {
	private static Logger log = Logger.getLogger(SelfCareService.class);
	/**
	 * Created in onCreate, which Android calls on the main thread, so it posts to the main looper;
	 * only TestCase400 receives it.
	 */
	private Handler mHandler;

	public SelfCareService() {
		super("SelfCareService");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mHandler = new Handler();
	};

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		log.info("SelfCareService onStartCommand() - flags [" + flags + "] - startId [" + startId
				+ "]");

		// The superclass queues the intent; onHandleIntent then receives it on IntentService's
		// single worker thread, one intent at a time.
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		log.info("SelfCareService onHandleIntent() - at start");
		final Intent workIntent = intent;
		// Filled by dtcThread and read below only after join returns, which makes that thread's
		// additions visible to this one.
		final List<DiagnosticTestCase> list = new ArrayList<DiagnosticTestCase>();
		final Context context = this.getApplicationContext();
		// All gating and the wake lock live inside this thread; because onHandleIntent blocks on
		// it, intents are still handled one after another.
		Thread dtcThread = new Thread() {
			@Override
			public void run() {
				PowerManager.WakeLock wakeLock = null;
				String action = workIntent.getAction();
				// Check if this device is allowed to generate log/alert
				// messages...
				if (new Prefs(context).isDiagnosticsLoggingAllowed()) {
					log.info("SelfCareService is allowed to log diagnostics testcases...OK");
					try {
						// All four checks are evaluated before branching, so the log line below
						// reports the allowed flag and battery state even when the factory-default
						// or reseller check then fails.
						boolean isFactoryDefault = CarrierZone.isFactoryDefault(context);
						boolean resellerSupported = CarrierZone.isResellerSupported(context);
						boolean isTestCaseAllowed = DTFInfo.instance().isTestCaseAllowed();
						boolean isBatteryLow = TestCase802.isBatteryLow(context);
						log.info("SelfCareService isTestCaseAllowed? " + isTestCaseAllowed
								+ " - isBatteryLow? " + isBatteryLow);
						if (!isFactoryDefault && resellerSupported) {
							log.info("SelfCareService passed FactoryDefault & ResellerID check.");
							if (isTestCaseAllowed && !isBatteryLow) {
								PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
								// The partial lock keeps the CPU running through the test run with
								// the screen off; it is released after the loop, or in the catch
								// below if anything throws.
								wakeLock = pm.newWakeLock(pm.PARTIAL_WAKE_LOCK, "");
								wakeLock.acquire();
								List<DiagnosticTestCase> dtcList = null;
								log.info("SelfCareService Intent<ACTION:>" + action);
								// Any other or null action leaves dtcList null, so nothing runs
								// but the lock is still taken and released.
								if (action != null
										&& action
												.equals("com.evdaro.zone.action.EXECUTE_ALL_TESTCASES")) {
									log.info("SelfCareService received Intent: <<Execute ALL testcases>>");
									// list of all test cases
									dtcList = DTFInfo.instance().getDiagnosticTestCases(true);
									log.info("SelfCareService received (" + dtcList.size()
											+ ") test-cases to execute.");
								} else if (action != null
										&& action
												.equals("com.evdaro.zone.action.EXECUTE_SELECTED_TESTCASES")) {
									log.info("SelfCareService received Intent: <<Execute SOME testcases>>");
									dtcList = new ArrayList();

									// Each entry is a JSON string such as
									// {"key":"1000","params":"..."}; a missing key, an unknown
									// case id or a non-JSON entry is only logged, and the loop
									// moves on to the next entry.
									ArrayList<String> keyParamList = workIntent
											.getStringArrayListExtra("dtc_key");
									if (keyParamList != null) {
										for (String keyParams : keyParamList) {
											try {
												JSONObject jsonObj = new JSONObject(keyParams);
												String caseId = null;
												String params = null;

												if (jsonObj.has("key")) {
													caseId = jsonObj.getString("key");
												}
												if (jsonObj.has("params")) {
													params = jsonObj.getString("params");
												}
												if (caseId != null) {
													log.info("SelfCareService - adding selected test case for id ["
															+ caseId + "]");
													TestCaseData tcd = DTFInfo
															.instance().getTestCaseData(caseId);
													if (tcd != null) {
														DiagnosticTestCase dt = tcd
																.getDiagnosticTestCase();
														// params replaces whatever parameter the case held,
														// for example the battery report that TestCase1000
														// parses.
														if (params != null) {
															dt.setParam(params);
														}
														dtcList.add(dt);
													} else {
														log.debug("SelfCareService did not find testcase data for caseId ["
																+ caseId + "]");
													}
												} else {
													log.debug("SelfCareService did not find a valid caseId - null");
												}
											} catch (JSONException e) {
												log.info("SelfCareService selected test case key/param was not a JSON structure");
											}
										}
									}
								}
								// Execute the testcases in list
								log.info("SelfCareService - before execution of test cases - number of tests ["
										+ (dtcList == null ? 0 : dtcList.size()) + "]");
								if (dtcList != null) {
									// Disabled cases are only logged. TestCase400, TestCase401 and
									// TestCase402 are added to list instead of running here. Every other case
									// runs on this thread with a null listener.
									for (DiagnosticTestCase dt : dtcList) {
										if (dt.isEnabled()) {
											if (dt instanceof TestCase400) {
												((TestCase400) dt).setHandler(mHandler);
												// collected for execution outside this worker thread
												list.add(dt);
											} else if (dt instanceof TestCase401 || dt instanceof TestCase402 ) {
												list.add(dt);
											} else {
												dt.execute(context, null);
											}
										} else {
											log.info("SelfCareService - test case is disabled for caseId ["
													+ dt.getCaseId() + "]");
										}
									}
								}
								// Reached only when no step threw; otherwise the catch below
								// releases the lock.
								wakeLock.release();
							} else {
								StringBuilder msg = new StringBuilder(
										"SelfCareService exited: Either Battery is too low to execute testcases or ");
								msg.append("testcases are not allowed to be executed on this device.");
								log.info(msg);
							}
						} else {
							StringBuilder msg = new StringBuilder(
									"SelfCareService exited: Either resellerID is not ");
							msg.append("supported or device is factory default.");
							log.info(msg);
						}
					} catch (Throwable t) {
						log.error("SelfCareService Error:", t);
						// isHeld and the null check cover a throw before acquire, when there is no
						// lock to release.
						if (wakeLock != null && wakeLock.isHeld()) {
							wakeLock.release();
						}
					}
				} else {
					log.info("SelfCareService is NOT allowed to log diagnostics testcases...");
				}
			}
		};

		dtcThread.start();
		try {
			// If interrupted, execution continues below without waiting further for dtcThread.
			dtcThread.join();
		} catch (InterruptedException e) {
			log.info("SelfCareService - interrupted while the test cases ran");
		}

		// Execute the test cases collected by dtcThread
		if (list != null) {
			// These cases run on the IntentService worker thread after the wake lock has been
			// released, and isEnabled is checked a second time.
			for (DiagnosticTestCase dt : list) {
				if (dt.isEnabled()) {
					log.info("SelfCareService - executing test case (with handler) for caseId ["
							+ dt.getCaseId() + "]");
					dt.execute(context, null);
				} else {
					log.info("SelfCareService - test case (with handler) is disabled for caseId ["
							+ dt.getCaseId() + "]");
				}
			}
		}

		// Tell the user when a notice not yet viewed reports a problem
		for (SelfCareNotification notice : SelfCareContentProvider.getDistinctNotification(context, true)) {
			String status = notice.getStatus();
			// Status strings are compared against enum names, so a null or any other status is
			// ignored; break stops after the first send, so at most one notification goes out.
			if (TestStatus.WARNING.name().equals(status) || TestStatus.CRITICAL.name().equals(status)
					|| TestStatus.FAIL.name().equals(status)) {
				SelfCareNotifier.sendNotification(context, null);
				break;
			}
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
