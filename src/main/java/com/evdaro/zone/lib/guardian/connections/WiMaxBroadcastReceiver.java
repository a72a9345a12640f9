/*
 * Updates the WiMax enabled flag in Connectivity from two kinds of status broadcast, each with its
 * own action and int extra. Broadcasts do nothing unless ZoneApplication.isEnabled(true) holds.
 */
package com.evdaro.zone.lib.guardian.connections;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evdaro.zone.lib.core.ZoneApplication;

import org.apache.log4j.Logger;

public class WiMaxBroadcastReceiver extends BroadcastReceiver {

    public static final String SPH_D700_ACTION = "android.net.wimax.WIMAX_STATUS_CHANGED";
    public static final String SPH_D700_EXTRA = "wimax_status";

    public static final String SPH_D710_ACTION = "android.net.fourG.NET_4G_STATE_CHANGED";
    public static final String SPH_D710_EXTRA = "4g_state";

    private Logger log = Logger.getLogger( WiMaxBroadcastReceiver.class );

    @Override
    public void onReceive( Context context, Intent intent ) {
        if ( ZoneApplication.isEnabled(true) ) {
            log.debug( "onReceive: " + intent.toUri( 0 ) );
            String action = intent.getAction( );
            if ( SPH_D710_ACTION.equals( action ) ) {
                // Status 2 or 3 marks WiMax enabled. Any other value marks it disabled, including
                // -1 when the extra is missing.
                int status = intent.getIntExtra( SPH_D710_EXTRA, -1 );
                switch ( status ) {
                    case 2:
                    case 3:
                        Connectivity.instance( context ).setWiMaxReportedEnabled( true );
                        break;

                    default:
                        Connectivity.instance( context ).setWiMaxReportedEnabled( false );
                        break;
                }
            }
            else if ( SPH_D700_ACTION.equals( action ) ) {
                // Same mapping as the other action, read from this action's own extra key.
                int status = intent.getIntExtra( SPH_D700_EXTRA, -1 );
                switch ( status ) {
                    case 2:
                    case 3:
                        Connectivity.instance( context ).setWiMaxReportedEnabled( true );
                        break;

                    default:
                        Connectivity.instance( context ).setWiMaxReportedEnabled( false );
                }
            }
        }
    }
}
