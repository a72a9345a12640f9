/*
 * Zones keeps one static, ordered list of Zone implementations and passes each lifecycle call
 * (boot, create, launch, export, clear) to every registered zone in the order it was added.
 * Because the list is static, zones added through any Zones instance are seen by every instance.
 * exportData first empties and recreates the target directory and writes a timestamp file, then
 * lets each zone export into it. exportData and clearData catch and log any Throwable, so one
 * failing zone stops the zones after it without the error reaching the caller.
 */
package com.evdaro.zone.lib.core;

import android.content.Context;
import android.content.Intent;

import com.evdaro.psdg.android.commons.Util;

import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Date;

import org.apache.log4j.Logger;

/**
 * Zones implements lib core's Zone interface and calls all registered zone implementations in
 * response to Zone interface calls.
 */
public class Zones implements Zone {
    
    private static ArrayList<Zone> mZones = new ArrayList<Zone>();
    private Logger log = Logger.getLogger(Zones.class);
    
    /**
     * Register a Zone implementation.
     */
    public void addZone(Zone zone) {
        mZones.add(zone);
    }
    
    /**
     * Get all registered Zones.
     */
    public Iterable<Zone> getZones() {
        return mZones;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onBoot(Context context, Intent intent) {
        for (Zone zone : mZones) {
            zone.onBoot(context, intent);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(Context context) {
        for (Zone zone : mZones) {
            zone.onCreate(context);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onLaunch(Context context) {
        for (Zone zone : mZones) {
            zone.onLaunch(context);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void exportData(Context context, File dataDir) {
        try {
            log.debug("Should delete " + dataDir);
            
            // Existing contents are deleted so the directory holds only files from this export.
            if (dataDir.exists()) {
                Util.deleteRecursive(dataDir);
            }
            
            dataDir.mkdirs();
            
            // Write a time stamp so we can track when this happened.
            File timestampFile = new File(dataDir, "timestamp.txt");
            
            // Writes the same instant twice: first as readable Date text, then as raw epoch
            // milliseconds.
            PrintStream ps = new PrintStream(timestampFile);
            long now = System.currentTimeMillis();
            ps.println((new Date(now)).toString());
            ps.println(now);
            ps.close();
            
            // Each zone writes into the same directory after the timestamp, and a throw here skips
            // the remaining zones.
            for (Zone zone : mZones) {
                zone.exportData(context, dataDir);
            }
        } catch (Throwable t) {
            log.error ("Error exporting zone data:" + t);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void clearData(Context context) {
        try {
            // If one zone throws, the zones after it are not cleared.
            for (Zone zone : mZones) {
                zone.clearData(context);
            }
        } catch (Throwable t) {
            log.error ("Error clearing zone data:" + t);
        }
    }

}
