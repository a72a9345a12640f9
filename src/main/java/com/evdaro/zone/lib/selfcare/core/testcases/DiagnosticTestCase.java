/*
 * Base class for diagnostic test cases. execute resets the result to RUNNING and calls the
 * subclass's runTest with this object as its listener. Every result a subclass reports therefore
 * goes through updateTestResult, which stores it and forwards it to the attached UI listener, if
 * any. mKey records the listener that owns the case: onPause detaches the forwarding listener only
 * for that owner, and onDestroy forgets the owner.
 */
package com.evdaro.zone.lib.selfcare.core.testcases;

import android.content.Context;

import com.evdaro.zone.lib.guardian.diagnostic.DiagnosticListener;
import com.evdaro.zone.lib.guardian.diagnostic.RunStatus;
import com.evdaro.zone.lib.guardian.diagnostic.TestResult;
import com.evdaro.zone.lib.guardian.diagnostic.TestStatus;

public abstract class DiagnosticTestCase implements DiagnosticListener {
	public static final int RETRY_ATTEMPTS_DEFAULT = 1;
	public static final String DEFAULT_CASE_ID = "000";

	private DiagnosticListener mListener;
	private DiagnosticListener mKey;
	private TestResult mResult;
	private String mCaseId;
	private boolean mIsEnabled;
	private boolean mIsOnDemandOnly;
	private int mRetryAttempts;
	protected String mParam;

	public DiagnosticTestCase() {
		mListener = null;
		mKey = null;
		mResult = new TestResult(TestStatus.NOT_RUN, RunStatus.NOT_RUN, null);
		mCaseId = DEFAULT_CASE_ID;
		mIsEnabled = true;
		mIsOnDemandOnly = false;
		mRetryAttempts = RETRY_ATTEMPTS_DEFAULT;
		mParam = null;
	}

	/**
	 * The listener argument is stored only after runTest returns, so results reported
	 * synchronously during runTest are kept in mResult but not forwarded to it; the return value
	 * is whatever mResult holds at that point.
	 */
	final public TestResult execute(final Context context, DiagnosticListener listener) {
		mResult = new TestResult(TestStatus.NOT_RUN, RunStatus.RUNNING, null);

		runTest(context, this);

		mListener = listener;
		mKey = listener;
		return mResult;
	}

	public TestResult getTestResult() {
		return mResult;
	}

	public void setCaseId(String caseId) {
		// A null id falls back to "000", the id that TestCase000 handles by reporting itself
		// disabled.
		if (caseId != null) {
			mCaseId = caseId;
		} else {
			mCaseId = DEFAULT_CASE_ID;
		}
	}

	public String getCaseId() {
		return mCaseId;
	}

	public void setEnabled(boolean isEnabled) {
		mIsEnabled = isEnabled;
	}

	public boolean isEnabled() {
		return mIsEnabled;
	}

	public boolean isOnDemandOnly() {
		return mIsOnDemandOnly;
	}

	public void setOnDemandOnly(boolean isOnDemandOnly) {
		mIsOnDemandOnly = isOnDemandOnly;
	}

	public void setParam(String param) {
		mParam = param;
	}

	public String getParam() {
		return mParam;
	}

	public void onResume(DiagnosticListener listener) {
		mListener = listener;
		mKey = listener;
		mListener.updateTestResult(mResult); // initialize UI with last, or not
												// run result
	}

	public void onPause(DiagnosticListener listener) {
		// Compared by identity, so a stale listener pausing after another has resumed does not
		// detach the new one.
		if (listener == mKey)
			mListener = null;
	}

	public void onDestroy(DiagnosticListener listener) {
		if (listener == mKey)
			mKey = null;
	}

	protected boolean matchesKey(DiagnosticListener listener) {
		return listener == mKey;
	}

	protected DiagnosticListener getKey() {
		return mKey;
	}

	public DiagnosticListener getListener() {
		return mListener;
	}

	public int getRetryAttempts() {
		return mRetryAttempts;
	}

	public void setRetryAttempts(int retryAttempts) {
		mRetryAttempts = retryAttempts;
	}

	@Override
	public void updateTestResult(TestResult result) {
		mResult = result;
		if (mListener != null) {
			mListener.updateTestResult(result);
		}
	}

	protected abstract void runTest(Context context, DiagnosticListener listener);
}
