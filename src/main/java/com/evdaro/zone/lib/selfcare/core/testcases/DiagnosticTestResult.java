/*
 * Test result that copies the case id and the notification's type, expiration, text, result and
 * status at construction, so they can be logged through toString alongside the test and run
 * status.
 */
package com.evdaro.zone.lib.selfcare.core.testcases;

import com.evdaro.zone.lib.guardian.diagnostic.RunStatus;
import com.evdaro.zone.lib.guardian.diagnostic.TestResult;
import com.evdaro.zone.lib.guardian.diagnostic.TestStatus;
import com.evdaro.zone.lib.selfcare.core.SelfCareNotification;

/**
 * Subclass of TestResult that also carries the test case and notification
 * data of a result.
 */
public class DiagnosticTestResult extends TestResult {
	private String mCase_id;
	private String mType;
	private long mExpiration;
	private String mDescription;

	private TestStatus mTestStatus;
	private RunStatus mRunStatus;
	private String mResult;
	private String mStatus;

	/**
	 * Both data arguments are dereferenced, so neither may be null; the parent receives a null
	 * third argument, and only the fields copied here carry the case and notification data.
	 */
	public DiagnosticTestResult(TestStatus testStatus, RunStatus runStatus,
			TestCaseData testCaseData, SelfCareNotification notificationData) {
		super(testStatus, runStatus, null);
		mCase_id = testCaseData.getCaseId();
		mType = notificationData.getType();
		mExpiration = notificationData.getExpiration();
		mDescription = notificationData.getText();
		mTestStatus = testStatus;
		mRunStatus = runStatus;
		mResult = notificationData.getResult();
		mStatus = notificationData.getStatus();
	}

	@Override
	public String toString() {
		StringBuilder result = new StringBuilder();
		result.append("TestResult(runStatus:");
		result.append(mRunStatus);
		result.append(", testStatus:");
		result.append(mTestStatus);
		result.append(", case_id:");
		result.append(mCase_id);
		result.append(", description:");
		result.append(mDescription);
		result.append(", type:");
		result.append(mType);
		result.append(", expiration:");
		result.append(mExpiration);
		result.append(")");
		return result.toString();
	}
}
