/*
 * Plugs the self-care feature into the host zone framework and opens its web pages. onCreate
 * registers this object as a feed-update listener and initializes the data singletons. It then
 * adds settings screens, registers page item factories, JSON loaders and an intent factory under
 * string keys, and schedules the DTC jobs. onLaunch starts SelfCareService with the execute-all
 * action and then SelfCareEventService, on each launch. MDOTIntentFactory turns action Params into
 * an Intent for MDOTWebViewActivity, taking the page title from the JSON extras. The zone parser
 * is registered only when DTFInfo reports logging enabled, so that check must follow DTFInfo's
 * initialization.
 */
package com.evdaro.zone.lib.selfcare;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.evdaro.zone.lib.core.CoreZoneParser;
import com.evdaro.zone.lib.core.FeedUpdateListener;
import com.evdaro.zone.lib.core.FeedUpdateService;
import com.evdaro.zone.lib.core.PageItemFactory;
import com.evdaro.zone.lib.core.SettingsActivity;
import com.evdaro.zone.lib.core.Zone;
import com.evdaro.zone.lib.core.ZoneParser;
import com.evdaro.zone.lib.core.action.Action;
import com.evdaro.zone.lib.core.action.IntentFactory;
import com.evdaro.zone.lib.core.action.Params;
import com.evdaro.zone.lib.core.deviceauth.Util;
import com.evdaro.zone.lib.selfcare.core.CallSelfCareItem;
import com.evdaro.zone.lib.selfcare.core.ExpandableItem;
import com.evdaro.zone.lib.selfcare.core.MDOTWebViewActivity;
import com.evdaro.zone.lib.selfcare.core.TrendingPageItem;
import com.evdaro.zone.lib.selfcare.core.WDSPageItem;
import com.evdaro.zone.lib.selfcare.core.WDSSinglePageItem;
import com.evdaro.zone.lib.selfcare.core.dashboard.BatteryDetailItem;
import com.evdaro.zone.lib.selfcare.core.dashboard.ConnectionDetailItem;
import com.evdaro.zone.lib.selfcare.core.dashboard.DataItem;
import com.evdaro.zone.lib.selfcare.core.dashboard.DiagnosticItem;
import com.evdaro.zone.lib.selfcare.core.dashboard.DiagnosticSnapshotItem;
import com.evdaro.zone.lib.selfcare.core.dashboard.GenericOverviewItem;
import com.evdaro.zone.lib.selfcare.core.dashboard.GooglePlayItem;
import com.evdaro.zone.lib.selfcare.core.dashboard.MessagingItem;
import com.evdaro.zone.lib.selfcare.core.dashboard.PrlUpdateItem;
import com.evdaro.zone.lib.selfcare.core.dashboard.SelfCareChartItem;
import com.evdaro.zone.lib.selfcare.core.dashboard.SoftwareUpdateItem;
import com.evdaro.zone.lib.selfcare.core.dashboard.SystemUpdateItem;
import com.evdaro.zone.lib.selfcare.core.dashboard.VoiceOverviewItem;
import com.evdaro.zone.lib.selfcare.core.data.DTFInfo;
import com.evdaro.zone.lib.selfcare.core.data.DiagnosticSnapshot;
import com.evdaro.zone.lib.selfcare.core.data.LinkSetInfo;
import com.evdaro.zone.lib.selfcare.core.data.SelfCareContentProvider;
import com.evdaro.zone.lib.selfcare.core.data.WDSInfo;
import com.evdaro.zone.lib.selfcare.core.service.SelfCareBootCompleteReceiver;
import com.evdaro.zone.lib.selfcare.core.service.SelfCareEventService;
import com.evdaro.zone.lib.selfcare.core.service.SelfCareService;
import com.evdaro.zone.lib.selfcare.core.voice.ServiceAlertDetailsItem;
import com.evdaro.zone.lib.selfcare.core.voice.VoiceNetworkInfoItem;

import java.io.File;

import org.apache.log4j.Logger;
import org.json.JSONException;
import org.json.JSONObject;

public class SelfCareZone implements Zone, FeedUpdateListener {
    private static Logger log = Logger.getLogger(SelfCareZone.class);
    /**
     * Type key used both to register SelfCareZoneParser and as the zone type attribute that parser
     * writes into its XML request.
     */
    public static final String TYPE_SELFCARE = "selfcare";

    /**
     * Intent extra keys: the page title extra carries the resolved title, and the extra key
     * carries the raw extras string from Params.
     */
    public static final String EXTRA_WEBVIEW_PAGE_TITLE = "com.evdaro.extra.WEBVIEW_PAGE_TITLE";
	public static final String EXTRA_WEBVIEW_CONTENT = "com.evdaro.extra.WEBVIEW_CONTENT";
	public static final String EXTRA_WEBVIEW_EXTRA = "com.evdaro.extra.WEBVIEW_EXTRA";
    
    @Override
    public void onCreate(Context context) {
        log.debug("SelfCareZone onCreate called");

        // register this zone to listen to feed updates
        FeedUpdateService.addUpdateListener(this);

        // singletons
        WDSInfo.initialize(context, false);
        // The logging check further down reads DTFInfo.instance(), so these initialize calls must
        // stay ahead of it.
        DTFInfo.initialize(context, false);
        LinkSetInfo.initialize(context, false);
        SelfCareContentProvider.initialize(context);
        DiagnosticSnapshot.initialize(context, false);

        // register zone preferences
        SettingsActivity.addSettingsResource(R.xml.care_intercept_preferences);
        SettingsActivity.addSettingsResource(R.xml.diagnostics_fragment_preferences);

        // With logging off, this zone registers no parser for the selfcare type, so
        // SelfCareZoneParser never builds a request from this zone.
        if (DTFInfo.instance().isLoggingEnabled()) {
            log.info("onCreate - Diagnostic Logging is enabled - registering SelfCareZoneParser");
            ZoneParser.registerZoneParser(TYPE_SELFCARE, new SelfCareZoneParser.Factory());
        } else {
            log.info("onCreate - Diagnostic Logging is disabled - SelfCareZoneParser will not be registered");
        }

        // Add PageItem types
        PageItemFactory.addType("wds_item", new WDSPageItem.Factory());
        // The string keys are the type names under which PageItemFactory finds each factory, so
        // renaming one changes which content type it handles.
        PageItemFactory.addType("wds_single_item", new WDSSinglePageItem.Factory());
        PageItemFactory.addType("call_customer_care", new CallSelfCareItem.Factory());
        PageItemFactory.addType("diagnostics", new DiagnosticItem.Factory());
        PageItemFactory.addType("data_item", new DataItem.Factory());
        PageItemFactory.addType("voice_overview_item", new VoiceOverviewItem.Factory());
        PageItemFactory.addType("service_alert_details", new ServiceAlertDetailsItem.Factory());
        PageItemFactory.addType("voice_info_item", new VoiceNetworkInfoItem.Factory());
        PageItemFactory.addType("prl_update", new PrlUpdateItem.Factory());
        PageItemFactory.addType("swupdate_item", new SoftwareUpdateItem.Factory());
        PageItemFactory.addType("selfcare_chart", new SelfCareChartItem.Factory());
        PageItemFactory.addType("messaging_item", new MessagingItem.Factory());
        PageItemFactory.addType("expandable_item", new ExpandableItem.Factory());
        PageItemFactory.addType("trending_item", new TrendingPageItem.Factory());
        PageItemFactory.addType("generic_overview", new GenericOverviewItem.Factory());
        PageItemFactory.addType("battery_detail", new BatteryDetailItem.Factory());
        PageItemFactory.addType("data_connection_detail", new ConnectionDetailItem.Factory());
        PageItemFactory.addType("system_update_item", new SystemUpdateItem.Factory());
        PageItemFactory.addType("snapshot_item", new DiagnosticSnapshotItem.Factory());

        // Json Loaders
        CoreZoneParser.addJsonLoader("wds_info", new WDSInfo.Loader());
        // Each loader is a nested class of a singleton initialized above and is keyed by the JSON
        // section name given to CoreZoneParser.
        CoreZoneParser.addJsonLoader("dtf_info", new DTFInfo.Loader());
        CoreZoneParser.addJsonLoader("linkset_info", new LinkSetInfo.Loader());

        //GooglePlay Diagnostic TestCase Item
        PageItemFactory.addType("google_play_diag_item", new GooglePlayItem.Factory());
        // initialize intent factory for handling MDOT requests
        Action.instance().installIntentFactory("mdot_webview", new MDOTIntentFactory());
        
        // schedule DTC and DTC reporting without running the test cases now
        SelfCareBootCompleteReceiver.scheduleDTC(context);
        // Both jobs are scheduled on each onCreate without running the test cases; onBoot does
        // nothing, leaving boot-time scheduling to SelfCareBootCompleteReceiver.
        SelfCareBootCompleteReceiver.scheduleDTCReporting(context);
    }

    /**
     * Runs all self care test cases and starts the self care event service.
     * 
     * @param context
     */
    @Override
    public void onLaunch(Context context) {
        // every app launch kicks off all test cases
        Intent selfcareIntent = new Intent(context, SelfCareService.class);
        // The action string selects the execute-all-test-cases path in SelfCareService, and
        // because onLaunch runs on every launch, the full set of test cases runs each time.
        selfcareIntent.setAction("com.evdaro.zone.action.EXECUTE_ALL_TESTCASES");
        context.startService(selfcareIntent);

        log.info("####### SelfCareEventService - starting service ############");
        // The event service is started with a plain intent that sets no action.
        Intent selfCareEventIntent = new Intent(context, SelfCareEventService.class);
        context.startService(selfCareEventIntent);
    }

    @Override
    public void onBoot(Context context, Intent intent) {
        // take no action at this time
        // Scheduling is handled in BCR
    }

    /**
     * Left empty, so this zone clears and exports nothing when the host asks.
     */
    @Override
    public void clearData(Context context) {
    }
    
    @Override
    public void exportData(Context context, File directory) {
    }

    /**
     * Feed updates are ignored, and onFeedUpdateError returns false for every error.
     */
    @Override
    public void onFeedUpdate(boolean manual, int source) {
    }

    @Override
    public boolean onFeedUpdateError(boolean manual, int source, String errMsg) {
        return false;
    }
    
    /**
     * Creates a Launcher Intent that will launch the MDOT WebViewActivity. 
     *
     */
    public static class MDOTIntentFactory implements IntentFactory {

        @Override
        public Intent createIntent(Context context, Params params) {
            // Title resolution starts from an empty string, takes the title field from the JSON
            // extras when present, and falls back to a default when the result is empty. Example:
            // extras {"title":"Bills"} give "Bills", while null extras, {} or unparsable text all
            // end with the default.
            Intent intent = new Intent(context, MDOTWebViewActivity.class);
            
            String title = "";
            String extras = params.getExtra();
            
            log.debug("createIntent - intent string extra for tag ["+EXTRA_WEBVIEW_EXTRA+"]");
            log.debug("createIntent - json string data <<" + extras + ">>");
            
            if (extras != null) {
                if (extras != null) {
                    try {
                        JSONObject jsonObj = new JSONObject(extras);
                        if (jsonObj.has("title")) {
                            title = jsonObj.optString("title", "Manage your Sprint account");
                            log.debug("createIntent - json object has title ["+title+"]");
                        } else {
                            log.debug("createIntent - json object does not have title");
                        }
                    } catch (JSONException e) {
                        // A malformed extras string is only logged; the title stays empty and the
                        // default below applies.
                        log.info("parseJsonString - encountered JSONException parsing extras string [" + extras + "]");
                    }
                }
            }
            
            // This also catches a title given as an empty string in the JSON.
            if (title == null || title.length() <= 0) {
                title = "Pay Your Bill";
            }
            log.debug("createIntent - using title ["+title+"]");

            // The URI from Params goes through Util.addAuthData before parsing, so the activity
            // receives the augmented URI rather than the raw one.
            intent.setData(Uri.parse(Util.addAuthData(context, params.getUri())));
            intent.putExtra(EXTRA_WEBVIEW_PAGE_TITLE, title);
            // The raw extras string is forwarded unchanged alongside the resolved title, so the
            // activity can read fields beyond the title.
            intent.putExtra(EXTRA_WEBVIEW_EXTRA, params.getExtra());
            return intent;
        }
    }
}
