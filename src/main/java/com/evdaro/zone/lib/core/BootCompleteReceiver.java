/*
 * Receives broadcasts and, only for ACTION_BOOT_COMPLETED, builds a new Zones and calls its onBoot
 * with the same context and intent.
 */
package com.evdaro.zone.lib.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.apache.log4j.Logger;

/**
 * Broadcast receiver for the boot completed intent.
 * Passes the boot on to every registered zone.
 */
public class BootCompleteReceiver extends BroadcastReceiver {

    private Logger log = Logger.getLogger(BootCompleteReceiver.class);

    @Override
    public void onReceive(Context context, Intent intent) {
        log.debug("BootCompleteReceiver: " + intent.getAction());
        // Every action is logged above; any action other than boot completed is then ignored.
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            new Zones().onBoot(context, intent);
        }
    }
}
