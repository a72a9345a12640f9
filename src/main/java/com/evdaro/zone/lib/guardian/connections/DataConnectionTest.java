/*
 * Guides the user through a connection test for one network type and turns the outcome into a
 * Status for a ConnectionListener. startTest picks a runner for the type. Each runner checks
 * airplane mode, the 3G runner also checks for a voice call, and then it looks at the active
 * network. If that network already matches, runTest starts a DataConnectionTask. Otherwise the
 * runner saves a STATE_* value in mState and opens a ConfirmationDialog, and onOk uses mState to
 * choose the follow-up. That follow-up either opens system settings and ends the test as idle, or
 * starts a NetworkTestTask. The NetworkTestTask toggles Wi-Fi or airplane mode, polls for the
 * network and hands off to deferRunTest. When the data task completes, onTaskComplete calls
 * finishedTest, which notifies the listener and drops both tasks.
 */
package com.evdaro.zone.lib.guardian.connections;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.evdaro.psdg.android.commons.Util;
import com.evdaro.zone.lib.guardian.R;

import org.apache.log4j.Logger;

public class DataConnectionTest implements ConfirmationDialog.Callback, DataConnectionTask.Listener {
	private Logger log = Logger.getLogger(DataConnectionTest.class);

	public enum Status {
        STATUS_IDLE(0),
        STATUS_RUNNING(1),
        STATUS_SUCCESS(2),
        STATUS_FAILURE(3),
        STATUS_USER_CANCEL(4),
        STATUS_FAILURE_ONVOICECALL(5),
        STATUS_FAILURE_AIRPLANEMODE(6),
        STATUS_FAILURE_INACTIVEDEVICE(7),
        STATUS_FAILURE_WIFION(8),
        STATUS_FAILURE_UNSUPPORTED_TYPE(9);

        private int mStatus;

        private Status(int status) {
            mStatus = status;
        }

        /**
         * The int code of this status, as it is sent in test case parameters.
         */
        public int getStatus() {
            return mStatus;
        }

        public void setStatus(int status) {
            mStatus = status;
        }
    }

	public interface ConnectionListener {
		public abstract void onStatusChange(Status status);
	}

	/**
	 * This is the number of one-second polls that NetworkTestTask makes, so the wait lasts at most
	 * about 15 seconds.
	 */
	private static final int WAIT_FOR_NETWORK         = 15;
	
	/**
	 * These values are saved in mState just before a dialog opens. onOk uses them to pick the
	 * action, and NetworkTestTask reads them to decide whether to toggle Wi-Fi or airplane mode.
	 */
	private static final int STATE_CHECK_VOICE        = 0;
	private static final int STATE_DISABLE_AIRPLANE   = 1;
	private static final int STATE_RUN                = 2;
	private static final int STATE_ENABLE_3G          = 3;
	private static final int STATE_DISABLE_4G_WIMAX   = 4;
	private static final int STATE_ENABLE_4G_WIMAX    = 5;
	private static final int STATE_ENABLE_WIFI        = 6;
	private static final int STATE_DISABLE_WIFI       = 7;
	private static final int STATE_CONNECT_WIFI       = 8;
	private static final int STATE_DISABLE_4G_LTE     = 9;
	private static final int STATE_ENABLE_4G_LTE      = 10;

	// The current context
	private Context mContext;

	// Variable to store the connection that we are testing
	private ConnectionType mTestConnectionType = ConnectionType.NONE;

	// The current status of the test
	private Status mStatus = Status.STATUS_IDLE;

	// Current execution is running
	private boolean mTestIsInProgress;

	// Task waiting for the network to come up
	private NetworkTestTask mNetworkTestTask;

	// Data connection test object
	private DataConnectionTask mDataConnectionTest;

	// The current state being executed
	private int mState;

	// Connectivity object
	private Connectivity mConnectivity;

	// The connectivity manager instance.
	private ConnectivityManager mConnectivityManager;

	// The completion listener
	private ConnectionListener mListener;
	private WifiManager mWifiManager;

	private Handler mUIHandler;

	public DataConnectionTest(Context context) {
		mContext = context;
		// The Handler binds to the constructing thread's Looper. deferRunTest uses it to schedule
		// its one-second retries on that thread.
		mUIHandler = new Handler();
		mConnectivity = Connectivity.instance(context);
		mConnectivityManager = (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	public Status getStatus() {
	    return mStatus;
	}

	/**
	 * The STATE_* value of the step the test is at.
	 */
	public int getState() {
	    return mState;
	}

	/**
	 * deferRunTest checks mContext for null, so a null context here delays the post-wait step
	 * until a context is set again or the retries run out.
	 */
	public void setContext(Context context) {
		mContext = context;
	}
	
	public boolean isTestIsInProgress() {
		return mTestIsInProgress;
	}

	public void setListener(ConnectionListener listener) {
		mListener = listener;
	}

	public void removeListener() {
		mListener = null;
	}

    /**
     * A second call while a test is in progress only shows a toast. A type with no runner, such as
     * the initial NONE, ends at once with STATUS_FAILURE_UNSUPPORTED_TYPE.
     */
    public void startTest(ConnectionType type) {
        if (mTestIsInProgress) {
            Toast.makeText(mContext, R.string.test_connection_progress, Toast.LENGTH_SHORT).show();
            return;
        }

        mTestConnectionType = type;
        // The flag is set before the runner starts. It stays true while any dialog is waiting and
        // is cleared only by finishedTest or deferRunTest.
        mTestIsInProgress = true;
        mStatus = Status.STATUS_RUNNING;

        switch (mTestConnectionType) {
            case NETWORK_3G:
                run3GTest();
                break;
            case NETWORK_4G_WIMAX:
                run4GWiMaxTest();
                break;
            case NETWORK_4G_LTE:
                run4GLTETest();
                break;
            case NETWORK_WIFI:
                runWifiTest();
                break;
            default:
                finishedTest(Status.STATUS_FAILURE_UNSUPPORTED_TYPE);
                break;
        }
    }

    /**
     * The prompt helpers each save the state for onOk before the dialog opens. OK on either mobile
     * prompt opens that network's settings.
     */
    private void promptDisable4GLTE(String title) {
        mState = STATE_DISABLE_4G_LTE;

        ConfirmationDialog.open(mContext, this,
                title,
                mContext.getString(R.string.settings_disable_desc, ConnectionType.NETWORK_4G_LTE.toString(mContext)),
                mContext.getString(R.string.dialog_settings_ok, ConnectionType.NETWORK_4G_LTE.toString(mContext)),
                mContext.getString(R.string.button_cancel));
    }

    private void promptDisable4GWiMax(String title) {
        mState = STATE_DISABLE_4G_WIMAX;

        ConfirmationDialog.open(mContext, this,
                title,
                mContext.getString(R.string.settings_disable_desc, ConnectionType.NETWORK_4G_WIMAX.toString(mContext)),
                mContext.getString(R.string.dialog_settings_ok, ConnectionType.NETWORK_4G_WIMAX.toString(mContext)),
                mContext.getString(R.string.button_cancel));
    }

    private void promptDisableWifi(String title) {
        mState = STATE_DISABLE_WIFI;

        // OK on this prompt does not open settings. It leads to NetworkTestTask turning Wi-Fi off
        // and then waiting for the tested network.
        ConfirmationDialog.open(mContext, this,
                title,
                mContext.getString(R.string.connection_disable_desc, ConnectionType.NETWORK_WIFI.toString(mContext), mTestConnectionType.toString(mContext)),
                mContext.getString(R.string.dialog_disable_ok, ConnectionType.NETWORK_WIFI.toString(mContext)),
                mContext.getString(R.string.button_cancel));
    }

	public void run3GTest() {
		try {
			// When a check fails, it has already opened its own dialog and returns false. The
			// runner then stops, and the test stays in progress until that dialog is answered.
			if (checkAirplaneMode()) {
			    // With a call active, the voice dialog is open and pressing OK there reports
			    // STATUS_FAILURE_ONVOICECALL.
			    if (checkVoiceCall()) {
			        logState(ConnectionType.NETWORK_3G);

	                String title = mContext.getString(R.string.connection_title, mTestConnectionType.toString(mContext));

	                ConnectionType active = mConnectivity.getActiveNetworkType();
	                log.info("Current network connection: " + active.toString(mContext));
	                // Example: when testing 3G while WiMAX is the active network, the WiMAX
	                // disable prompt opens, and OK there opens the WiMAX settings and ends the
	                // test with STATUS_IDLE.
	                switch (active) {
	                    case NETWORK_3G:
	                        runTest();
	                        break;
	                    case NETWORK_4G_WIMAX:
	                        promptDisable4GWiMax(title);
	                        break;
	                    case NETWORK_4G_LTE:
	                        promptDisable4GLTE(title);
	                        break;
	                    case NETWORK_WIFI:
	                        promptDisableWifi(title);
	                        break;
	                    // This covers any other active type, including the case where no network
	                    // is active, and it offers to open the settings for the tested type.
	                    default:
	                        mState = STATE_ENABLE_3G;

	                        ConfirmationDialog.open(mContext, this,
	                                title,
	                                mContext.getString(R.string.settings_enable_desc, mTestConnectionType.toString(mContext)),
	                                mContext.getString(R.string.dialog_settings_ok, mTestConnectionType.toString(mContext)),
	                                mContext.getString(R.string.button_cancel));
	                        break;
	                }
			    }
			}
			
		} catch (Exception e) {
		    // Any exception ends the test as a plain failure, which also cancels any running
		    // tasks.
		    log.error("Unexpected exception", e);
            finishedTest(Status.STATUS_FAILURE);
		}
	}

	/**
	 * Unlike the 3G path, this one has no voice-call check. An active WiMAX network falls into the
	 * default branch and leads to the enable prompt for LTE.
	 */
	public void run4GLTETest() {
		try {
			if (checkAirplaneMode()) {
			    logState(ConnectionType.NETWORK_4G_LTE);

				String title = mContext.getString(R.string.connection_title, mTestConnectionType.toString(mContext));

				ConnectionType active = mConnectivity.getActiveNetworkType();
				log.info("Current network connection: " + active.toString(mContext));
				switch (active) {
					case NETWORK_4G_LTE:
						runTest();
						break;
					case NETWORK_WIFI:
	                    promptDisableWifi(title);
						break;
					default:
						mState = STATE_ENABLE_4G_LTE;

						ConfirmationDialog.open(mContext, this,
								title,
								mContext.getString(R.string.settings_enable_desc, mTestConnectionType.toString(mContext)),
								mContext.getString(R.string.dialog_settings_ok, mTestConnectionType.toString(mContext)),
								mContext.getString(R.string.button_cancel));
						break;
				}
			}
		} catch (Exception e) {
		    log.error("Unexpected exception", e);
            finishedTest(Status.STATUS_FAILURE);
		}
	}

	/**
	 * This mirrors the LTE runner. An active LTE or 3G network leads to the enable prompt for
	 * WiMAX.
	 */
	public void run4GWiMaxTest() {
		try {
			if (checkAirplaneMode()) {
			    logState(ConnectionType.NETWORK_4G_WIMAX);

				String title = mContext.getString(R.string.connection_title, mTestConnectionType.toString(mContext));

				ConnectionType active = mConnectivity.getActiveNetworkType();
				log.info("Current network connection: " + active.toString(mContext));
				switch (active) {
					case NETWORK_4G_WIMAX:
						runTest();
						break;
					case NETWORK_WIFI:
	                    promptDisableWifi(title);
						break;
					default:
						mState = STATE_ENABLE_4G_WIMAX;

						ConfirmationDialog.open(mContext, this,
								title,
								mContext.getString(R.string.settings_enable_desc, mTestConnectionType.toString(mContext)),
								mContext.getString(R.string.dialog_settings_ok, mTestConnectionType.toString(mContext)),
								mContext.getString(R.string.button_cancel));
						break;
				}
			}
		} catch (Exception e) {
		    log.error("Unexpected exception", e);
            finishedTest(Status.STATUS_FAILURE);
		}
	}

	public void runWifiTest() {
		String mode;

		try {
			if (checkAirplaneMode()) {
				// The manager is fetched again from the current context, which may have been
				// replaced through setContext. logState then uses it.
				mConnectivityManager = (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
                logState(ConnectionType.NETWORK_WIFI);

				String title = mContext.getString(R.string.connection_title, mTestConnectionType.toString(mContext));

				ConnectionType active = mConnectivity.getActiveNetworkType();
                log.info("Current network connection: " + active.toString(mContext));
				switch (active) {
	    			case NETWORK_WIFI:
	    				runTest();
	    				break;
	    			default:
	    				mode = mTestConnectionType.toString(mContext);

	    				// The WifiManager is fetched once and then reused for later Wi-Fi tests.
	    				if (mWifiManager == null) {
	    					mWifiManager = (WifiManager)mContext.getSystemService(Context.WIFI_SERVICE);
	    				}

	    				// If Wi-Fi is on but is not the active network, the user is sent to
	    				// settings to connect. If Wi-Fi is off, OK leads NetworkTestTask to switch
	    				// it on and wait.
	    				if (mWifiManager.isWifiEnabled()) {
	    					mState = STATE_CONNECT_WIFI;

                            ConfirmationDialog.open(mContext, this,
                                    title,
                                    mContext.getString(R.string.settings_connect_desc, mode),
                                    mContext.getString(R.string.dialog_settings_ok, mode),
                                    mContext.getString(R.string.button_cancel));
	    				} else {
	    					mState = STATE_ENABLE_WIFI;

                            ConfirmationDialog.open(mContext, this,
                                    title,
                                    mContext.getString(R.string.connection_enable_desc, mode, mode),
                                    mContext.getString(R.string.dialog_enable_ok, mode),
                                    mContext.getString(R.string.button_cancel));
	    				}
	    				break;
	    		}
			}
		} catch (Exception e) {
		    log.error("Unexpected exception", e);
            finishedTest(Status.STATUS_FAILURE);
		}
	}

	/**
	 * Returns true when airplane mode is off. Otherwise it saves STATE_DISABLE_AIRPLANE and opens
	 * a dialog, and OK there makes NetworkTestTask turn airplane mode off.
	 */
	private boolean checkAirplaneMode() {
		boolean result = true;

        if (mConnectivity.isAirplaneMode()) {
            mState = STATE_DISABLE_AIRPLANE;
            String airplaneMode = mContext.getString(R.string.airplane_mode);

            ConfirmationDialog.open(mContext, this,
                    mContext.getString(R.string.connection_title, mTestConnectionType.toString(mContext)),
                    mContext.getString(R.string.disable_airplane_desc, mTestConnectionType.toString(mContext)),
                    mContext.getString(R.string.dialog_disable_ok, airplaneMode),
                    mContext.getString(R.string.button_cancel));

            result = false;
        }

		return result;
	}

	private boolean checkVoiceCall() {
        boolean result = true;

	    // The state is saved even when no call is active. Each later step of run3GTest then
	    // overwrites it with the state of its own branch.
	    mState = STATE_CHECK_VOICE;
		TelephonyManager telephonyManager = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
		int state = telephonyManager.getCallState();
		if (state != TelephonyManager.CALL_STATE_IDLE) {
			ConfirmationDialog.open(mContext, this,
					mContext.getString(R.string.voice_title),
					mContext.getString(R.string.voice_desc),
					mContext.getString(R.string.button_ok),
					null);
					result = false;
		}

		return result;
	}

	/**
	 * This is used only for debug logging. It looks up NetworkInfo by the type's connectivity code
	 * and logs a single line when none exists.
	 */
	private void logState(ConnectionType type) {
        int cmType = type.getConnectivityType();
        NetworkInfo ni = mConnectivityManager.getNetworkInfo(cmType);

	    StringBuilder sb = new StringBuilder();
	    if (ni != null) {
    	    sb.append("NetworkInfo for: ").append(type.toString(mContext));
    	    sb.append("\n  isAvailable: ").append(ni.isAvailable());
	        sb.append("\n  isConnected: ").append(ni.isConnected());
	        sb.append("\n  isConnectedOrConnecting: ").append(ni.isConnectedOrConnecting());
	        sb.append("\n  Type: ").append(ni.getType());
	        sb.append("\n  Type name: ").append(ni.getTypeName());
	        sb.append("\n  SubType: ").append(ni.getSubtype());
	        sb.append("\n  SubType name: ").append(ni.getSubtypeName());
	        sb.append("\n  State: ").append(ni.getState().toString());
	        sb.append("\n  Detailed state: ").append(ni.getDetailedState().toString());
	    } else {
	        sb.append("NetworkInfo is null");
	    }
	    log.debug(sb.toString());
	}
	 
	/**
	 * One DataConnectionTask is reused until finishedTest drops it. If the task already has a
	 * request pending, start() ignores this call.
	 */
	private void runTest() {
		mState = STATE_RUN;

		if (mDataConnectionTest == null) {
			mDataConnectionTest = new DataConnectionTask();
			mDataConnectionTest.setListener(this);
		}
		mDataConnectionTest.start(mContext);
	}

	/**
	 * The listener hears the new status before the tasks are cancelled. Cancelling the
	 * DataConnectionTask detaches its pending request, so that request will not call
	 * onTaskComplete again.
	 */
	private void finishedTest(Status status) {
		mTestIsInProgress = false;
        log.info("finishedTest: status" + status);
		mStatus = status;
		if (mListener != null) {
			mListener.onStatusChange(status);
		}

		if (mNetworkTestTask != null) {
			mNetworkTestTask.cancel(true);
			mNetworkTestTask = null;
		}

		if (mDataConnectionTest != null) {
			mDataConnectionTest.cancel();
			mDataConnectionTest = null;
		}
	}

	@Override
	public void onOk() {
		// Settings states open system settings and end as STATUS_IDLE, and the user must start the
		// test again afterwards. The toggle states start a wait task. STATE_RUN, and any unknown
		// value, start the data request.
		switch (mState) {
    		case STATE_CHECK_VOICE:
    		    finishedTest(Status.STATUS_FAILURE_ONVOICECALL);
    			break;

    		case STATE_ENABLE_3G:
    			mConnectivity.launchSetting(ConnectionType.NETWORK_3G);
    			finishedTest(Status.STATUS_IDLE);
    			break;
    			
    		case STATE_ENABLE_4G_LTE:
                mConnectivity.launchSetting(ConnectionType.NETWORK_4G_LTE);
                finishedTest(Status.STATUS_IDLE);
                break;

    		// Both the disable and the enable WiMAX prompts simply open the WiMAX settings.
    		case STATE_DISABLE_4G_WIMAX:
        	case STATE_ENABLE_4G_WIMAX:
                mConnectivity.launchSetting(ConnectionType.NETWORK_4G_WIMAX);
                finishedTest(Status.STATUS_IDLE);
                break;

            case STATE_DISABLE_4G_LTE:
                mConnectivity.launchSetting(ConnectionType.NETWORK_4G_LTE);
                finishedTest(Status.STATUS_IDLE);
                break;

            case STATE_CONNECT_WIFI:
    			mConnectivity.launchSetting(ConnectionType.NETWORK_WIFI);
    			finishedTest(Status.STATUS_IDLE);
    			break;

            case STATE_DISABLE_AIRPLANE:
    		case STATE_ENABLE_WIFI:
    		case STATE_DISABLE_WIFI:
    			// Any earlier wait is cancelled first, so only one polling task is running at a
    			// time.
    			if (mNetworkTestTask != null) {
    				mNetworkTestTask.cancel(true);
    			}
                mNetworkTestTask = new NetworkTestTask();
                mNetworkTestTask.execute();
                break;

    		case STATE_RUN:
    		default:
    			runTest();
    			break;
		}
	}

	@Override
	public void onCancel() {
        // Cancel on any dialog ends the test with STATUS_USER_CANCEL.
        finishedTest(Status.STATUS_USER_CANCEL);
	}

    /**
     * Checks whether the active network is connected and matches the
     * requested connection type (LTE subtype separates 3G from 4G LTE).
     */
    private boolean isNetworkAvailable(ConnectionType type) {
        NetworkInfo ni = null;

        try {
            // If fetching the network info throws, ni stays null and the method returns false.
            ConnectivityManager mCM = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            ni = mCM.getActiveNetworkInfo();
        } catch (Exception e) {
            log.error("isNetworkAvailable", e);
        }

        if (ni == null || ni.getType() != type.getConnectivityType() || ni.getState() != NetworkInfo.State.CONNECTED) {
            return false;
        }

        // Example: when testing 3G while mobile data is connected on an LTE subtype, the result is
        // false. Testing 4G LTE on the same link passes this check.
        switch (type) {
            case NETWORK_3G:
                if (ni.getSubtype() == TelephonyManager.NETWORK_TYPE_LTE) {
                    return false;
                }
                break;
            case NETWORK_4G_LTE:
                if (ni.getSubtype() != TelephonyManager.NETWORK_TYPE_LTE) {
                    return false;
                }
                break;
            default:
                // Other types only need isConnected()
                break;
        }

        return ni.isConnected();
    }

    /**
     * With a context present, success starts the data request. Failure clears the in-progress
     * flag, which startTest would otherwise refuse, and reruns the whole check, which may open a
     * dialog again. Without a context, it retries once per second until countdown reaches 0. After
     * that nothing further happens, and mTestIsInProgress stays true.
     */
    private void deferRunTest(final int countdown, final boolean result) {
        log.debug("NetworkTestTask.onPostExecute() isAvailable: " + result + ", countdown=" + countdown);
        if (mContext != null) {
            if (result) {
                runTest();
            } else {
                mTestIsInProgress = false;
                startTest(mTestConnectionType);
            }
        } else {
            if (countdown > 0) {
                mUIHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        deferRunTest(countdown - 1, result);
                    }
                }, 1000);
            }
        }
    }

	class NetworkTestTask extends AsyncTask<Void, Integer, Boolean> {
        public NetworkTestTask() {
            log.debug("Starting Progress Task");
        }

        @Override
        protected Boolean doInBackground(Void ... params) {
        	log.debug("NetworkTestTask.doInBackground()");

        	// mState is read on the background thread. It still holds the state that onOk
        	// dispatched on, because the dialog flow sets no new state until this task finishes.
        	if (mState == STATE_DISABLE_WIFI || mState == STATE_ENABLE_WIFI) {
        		// Enable or disable wifi data connection
    			try {
					WifiManager wm = (WifiManager)mContext.getSystemService(Context.WIFI_SERVICE);
					if (mState == STATE_ENABLE_WIFI) {
						wm.setWifiEnabled(true);
					} else if (mState == STATE_DISABLE_WIFI) {
						wm.setWifiEnabled(false);
					}
				} catch (Exception e) {
				    log.error("Unable to attempt to enable/disable wifi", e);
				}
        	}

        	if (mState == STATE_DISABLE_AIRPLANE) {
        	    // This asks Util to switch airplane mode off before polling starts.
        	    Util.setAirplaneMode(mContext, false);
        	}

        	boolean isAvailable = false;
            int progress = 0;
            try {
                // Each check comes after a one-second sleep, for at most WAIT_FOR_NETWORK checks.
                // For example, if the network connects before the third check, the task returns
                // true after about 3 seconds. An interrupt from cancel(true) ends the loop with
                // the last result.
                while ((progress < WAIT_FOR_NETWORK) && !isAvailable) {
                    Thread.sleep(1000);
                    // Progress is used only for debug logging in onProgressUpdate.
                    publishProgress(progress++); // incrementing the progress here
                    isAvailable = isNetworkAvailable(mTestConnectionType);
                }
            } catch (InterruptedException e) {
                // Eat this one
            }

            return isAvailable;
        }

        @Override
        protected void onProgressUpdate(Integer ... progress) {
            if (progress != null && progress.length > 0) {
            	log.debug("NetworkTestTask.onProgressUpdate() progress: " + progress[0]);
            }
        }

        @Override
        protected void onPostExecute(Boolean isAvailable) {
        	// A countdown of 5 allows up to five one-second retries if the context is null.
        	deferRunTest(5, isAvailable);
        }
    }

	@Override
    public void onTaskComplete(DataConnectionTask context) {
        // Map the task status to the test status
        Status status = Status.STATUS_FAILURE;
        // The task calls back only when it ends in success or failure, and anything other than
        // success is mapped to STATUS_FAILURE.
        DataConnectionTask.Status taskStatus = context.getStatus();
        if (taskStatus == DataConnectionTask.Status.STATUS_SUCCESS) {
            status = Status.STATUS_SUCCESS;
        }
        finishedTest(status);
    }
}
