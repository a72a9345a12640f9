package com.evdaro.zone.lib.selfcare.core.testcases;

import android.content.Context;
import android.os.BatteryManager;
import android.text.format.DateUtils;

import com.evdaro.zone.lib.guardian.diagnostic.DiagnosticListener;
import com.evdaro.zone.lib.guardian.diagnostic.RunStatus;
import com.evdaro.zone.lib.guardian.diagnostic.TestStatus;
import com.evdaro.zone.lib.selfcare.core.SelfCareNotification;
import com.evdaro.zone.lib.selfcare.core.data.BatterySnapshot;
import com.evdaro.zone.lib.selfcare.core.data.DTFInfo;
import com.evdaro.zone.lib.selfcare.core.data.SelfCareContentProvider;
import com.evdaro.zone.lib.selfcare.utils.BatteryUtils;

import java.util.Random;

import org.apache.log4j.Logger;

/**
 * Test case to assess the battery of the device
 */
public class TestCase903 extends DiagnosticTestCase {

	// default battery snapshot JSON
	public static final String DEFAULT_BATTERY_SNAPSHOT =  "{\"isValid\": false}";
	
	private static Logger log = Logger.getLogger(TestCase903.class);
	
	private TestCaseData mTestCaseData;
	private SelfCareNotification mNotification;
	private BatterySnapshot mBatterySnapshot = null;
	private RunStatus mRunStatus = RunStatus.NOT_RUN;
	private TestStatus mTestStatus = TestStatus.NOT_RUN;
	private StringBuilder mResult;
	
	private Context mContext;
	
    /**
     * The default parameter is the invalid-snapshot JSON, so the test has a well-formed result
     * before it ever runs.
     */
    public TestCase903() {
    	super();
    	setParam(DEFAULT_BATTERY_SNAPSHOT);
    }
	
	public static boolean shouldRun() {
		return true;
	}
	
    @Override
    protected void runTest(Context c, DiagnosticListener listener) {
		mContext = c;
		DTFInfo dtfInstance = DTFInfo.instance();
		// Both lookups for "903" must return non-null; mTestCaseData and mNotification are
		// dereferenced below without checks.
		mTestCaseData = dtfInstance.getTestCaseData("903");
		mNotification = dtfInstance.getDefaultNotification("903");
		
		// These are reset on every run so state from an earlier run is not carried into this
		// report.
		mRunStatus = RunStatus.RUNNING;
		mTestStatus = TestStatus.NOT_RUN;
		mResult = new StringBuilder();

		String batteryMsg = "Battery test not allowed";
		String chargeTitle = "";
		String chargeVal = "";
		String healthTitle = "";
		String healthVal = "";
		
		log.debug("Testcase 903 - at start");
		
		if (mTestCaseData.isEnabled()) {
			mBatterySnapshot = BatteryUtils.captureBatteryStatus(c);
			
			if (mBatterySnapshot != null) {
				log.debug("Testcase 903 captured snapshot - " + mBatterySnapshot.toJsonString(3));
				// create summary message of what we found
				mRunStatus = RunStatus.RUN_OKAY;
				
				// True builds a charging and health breakdown; false reports both as Good with a
				// PASS status.
				if (mBatterySnapshot.checkBatteryProblem()) {
					
					int chargeStatus = mBatterySnapshot.getChargingProblemType();
					int healthStatus = mBatterySnapshot.getHealth();
					TestStatus chargeTestStatus = TestStatus.PASS;
					TestStatus healthTestStatus = TestStatus.PASS;
					chargeTestStatus = checkChargingStatus(chargeStatus);
					healthTestStatus = checkHealthStatus(healthStatus);
	
					chargeTitle = "Charging";
					chargeVal = mBatterySnapshot.getChargingProblemTypeDesc();
	
					healthTitle = "Health";
					healthVal = mBatterySnapshot.getHealthDesc();
					
					mNotification.setTitle("Battery Snapshot");
	
					// Charging outranks health. Only one status is recorded, and health is marked
					// as an issue only when charging passes.
					if (chargeTestStatus != TestStatus.PASS) {
						// we have a battery charging problem
						mTestStatus = chargeTestStatus;
						chargeVal += " charging issue";
					} else if (healthTestStatus != TestStatus.PASS) {
						// we have a battery health problem
						mTestStatus = healthTestStatus;
						healthVal = "health issue - " + healthVal;
					}

					// mTestStatus is only assigned here from a failing check, so when both checks
					// pass it keeps the NOT_RUN set at the start of the run.
					if (mTestStatus == TestStatus.PASS) {
						batteryMsg = "Battery status";
					} else if (mTestStatus == TestStatus.NOT_RUN) {
						batteryMsg = "Battery test not run";
					} else {
						batteryMsg = "Battery problem";
					}			
				} else {
					// no battery problem to report
					mTestStatus = TestStatus.PASS;
					batteryMsg = "Battery status";
					chargeVal = "Good";
					healthVal = "Good";
				}
			} else {
				// could not get battery snapshot
				batteryMsg = "Battery test not run";
				chargeTitle = "";
				chargeVal = "";
				healthTitle = "";
				healthVal = "";
				mRunStatus = RunStatus.NOT_RUN;
				mTestStatus = TestStatus.NOT_RUN;
			}
		} else {
			log.debug("Testcase 903 is not allowed.");
			// battery test not allowed
			batteryMsg = "Battery test not allowed";
			chargeTitle = "";
			chargeVal = "";
			healthTitle = "";
			healthVal = "";
			mRunStatus = RunStatus.NOT_RUN;
			mTestStatus = TestStatus.NOT_RUN;
		}
		
		StringBuilder msg = new StringBuilder();
		msg.append(batteryMsg);
		// A section is left out only when its value equals "Good", ignoring case.
		if (!chargeVal.equalsIgnoreCase("Good")) {
			msg.append(" - " + chargeTitle);
			msg.append(" : " + chargeVal);
		}
		if (!healthVal.equalsIgnoreCase("Good")) {
			msg.append(" - " + healthTitle);
			msg.append(" : " + healthVal);
		}
		
		mNotification.setText(msg.toString());
		// Without a snapshot the result falls back to the invalid-snapshot JSON, so it is never
		// null.
		mNotification.setResult(mBatterySnapshot != null ? mBatterySnapshot.toJsonString(3) : DEFAULT_BATTERY_SNAPSHOT);
		
		// now report results
		reportResults();
		
		log.debug("Testcase 903 at end");
    }
    
    // called after runTest(...), this method reports results to the content provider
    protected void reportResults() {
    	log.info("Reporting TestCase903 to content-provider");
    	log.debug("Testcase 903 - test status [" + mTestStatus.toString() + "]");
		// A failing upload is logged and swallowed so the diagnostic run itself does not throw.
		try {
    		// An upload happens only when mBatterySnapshot is non-null; otherwise the run is only
    		// logged.
    		if (mBatterySnapshot == null) {
    			// no battery snapshot collected to report upstream
    			log.debug("Testcase 903 did not collect a battery snapshot.");
    		} else {
        		log.debug("Testcase 903 - saving battery snapshot.");
        		SelfCareContentProvider.sendResult(mContext, mTestCaseData, mNotification, mTestStatus, mRunStatus);
    		}
		} catch (RuntimeException re) {
			log.error("Error occured executing reporting TestCase903");
    	} 
    } 
    
    private void clearMessage() {
    	mResult.delete(0, mResult.length());
    }
    
    /**
     * Only 0 passes. Every other value, including negatives, maps to WARNING.
     */
    public static TestStatus checkChargingStatus(int status) {
    	TestStatus r = TestStatus.PASS;
    	
    	switch (status) {
    		case 0 :
				r = TestStatus.PASS;
    			break;
    		case 1 :
    			r = TestStatus.WARNING;
    			break;
    		case 2 :
    			r = TestStatus.WARNING;
    			break;
    		default :
    			r = TestStatus.WARNING;
    			break;
    	}
    	
    	return r;
    }
    
    /**
     * Only 2 passes. Any other value, including ones not listed, maps to WARNING.
     */
    public static TestStatus checkHealthStatus(int status) {
    	TestStatus r = TestStatus.PASS;
    	
    	switch (status) {
    		case 2 :
				// good
    			r = TestStatus.PASS;
    			break;
    		case 3 :
    			// overheat
    			r = TestStatus.WARNING;
    			break;
    		case 4 :
    			// dead
    			r = TestStatus.WARNING;
    			break;
    		case 5 :
    			// over_voltage
    			r = TestStatus.WARNING;
    			break;
    		case 6 :
    			// unspecified failure
    			r = TestStatus.WARNING;
    			break;
    		case 7 :
    			// cold
    			r = TestStatus.WARNING;
    			break;
    		default :
    			r = TestStatus.WARNING;
    			break;
    	}
    	
    	return r;
    }
    
	/**
	 *  populateMockupBatterySnapshots - for debug purposes, allows generating
	 *  a bunch of battery snapshots separated by an hour where the battery level
	 *  fluctuates around a starting level position
	 * 
	 * @param context - the context of the request
	 * @param numDays - the number of days of snapshots to generate (default = 24) - 24 snapshots per day
	 * @param startingTs - last timestamp of the set of snapshots to generate
	 * @param startLevel - the starting battery percentage level (default = 50.00)
	 * @param variancePct - percentage of variance in terms of battery level
	 */
	public static void populateMockupBatterySnapshots(Context context, int numDays, long startingTs, 
			double startLevel, int variancePct) {
		// A numDays of zero or less falls back to 24 days.
		int totDays = 24;
		
		if (numDays > 0) {
			totDays = numDays;
		}

		long snapshotTs = System.currentTimeMillis();
		
		// A startingTs of zero or less starts from the current time.
		if (startingTs > 0) {
			snapshotTs = startingTs;
		}
		
		// Snapshots run backwards from snapshotTs, one per hour and 24 per day. For example,
		// numDays 2 gives 48 snapshots, the oldest 47 hours before the start.
		for (int i = 0; i < totDays; i++) {
			for (int j = 0; j < 24; j++) {
				// Once the timestamp drops to zero or below, the remaining iterations generate
				// nothing.
				if (snapshotTs > 0) {
					log.debug("populateMockupBatterySnapshots - using snapshot timestamp [" + snapshotTs + "]");
					BatterySnapshot bs = generateMockupBatterySnapshot(snapshotTs, startLevel, variancePct);
					reportMockupResults(context, bs);
					log.debug("populateMockupBatterySnapshots - step back an hour - " + 
									"before snapshot timestamp [" + snapshotTs + "] - " + 
									"hour [" + DateUtils.HOUR_IN_MILLIS + "]");
					snapshotTs = snapshotTs - DateUtils.HOUR_IN_MILLIS;		
					log.debug("populateMockupBatterySnapshots - step back an hour - " + 
									"after snapshot timestamp [" + snapshotTs + "] - " + 
									"hour [" + DateUtils.HOUR_IN_MILLIS + "]");
				}
			}
		}
	}

	public static void reportMockupResults(Context context, BatterySnapshot bs) {
    	log.info("Reporting mocked-up TestCase903 to content-provider");
		// The status is WARNING only when the snapshot reports a problem, and the run is always
		// reported as RUN_OKAY.
		TestStatus testStatus = TestStatus.PASS;
		
		if (bs != null) {
			if (bs.hasBatteryProblem()) {
				testStatus = TestStatus.WARNING;
			}
	    	
	    	log.debug("Mockup run of Testcase 903 - mockup test status [" + testStatus.toString() + "]");
			// Errors while sending are logged and swallowed so one bad snapshot does not stop the
			// rest of a batch.
			try {
	    		log.debug("Mockup run of Testcase 903 - saving battery snapshot.");
	    		DTFInfo dtfInstance = DTFInfo.instance();
	    		TestCaseData tcd = dtfInstance.getTestCaseData("903");
	    		SelfCareNotification notif = dtfInstance.getDefaultNotification("903");
	    		RunStatus runStatus = RunStatus.RUN_OKAY;
	    		
	    		notif.setText("Mockup battery snapshot - " + bs.getChargingDesc() + " - " + bs.getHealthDesc());
	    		notif.setResult(bs.toJsonString(3));
	    		
	    		log.debug("Mockup run of Testcase 903 at end");
	    		
	    		// send mock-up battery analysis to content provider
	    		SelfCareContentProvider.sendResult(context, tcd, notif, testStatus, runStatus);
			} catch (RuntimeException re) {
				log.error("Error occured executing reporting in mockup run of TestCase903");
	    	} 
		} else {
    		log.debug("Mockup run of Testcase 903 did not generate a valid battery snapshot.");
		}
	}
	
	/**
	 * generateMockupBatterySnapshot - creates a mockup battery snapshot
	 * 
	 * @param snapshotTs save a mocked-up historical snapshot with the provided timestamp
	 * @param startLevel - the starting battery percentage level
	 * @param variancePct - percentage of variance in terms of battery level
	 * @return the mocked-up battery snapshot
	 */
	public static BatterySnapshot generateMockupBatterySnapshot(long snapshotTs, double startLevel, int variancePct) {
		Random rn = new Random();
		// The value is in 0..3, and 2 or 3 flips the sign, so each sign has even odds. The same
		// value also picks which health problem is set below.
		int rndPlusMinus = rn.nextInt(4);
		int signVal = 1; // default to positive number
		
		if (rndPlusMinus > 1) {
			// assume a negative value
			signVal = -1;
		}
		
		// rndWeight is in 0..99 and drives presence, health, plug, status, temperature and voltage
		// together, so these values are correlated.
		int rndWeight = rn.nextInt(100);
		BatterySnapshot bs = null;
		
		log.debug("generateMockupBatterySnapshot - at start - snapshot timestamp [" + snapshotTs + "]");

		bs = new BatterySnapshot();
		if (snapshotTs > 0) {
			bs.setLastUpdateTs(snapshotTs);
		} else {
			bs.setLastUpdateTs(System.currentTimeMillis());
		}
		bs.setScale(100);
		bs.setTechnology("Li-ion");
		double btryLevel = generateMockupBatteryLevel(startLevel, variancePct);
		// The cast truncates the level, e.g. 45.9 becomes 45.
		bs.setLevel((int) btryLevel);
		bs.setPresent(rndWeight == 1); // use the 1% probability
		if (rndWeight <= 80) {
			bs.setHealth(BatteryManager.BATTERY_HEALTH_GOOD); // probability is 80%
		} else if (rndWeight > 80 && rndWeight <= 98) {
			// factor  in prob of a health problem
			if (rndPlusMinus == 0 || rndPlusMinus == 1) {
				bs.setHealth(BatteryManager.BATTERY_HEALTH_COLD);
			} else if (rndPlusMinus == 2) {
				bs.setHealth(BatteryManager.BATTERY_HEALTH_OVERHEAT);
			} else {
				bs.setHealth(BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE);
			}
		} else {
			// make a more serious error health problem
			if (rndPlusMinus == 0 || rndPlusMinus == 1) {
				bs.setHealth(BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE);
			} else if (rndPlusMinus == 2) {
				bs.setHealth(BatteryManager.BATTERY_HEALTH_UNKNOWN);
			} else {
				bs.setHealth(BatteryManager.BATTERY_HEALTH_DEAD);
			}
		}
		if (rndWeight <= 55) {
			bs.setPlugged(BatteryManager.BATTERY_PLUGGED_AC);
		} else {
			bs.setHealth(BatteryManager.BATTERY_HEALTH_GOOD);
		}
		// A level of 100 always gives FULL, whatever the weighted status would be.
		if (bs.getLevel() == 100) {
			bs.setStatus(BatteryManager.BATTERY_STATUS_FULL);
		} else if (rndWeight <= 40) {
			bs.setStatus(BatteryManager.BATTERY_STATUS_CHARGING); //40%
		} else if (rndWeight > 40 && rndWeight <= 80) {
			bs.setStatus(BatteryManager.BATTERY_STATUS_DISCHARGING); // 40%
		} else if (rndWeight > 80 && rndWeight <= 98) {
			bs.setStatus(BatteryManager.BATTERY_STATUS_DISCHARGING); //18%
		} else {
			bs.setStatus(BatteryManager.BATTERY_STATUS_UNKNOWN); // 2%
		}
		if (bs.getHealth() == BatteryManager.BATTERY_HEALTH_COLD) {
			bs.setTemperature(-200+(rndWeight/10)*-1);
		} else if (bs.getHealth() == BatteryManager.BATTERY_HEALTH_OVERHEAT) {
			bs.setTemperature(700+(rndWeight/10));
		} else if (rndWeight <= 25) {
			// rndWeight/10 is integer division, an offset of 0..9. For example, rndWeight 20 with
			// a negative sign gives 100 - 2 = 98.
			bs.setTemperature(100+(rndWeight/10)*signVal); // 25%
		} else if (rndWeight > 25 && rndWeight <= 50) {
			bs.setTemperature(500+(rndWeight/10)*signVal); // 25%
		} else {
			bs.setTemperature(350+(rndWeight/10)*signVal); // 50%
		}
		if (bs.getHealth() == BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE) {
			bs.setVoltage(4800+(rndWeight/10));
		} else if (rndWeight <= 10) {
			// For example, rndWeight 5 gives exactly 2000, since 5/10 is 0.
			bs.setVoltage(2000+(rndWeight/10)*signVal); // probability is 10%
		} else if (rndWeight > 10 && rndWeight <= 35) {
			bs.setVoltage(4200+(rndWeight/10)*signVal); // probability is 25%
		} else {
			bs.setVoltage(3700+(rndWeight/10)*signVal); // probability is 60%
		}
		
		bs.checkBatteryProblem();
		
		return bs;
	}
	
	/**
	 * generateMockupBatteryLevel
	 * 
	 * @param startLevel - the starting level percentage (default = 50.00)
	 * @param variancePct percentage of variance in terms of battery level
	 * @return the mocked-up battery level percentage, between 0 and 100
	 */
	public static double generateMockupBatteryLevel(double startLevel, int variancePct) {
		log.debug("generateMockupBatteryLevel - for startLevel [" + startLevel + "] and variancePct [" + variancePct + "]");

		// Start levels outside 0..100 fall back to 50.
		if (startLevel < 0 || startLevel > 100) {
			startLevel = 50;
		}
		
		double levelPct;
		double level;
		
		// get the variance factored into the battery level to mock
		double variance;
		// A variance outside 1..50 percent falls back to 25%.
		if (variancePct < 1 || variancePct > 50) {
			variance = 25 * 0.01; // default
		} else {
			variance = variancePct / 100.0;
		}

		Random rnd = new Random();
		// 2 or 3 out of 0..3 negate, giving even odds of the level moving up or down.
		int plusMinus = rnd.nextInt(4);
		double rndLvl = rnd.nextDouble();
		
		if (plusMinus > 1) {
			// assume a negative value
			rndLvl = rndLvl * -1;
		}
		
		// For example, start 50, variancePct 20 and rndLvl -0.5 give 50 * 0.2 * -0.5 = -5, so the
		// level is 45.
		level = startLevel * variance * rndLvl;	
		levelPct = startLevel + level;
		// The result is clamped to 0..100. For example, start 100 with 50% variance can reach 150,
		// which is cut to 100.
		if (levelPct < 0) {
			levelPct = 0;
		}
		if (levelPct > 100) {
			levelPct = 100;
		}
		
		log.debug("generateMockupBatteryLevel - mocked-up battery level pct [" + levelPct + "]");
		
		return levelPct;
	}
}
