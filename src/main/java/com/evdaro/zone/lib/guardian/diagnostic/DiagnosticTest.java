/*
 * Base class that runs a diagnostic, caches its latest result and relays results to one listener.
 * execute passes this object to runTest as the listener, so results reported synchronously land in
 * mResult and are returned to the caller. mKey identifies the owning listener: onPause detaches it
 * but keeps the key, onResume reattaches it and replays the cached result, and onDestroy clears
 * the key.
 */
package com.evdaro.zone.lib.guardian.diagnostic;

import android.content.Context;

public abstract class DiagnosticTest implements DiagnosticListener {
    private DiagnosticListener mListener = null;
    private DiagnosticListener mKey = null;

    private TestResult mResult = new TestResult(TestStatus.NOT_RUN, RunStatus.NOT_RUN, null);
    protected abstract void runTest(Context context, DiagnosticListener listener);

    public final TestResult execute(Context context, DiagnosticListener listener) {
        mResult = new TestResult(TestStatus.NOT_RUN, RunStatus.RUNNING, null);
        // Runs before mListener is set, so the new owner receives synchronous results through the
        // return value instead of a callback.
        runTest(context, this);
        mListener = listener;
        mKey = listener;

        return mResult;
    }

    public TestResult getTestResult() {
        return mResult;
    }

    /*
     * Lifecycle methods
     */
    public void onResume(DiagnosticListener listener) {
        mListener = listener;
        mKey = listener;
        mListener.updateTestResult(mResult);
    }

    public void onPause(DiagnosticListener listener) {
        if (listener == mKey) {
            mListener = null;
        }
    }

    public void onDestroy(DiagnosticListener listener) {
        if (listener == mKey) {
            mKey = null;
        }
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

    /*
     * Implementation of DiagnosticListener
     */
    public void updateTestResult(TestResult result) {
        mResult = result;
        if (mListener != null) {
            mListener.updateTestResult(result);
        }
    }
}
