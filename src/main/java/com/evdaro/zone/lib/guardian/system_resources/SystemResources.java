/*
 * Runs SystemResourceData sampling on a background AsyncTask and keeps polling while at least one
 * listener is registered. refresh starts a task only when none is running and no delayed refresh
 * is pending. onPostExecute stores the result, notifies the listeners, and posts the next refresh
 * after the poll interval from Prefs. Each request carries the previous snapshot's CPU sample so
 * the next CPU reading can build on it. The shared fields are read and written by refresh, the
 * Handler callback and onPostExecute without any locking.
 */
package com.evdaro.zone.lib.guardian.system_resources;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import com.evdaro.zone.lib.guardian.Prefs;

import java.util.ArrayList;

import org.apache.log4j.Logger;

public class SystemResources {

    private static SystemResources sInstance = null;

    private ArrayList<SystemResourceListener> mListeners = new ArrayList<SystemResourceListener>();
    private Handler mHandler = new Handler();
    private SystemResourceData mLastData = null;
    private ProcTask mCurrentTask = null;
    private boolean mRefreshScheduled = false;
    private Context mApplicationContext;

    private SystemResources(Context context) {
    	// Keeping the application context stops the singleton from holding a shorter-lived
    	// context.
    	this.mApplicationContext = context.getApplicationContext();
    }

    /**
     * Returns null until instance(Context) has been called once.
     */
    public static SystemResources instance() {
        return SystemResources.sInstance;
    }

    public static SystemResources instance(Context context) {
        if (SystemResources.sInstance == null)
            SystemResources.sInstance = new SystemResources(context);
        return SystemResources.sInstance;
    }

    public SystemResourceData getMostRecentData() {
        return this.mLastData;
    }

    public void invalidate() {
        this.mLastData = null;
    }

    /**
     * A forced refresh clears mCurrentTask before cancelling, so the old task fails the identity
     * check in onPostExecute, and any pending delayed refresh is dropped.
     */
    public void refresh(boolean force) {
        if (force) {
            if (this.mCurrentTask != null) {
                ProcTask task = this.mCurrentTask;
                this.mCurrentTask = null;
                task.cancel(true);
            }
            this.mHandler.removeCallbacksAndMessages(null);
            this.mRefreshScheduled = false;
        }
        // With no listeners, nothing starts, which is how polling stops.
        if ((this.mRefreshScheduled == false) &&
            (this.mCurrentTask == null) &&
                (this.mListeners.size() > 0)) {
            this.mCurrentTask = new ProcTask();
            CpuSample lastSample = null;
            if (this.mLastData != null) {
                lastSample = this.mLastData.getCpuUtilization().getLastSample();
            }
            this.mCurrentTask.execute(new Request(System.currentTimeMillis(), lastSample));
        }
    }

    public void addListener(SystemResourceListener target) {
        // The first listener triggers a refresh. Removing before adding prevents duplicates and
        // moves an existing listener to the end.
        boolean signalUpdate = this.mListeners.size() == 0;
        this.mListeners.remove(target);
        this.mListeners.add(target);
        if (signalUpdate) {
            this.refresh(false);
        }
    }

    public void removeListener(SystemResourceListener target) {
        this.mListeners.remove(target);
    }

    private class Request {
        long requestTime;
        CpuSample lastSample;
        public Request(long rt, CpuSample lastSample) {
            this.requestTime = rt;
            this.lastSample = lastSample;
        }
    }

    private class ProcTask extends AsyncTask<Request, Void, SystemResourceData> {
        private Logger log = Logger.getLogger(ProcTask.class);

        @Override
        protected SystemResourceData  doInBackground(Request... args) {
        	SystemResourceData result = null;
            try {
                Request r = args[0];
                result = SystemResourceData.acquire(mApplicationContext, r.requestTime, r.lastSample);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        protected void onProgressUpdate(Void... progress) {
        	/* Nothing to do */
        }
        
        @Override
        protected void onPostExecute(SystemResourceData result) {
            // Results from a task that has been replaced are discarded. The result is null when
            // acquire threw, and that null is stored and passed to the listeners.
            if (this == SystemResources.this.mCurrentTask) {
                SystemResources.this.mCurrentTask = null;
                SystemResources.this.mLastData = result;
                if (SystemResources.this.mListeners.size() > 0) {
                    // Iterating over a copy lets a listener add or remove listeners during its
                    // callback.
                    for (SystemResourceListener listener : new ArrayList<SystemResourceListener>(SystemResources.this.mListeners)) {
                        try {
                            listener.onNewSystemResourceData(result);
                        } catch (Throwable t) {
                            this.log.error("Error on System Resource Update", t);
                        }
                    }
                    SystemResources.this.scheduleUpdate();
                }
            }
        }
    }

    private void scheduleUpdate() {
    	Prefs prefs = new Prefs(this.mApplicationContext);

        // The flag makes refresh(false) do nothing until the posted runnable clears it.
        this.mRefreshScheduled = true;
        this.mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                SystemResources.this.mRefreshScheduled = false;
                SystemResources.this.refresh(false);
            }
        }, prefs.getSystemResourcePollInterval());
    }
}
