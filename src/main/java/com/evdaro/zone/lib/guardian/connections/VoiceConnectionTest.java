/*
 * Checks voice service by sending an SMS to the number stored in Prefs and turning the send result
 * into a Status. start moves the state to RUNNING and runs startTest either at once or after a
 * delay. startTest registers this receiver for the sent action, then sends the SMS and arms a
 * 10-second timeout. If it cannot send, it broadcasts a failure on that same action. Real results,
 * the synthetic failure and the timeout from stop all arrive in onReceive. onReceive acts only
 * while RUNNING: it cancels the timeout, unregisters, maps the result to a final Status, reports
 * any error and notifies the listener.
 */
package com.evdaro.zone.lib.guardian.connections;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.telephony.SmsManager;

import com.evdaro.psdg.android.commons.Util;
import com.evdaro.zone.lib.core.data.ReportingDB;
import com.evdaro.zone.lib.guardian.GuardianReporting;
import com.evdaro.zone.lib.guardian.Prefs;
import com.evdaro.zone.lib.guardian.R;

import org.apache.log4j.Logger;

public class VoiceConnectionTest extends BroadcastReceiver {

    public static final String TAG = "Guardian";

    private static final String SMS_TIMEOUT = "SmsTimeout";
    private static final String SMS_ERROR = "SmsError";

    private Logger log = Logger.getLogger( VoiceConnectionTest.class );

    /**
     * Holds the only state: a new test may start only when this is not RUNNING, and onReceive
     * ignores every broadcast unless it is RUNNING.
     */
    private Status mStatus = Status.STATUS_IDLE;
    private Listener mListener = null;
    /**
     * Created with no Looper argument, so it posts to the thread that constructed this object.
     */
    private Handler mHandler = new Handler( );
    private Context mApplicationContext;

    /**
     * Fires stop after the 10-second wait in startTest; onReceive cancels it whenever a result
     * arrives first.
     */
    private Runnable mTimeout = new Runnable() {
        public void run() {
            VoiceConnectionTest.this.stop();
        }
    };

    public enum Status { STATUS_IDLE, STATUS_RUNNING, STATUS_SUCCESS, STATUS_CANCELED, STATUS_TIMED_OUT,
        RESULT_ERROR_GENERIC_FAILURE, RESULT_ERROR_NO_SERVICE, RESULT_ERROR_NULL_PDU, RESULT_ERROR_RADIO_OFF };

    public interface Listener {
        public void testCompleted( Status status, String errMessage );
    }

    public VoiceConnectionTest( Context applicationContext ) {
        mApplicationContext = applicationContext.getApplicationContext( );
    }

    public Status getStatus( ) {
        return mStatus;
    }

    public Listener getListener( ) {
        return mListener;
    }

    public void setListener( Listener l ) {
        mListener = l;
    }

    /**
     * Returns false if a test is already running. With a handler and a positive delay, the test is
     * scheduled and false is returned even though it will run. Otherwise it returns whether
     * startTest sent the SMS. The status becomes RUNNING at once, so calls made during the delay
     * are refused.
     */
    public boolean start( Handler handler, long delay ) {
        boolean success = false;
        if ( mStatus != Status.STATUS_RUNNING ) {
            mStatus = Status.STATUS_RUNNING;
            if ( handler != null && delay > 0 ) {
                handler.postDelayed( new Runnable() {
                    public void run() { VoiceConnectionTest.this.startTest( ); };
                }, delay );
            }
            else {
                success = startTest( );
            }
        }
        return success;
    }

    private boolean startTest( ) {
        boolean success = false;
        if ( mStatus == Status.STATUS_RUNNING ) {
            // Both use request code 0 and a plain action intent. Only the sent action is
            // registered below, so results arrive through the sent intent.
            PendingIntent sentPI = PendingIntent.getBroadcast( mApplicationContext, 0, new Intent( "VOICE_TEST_SMS_SENT" ), 0 );
            PendingIntent deliverPI = PendingIntent.getBroadcast( mApplicationContext, 0, new Intent( "VOICE_TEST_SMS_DELIVERED" ), 0 );
            Prefs prefs = new Prefs( mApplicationContext );
            String destination = prefs.getMdn();

            // register for receiving result
            IntentFilter filter = new IntentFilter("VOICE_TEST_SMS_SENT");
            // Registered before the destination is checked, so the failure broadcast sent below
            // also reaches this receiver and lets it complete and unregister.
            mApplicationContext.registerReceiver(this, filter);

            if (Util.isNonEmptyString(destination)) {
                SmsManager smsManager = SmsManager.getDefault();
                try {
                    mStatus = Status.STATUS_RUNNING;
                    String textContent = "//voice check";
                    smsManager.sendTextMessage( destination, null, textContent, sentPI, deliverPI );
                    success = true;
                }
                catch ( Throwable e ) {
                    log.error( "Error sending voice check SMS", e );
                }
            }
            // Any failure (an empty destination or a throw from sendTextMessage) is turned into a
            // sent broadcast flagged with SMS_ERROR, so failures and real results share one path
            // through onReceive. Only a successful send arms the timeout.
            if ( !success ) {
                Intent intent = new Intent( "VOICE_TEST_SMS_SENT" );
                intent.putExtra( SMS_ERROR, true );
                mApplicationContext.sendBroadcast( intent );
            }
            else {
                // report a timeout if no result arrives in time
                mHandler.postDelayed( mTimeout, 10000 );
            }
        }
        return success;
    }

    /**
     * Does not change the status itself. It broadcasts a sent intent flagged SMS_TIMEOUT, and
     * onReceive finishes the test as timed out.
     */
    public void stop( ) {
        if ( mStatus == Status.STATUS_RUNNING ) {
            Intent intent = new Intent( "VOICE_TEST_SMS_SENT" );
            intent.putExtra( SMS_TIMEOUT, true );
            mApplicationContext.sendBroadcast( intent );
        }
    }

    @Override
    public void onReceive( Context context, Intent intent ) {
        // The result code comes from the broadcast. Synthetic broadcasts override it with
        // GENERIC_FAILURE, and the timeout flag is kept separately so the two cases can still be
        // told apart.
        int resultCode = getResultCode();
        boolean timeout = false;
        if( intent.getBooleanExtra( SMS_ERROR, false ) ) {
            log.debug( "SmsError extra" );
            resultCode = SmsManager.RESULT_ERROR_GENERIC_FAILURE;
        }
        else if( intent.getBooleanExtra( SMS_TIMEOUT, false ) ) {
            log.error( "SMS Timeout on Voice Test" );
            resultCode = SmsManager.RESULT_ERROR_GENERIC_FAILURE;
            timeout = true;
        }
        log.debug( "VoiceConnectionTest.onReceive(resultCode=" + resultCode + ", intent=" + intent.toUri( 0 ) + ")" );

        // clear tasks
        if ( mStatus == Status.STATUS_RUNNING ) {
            mHandler.removeCallbacks( mTimeout );
            mApplicationContext.unregisterReceiver( this );

            String errorMessage = null;
            // Example: a timeout sets GENERIC_FAILURE, which has no case of its own, so it falls
            // to default, where timeout=true gives STATUS_TIMED_OUT. The SMS_ERROR path also
            // reaches default but gives RESULT_ERROR_GENERIC_FAILURE. RESULT_OK leaves
            // errorMessage null.
            switch ( resultCode ) {
                case Activity.RESULT_OK:
                    mStatus = Status.STATUS_SUCCESS;
                    break;

                case SmsManager.RESULT_ERROR_NULL_PDU:
                    mStatus = Status.RESULT_ERROR_NULL_PDU;
                    errorMessage = mApplicationContext.getString( R.string.sms_error_null_pdu );
                    break;

                case SmsManager.RESULT_ERROR_RADIO_OFF:
                    mStatus = Status.RESULT_ERROR_RADIO_OFF;
                    errorMessage = mApplicationContext.getString( R.string.sms_error_radioff );
                    break;

                case SmsManager.RESULT_ERROR_NO_SERVICE:
                    mStatus = Status.RESULT_ERROR_NO_SERVICE;
                    errorMessage = mApplicationContext.getString( R.string.sms_error_noservice );
                    break;

                default:
                    if ( timeout ) {
                        mStatus = Status.STATUS_TIMED_OUT;
                        errorMessage = mApplicationContext.getString( R.string.sms_error_timeout );
                    }
                    else {
                        mStatus = Status.RESULT_ERROR_GENERIC_FAILURE;
                        errorMessage = mApplicationContext.getString( R.string.sms_error_generic );
                    }
                    break;
            }
            // Only failures write a no-voice record to ReportingDB; a success records nothing.
            if ( errorMessage != null ) {
                ReportingDB.insert( mApplicationContext, GuardianReporting.createNoVoice( errorMessage, System.currentTimeMillis() ) );
            }

            // The listener may be null while the owning item is paused. The final status stays in
            // mStatus for it to read later.
            if ( mListener != null ) {
                mListener.testCompleted( mStatus, errorMessage );
            }
        }
    }
}
