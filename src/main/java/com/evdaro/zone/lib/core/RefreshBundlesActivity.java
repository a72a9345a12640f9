/*
 * Subscribes to an optional temporary bundle named in the "temp_feature" extra, queues a download
 * of each of its dashboards, refreshes the account data, then opens the main page and finishes,
 * all within onCreate. The bundle is looked up in BundlesData only after the subscription is
 * added. If the lookup gives null, or no BundleInstaller instance exists, no downloads are queued,
 * but the account update and the launch still run.
 */
package com.evdaro.zone.lib.core;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.evdaro.psdg.android.commons.Util;
import com.evdaro.zone.lib.core.data.AccountData;
import com.evdaro.zone.lib.core.data.BundlesData;
import com.evdaro.zone.lib.core.data.SprintBundle;
import com.evdaro.zone.lib.core.tpi.BundleInstaller;

import org.apache.log4j.Logger;

/**
 * This activity handles intents that indicate updated bundles are available.
 * <p>
 * The intent may contain a temporary bundle, which is added as a subscription and
 * whose dashboards are queued for download. The account data is then updated.
 * <p>
 * This activity displays the standard loading view and starts the main page before
 * finishing itself.
 */
public class RefreshBundlesActivity extends Activity {

    private Logger log = Logger.getLogger(RefreshBundlesActivity.class);

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.launch_page);

        final Intent intent = getIntent();
        final String tempBundle = intent.getStringExtra("temp_feature");

        // toUri(0) writes the whole intent, extras included, into the log.
        log.info("Refreshing account info on for bundle '" + tempBundle + "' with intent "
                + intent.toUri(0));

        if (Util.isNonEmptyString(tempBundle)) {
            AccountData.addTempBundleSubscription(this, tempBundle);

            // Null when BundlesData does not know the name; that case is only logged and no
            // dashboards are queued.
            final SprintBundle bundle = BundlesData.instance().getBundle(tempBundle);
            log.debug("Bundle is " + bundle);
            if (bundle != null) {
                final Iterable<String> dashboards = bundle.getDashboardNames();
                final BundleInstaller installer = BundleInstaller.instance();
                if (installer != null) {
                    for (final String dashboardName : dashboards) {
                        log.debug("Queue download for " + dashboardName);
                        installer.queueDownload(bundle.getDashboard(dashboardName));
                    }
                }
            }
        }
        // Runs for every intent, whether or not a temporary bundle was given.
        AccountData.update(this, true, true);

        LaunchZone.launchMainPage(this);

        // Finishing right after the launch keeps this screen off the back stack, so back from the
        // main page does not return here.
        finish();
    }
}
