/*
 * Plugs the self-care module into the zone framework. onCreate registers this object for feed
 * updates and builds WDSInfo from stored or bundled JSON. It then adds a preference screen when
 * guardian data reports voice support and registers the "wds_item" page item factory. Finally it
 * registers WDSInfo.Loader under the "wds_info" type, whose loadJson calls WDSInfo.loadFromUrl.
 * The other callbacks do nothing.
 */
package com.evdaro.zone.selfcare;

import android.content.Context;
import android.content.Intent;

import com.evdaro.zone.lib.core.CoreZoneParser;
import com.evdaro.zone.lib.core.FeedUpdateListener;
import com.evdaro.zone.lib.core.FeedUpdateService;
import com.evdaro.zone.lib.core.PageItemFactory;
import com.evdaro.zone.lib.core.SettingsActivity;
import com.evdaro.zone.lib.core.Zone;
import com.evdaro.zone.lib.guardian.data.GuardianData;
import com.evdaro.zone.lib.selfcare.R;
import com.evdaro.zone.lib.selfcare.WDSPageItem;
import com.evdaro.zone.lib.selfcare.data.WDSInfo;

import java.io.File;

public class SelfCareZone implements Zone, FeedUpdateListener {
    public static final String TYPE_SELFCARE = "selfcare";
    public static final String BASE_TAG = "SelfCare";

    @Override
    public void onCreate(Context context) {
        FeedUpdateService.addUpdateListener(this);
        WDSInfo.initialize(context, false);

        // Add settings if voice enabled.
        GuardianData guardianData = GuardianData.instance();
        // GuardianData.instance() is dereferenced directly, so it must return an instance before
        // onCreate runs.
        if (guardianData.isVoiceSupported()) {
            SettingsActivity.addSettingsResource(R.xml.care_intercept_preferences);
        }
        PageItemFactory.addType("wds_item", new WDSPageItem.Factory());

        // Add data loader.
        CoreZoneParser.addJsonLoader(WDSInfo.JSON_LOADER_TYPE, new WDSInfo.Loader());
    }

    @Override
    public void onBoot(Context context, Intent bootIntent) {
        // Do nothing.
    }

    @Override
    public void onLaunch(Context context) {
        // Do nothing.
    }

    @Override
    public void onFeedUpdate(boolean success, int updateSource) {
        // Nothing to do.
    }

    @Override
    public boolean onFeedUpdateError(boolean manualUpdate, int statusCode, String message) {
        // Returns false for every error; the status code and message are ignored.
        return false;
    }

    @Override
    public void clearData(Context context) {
        // Do nothing.
    }

    @Override
    public void exportData(Context context, File outputDirectory) {
        // Do nothing.

    }
}
