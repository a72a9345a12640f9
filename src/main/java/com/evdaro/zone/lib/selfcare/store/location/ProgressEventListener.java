/*
 * Shows and hides a modal loading ProgressDialog in answer to ProgressEvents of type START,
 * COMPLETE and CANCEL. receiveEvent picks the show or hide runnable and posts it to the UI thread,
 * but only while the activity is the top activity of a running task. A CANCEL event's message is
 * stored and shown as a toast after the dialog is dismissed. mDialog being non-null stops a second
 * START from opening another dialog.
 */
package com.evdaro.zone.lib.selfcare.store.location;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

import com.evdaro.zone.lib.core.events.Event;
import com.evdaro.zone.lib.core.events.EventListener;
import com.evdaro.zone.lib.core.events.ProgressEvent;

import java.util.List;

public class ProgressEventListener implements EventListener {

    private ProgressDialog mDialog;
    private Activity mActivity;
    private boolean mActive = true;
    private String mErrorMessage = null;

    /**
     * In order to prevent a locked activity error, use runOnUiThread to make
     * progress dialog calls.
     */
    protected Runnable showDialogRunnable = new Runnable() {

        @Override
        public void run() {
            if (isActivityActive()) {
                // The dialog is kept so that shouldShow can ignore further START events while it
                // exists.
                mDialog =  ProgressDialog.show(getActivity(), "Loading", "Please wait.");
            }
        }

    };

    protected Runnable hideDialogRunnable = new Runnable() {

        @Override
        public void run() {
            if (mDialog != null) {
                mDialog.dismiss();
            }
            // Reset so that the next START can show a new dialog.
            mDialog = null;
            
            // after dismissing the dialog, if we have an error message, print it to
            // the screen.
            if (mErrorMessage != null && mErrorMessage.length() > 0) {
                Toast.makeText(getActivity(), mErrorMessage, Toast.LENGTH_LONG).show();
                // Cleared so that the same message is shown only once.
                mErrorMessage = null;
            }
        }

    };

    public ProgressEventListener(Activity activity) {
        mActivity = activity;
    }

    public boolean isActive() {
        return mActive;
    }

    public void setActive(boolean active) {
        mActive = active;
    }

    @Override
    public void receiveEvent(Event evt) {
        // is the event for us AND does it affect our dialog?
        if (!evt.getClass().equals(ProgressEvent.class)) {
            // Only events whose class is exactly ProgressEvent are accepted; any other class
            // throws.
            throw new IllegalArgumentException();
        }

        Runnable runnable = null;
        if (shouldShow(evt)) {
            runnable = showDialogRunnable;
        } else if (shouldDismiss(evt)) {
            // was the dismissal caused by canceling?  if so,
            // load error message passed in (can be null!)
            if (isCancelled(evt)) {
                // The message may be null, and then the hide step shows no toast.
                mErrorMessage = ((ProgressEvent) evt).getMessage();
            }
            runnable = hideDialogRunnable;
        }

        // When the activity is not on top, the event is dropped: a START while in the background
        // shows no dialog, and a COMPLETE leaves any dialog open.
        if (runnable != null && isActivityActive()) {
            getActivity().runOnUiThread(runnable);
        }
        
        
    }

    protected boolean shouldDismiss(Event evt) {
        return evt.getType().equals("com.evdaro.zone.lib.core.events.ProgressEvent.COMPLETE")
                || evt.getType().equals("com.evdaro.zone.lib.core.events.ProgressEvent.CANCEL");
    }

    protected boolean shouldShow(Event evt) {
        // A START that arrives while a dialog exists selects no runnable.
        return evt.getType().equals("com.evdaro.zone.lib.core.events.ProgressEvent.START") && mDialog == null;
    }
    
    protected boolean isCancelled(Event evt) {
        return evt.getType().equals("com.evdaro.zone.lib.core.events.ProgressEvent.CANCEL");
    }

    protected Activity getActivity() {
        return mActivity;
    }

    /**
     * True only if some running task has this activity's component as its top activity. The match
     * is by component name, so another instance of the same activity class also counts.
     */
    protected boolean isActivityActive() {
        boolean returnValue = false;
        if (mActivity != null) {
            ActivityManager am = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
            List<RunningTaskInfo> services = am.getRunningTasks(Integer.MAX_VALUE);
            for (RunningTaskInfo service : services) {
                if (service.topActivity.equals(getActivity().getComponentName())) {
                    returnValue = true;
                    break;
                }
            }
        }
        return returnValue;
    }
    
    /**
     * Unlike receiveEvent, this posts the hide step without checking that the activity is on top.
     * It also shows any pending error message.
     */
    public void dismiss() {
        if (getActivity() != null) {
            // TODO - there might be a synchronization issue here with the showDialog runnable.  Needs
            // to be tested more.
            getActivity().runOnUiThread(hideDialogRunnable);
        }
    }
    
    /**
     * False when no dialog exists or the stored one has been dismissed.
     */
    public boolean isShowing() {
        return (mDialog != null && mDialog.isShowing());
    }

}
