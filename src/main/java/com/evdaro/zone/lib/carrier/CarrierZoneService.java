/*
 * Provides a carrier IntentService whose intent handling and checkHideZone do nothing.
 * onStartCommand only creates a Handler once, on the thread that delivers start commands, and then
 * passes the start to IntentService.
 */
package com.evdaro.zone.lib.carrier;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import org.apache.log4j.Logger;

public class CarrierZoneService extends IntentService {
	private static Logger log = Logger.getLogger(CarrierZoneService.class);

    private Handler mHandler = null;

	public CarrierZoneService() {
		super("CarrierZoneService");
	}
	
	public static void checkHideZone(Context cx) {
	}

    @Override
    protected void onHandleIntent(Intent intent) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
    	if (mHandler == null) {
    		mHandler = new Handler();
    	}
        return super.onStartCommand(intent, flags, startId);
    }
	
}
