/*
 * Reports whether the device has a Bluetooth adapter and whether it is switched on, and keeps that
 * report current. runTest registers a receiver for adapter state changes on the application
 * context, at most once per test, then computes a first result. Each broadcast posts
 * updateBluetoothTest to mUIHandler, so later results are built and delivered on that handler's
 * thread. onDestroy unregisters the receiver for the owning listener.
 */
package com.evdaro.zone.lib.guardian.diagnostic;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

import com.evdaro.zone.lib.guardian.R;

public class BluetoothDiagnostic extends DiagnosticTest {
    public static final String TEMPLATE_TYPE = "bluetooth";

    /**
     * Bound to the looper of the thread that constructs this test; broadcast-driven updates run
     * there.
     */
    private Handler mUIHandler = new Handler();
    private Context mContext = null;
    private DiagnosticListener mListener = null;
    private BluetoothAdapter mAdapter = null;
    private BroadcastReceiver mReceiver = null;

    @Override
    protected void runTest(Context context, DiagnosticListener listener) {
        mContext = context.getApplicationContext();
        mListener = listener;

        // The guard keeps repeated runs from registering a second receiver.
        if (mReceiver == null) {
            mReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    mUIHandler.post(new Runnable() {
                        public void run() {
                            updateBluetoothTest();
                        }
                    });
                }
            };

            IntentFilter filter = new IntentFilter();
            filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            mContext.registerReceiver(mReceiver, filter);
        }

        updateBluetoothTest();
    }

    @Override
    public void onDestroy(DiagnosticListener listener) {
        // Checked before calling super, because super clears the key that matchesKey compares
        // against.
        if (matchesKey(listener)) {
            if (mReceiver != null) {
                mContext.unregisterReceiver(mReceiver);
                mReceiver = null;
            }
        }

        super.onDestroy(listener);
    }

    private void updateBluetoothTest() {
        TestStatus testStatus = TestStatus.NOT_RUN;
        RunStatus runStatus = RunStatus.RUNNING;
        String text = null;

        try {
            mAdapter = BluetoothAdapter.getDefaultAdapter();
            if (mAdapter != null) {
                testStatus = TestStatus.PASS;
                runStatus = RunStatus.RUN_OKAY;
                if (mAdapter.isEnabled()) {
                    text =  mContext.getString(R.string.bluetooth_turned_on);
                } else {
                    text = mContext.getString(R.string.bluetooth_turned_off);
                }
            } else {
                // A missing adapter is not a failure: NOT_RUN with RUN_OKAY makes the page item
                // show the text without a pass or fail icon.
                text = mContext.getString(R.string.bluetooth_not_available);
                testStatus = TestStatus.NOT_RUN;
                runStatus = RunStatus.RUN_OKAY;
            }
        } catch (Exception e) {
            // Any exception from the adapter lookup marks the test as failed with a run error.
            testStatus = TestStatus.FAIL;
            runStatus = RunStatus.RUN_ERROR;
            text = mContext.getString(R.string.bluetooth_error);
        }

        mListener.updateTestResult(new TestResult(testStatus, runStatus, text));
    }
}
