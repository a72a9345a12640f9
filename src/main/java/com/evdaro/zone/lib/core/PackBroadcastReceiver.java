/*
 * Listens for pack broadcasts and acts on exactly one case: an install broadcast whose pack ID
 * extra equals the brand's own pack ID. That case schedules a feed update. Removal and activation
 * broadcasts, and installs of other packs, are only logged.
 */
package com.evdaro.zone.lib.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evdaro.zone.lib.core.data.BrandData;

import org.apache.log4j.Logger;

/**
 * Broadcast receiver for pack activity intents.
 * Schedules a feed update when this app's own pack is installed.
 */
public class PackBroadcastReceiver extends BroadcastReceiver {

    /**
     * These action strings are compared against the received intent, and only the install action
     * leads to any work here.
     */
    public static final String ACTION_PACK_INSTALLED = "com.evdaro.action.PACK_INSTALLED";
    public static final String ACTION_PACK_REMOVED = "com.evdaro.action.PACK_REMOVED";
    public static final String ACTION_PACK_ACTIVATED = "com.evdaro.action.PACK_ACTIVATED";

    /**
     * onReceive reads only EXTRA_PACK_ID from these extras.
     */
    public static final String EXTRA_PACK_ID = "com.evdaro.extra.PACK_ID";
    public static final String EXTRA_PACK_VERSION = "com.evdaro.extra.PACK_VERSION";
    public static final String EXTRA_PSI_PACK_ID = "com.evdaro.extra.PSI_PACK_ID";
    public static final String EXTRA_INSTALLED_PACK_IDS = "com.evdaro.extra.INSTALLED_PACK_IDS";
    public static final String EXTRA_INSTALLED_PACK_VERSIONS = "com.evdaro.extra.INSTALLED_PACK_VERSIONS";
    public static final String EXTRA_INSTALLED_PSI_PACK_IDS = "com.evdaro.extra.INSTALLED_PSI_PACK_IDS";

    private Logger log = Logger.getLogger(PackBroadcastReceiver.class);

    /**
     * This method is only to be called internally.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        String myPackId = BrandData.instance().getPackId();
        String packId = intent.getStringExtra(EXTRA_PACK_ID);
        log.debug("PackBroadcastReceiver for " + context.getPackageName() + ", myPackId=" + myPackId + ", packId=" + packId + "): " + intent.toURI().toString());
        // Calling equals on the brand's ID means a broadcast without the pack ID extra (null)
        // simply fails the test, so BrandData must supply a non-null ID.
        if(myPackId.equals(packId) && intent.getAction().equals(ACTION_PACK_INSTALLED)) {
            FeedUpdateService.scheduleUpdate(context, false);
        }
    }
}
