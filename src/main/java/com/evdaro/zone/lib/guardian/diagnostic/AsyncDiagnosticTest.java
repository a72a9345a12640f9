/*
 * Runs a diagnostic's work on an AsyncTask worker thread. runTest reports a RUNNING result at
 * once, calls the prepareTest hook on the calling thread, then starts Task. Task's worker calls
 * runTestInBackground with a listener that turns each result into a progress update, which
 * onProgressUpdate hands to the stored listener on the UI thread. onDestroy cancels the task only
 * for the owning listener.
 */
package com.evdaro.zone.lib.guardian.diagnostic;

import android.content.Context;
import android.os.AsyncTask;

public abstract class AsyncDiagnosticTest extends DiagnosticTest {
    private Task mTask = null;
    private DiagnosticListener mListener = null;

    public void prepareTest(Context context, DiagnosticListener listener) {}

    @Override
    protected final void runTest(Context context, DiagnosticListener listener) {
        // When reached through execute, listener is this test itself, so progress lands in the
        // cached result and goes on to any attached owner.
        mListener = listener;
        listener.updateTestResult(
            new TestResult(TestStatus.NOT_RUN, RunStatus.RUNNING, null)
        );
        prepareTest(context, mListener);
        mTask = new Task();
        mTask.execute(context);
    }

    @Override
    public void onDestroy(DiagnosticListener listener) {
        if (matchesKey(listener)) {
            if (mTask != null) {
                mTask.cancel(true);
            }
        }
    }

    protected abstract void runTestInBackground(Context context, DiagnosticListener listener);

    private class Task extends AsyncTask<Context, TestResult, TestResult> {
        @Override
        protected TestResult doInBackground(Context... context) {
            runTestInBackground(context[0], new DiagnosticListener() {
                @Override
                public void updateTestResult(TestResult result) {
                    publishProgress(result);
                }
            });

            return null;
        }

        @Override
        protected void onProgressUpdate(TestResult... result) {
            mListener.updateTestResult(result[0]);
        }
    }
}
