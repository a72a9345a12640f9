/*
 * Drives a 4x2 home-screen widget that shows one TV episode image and three sidebar images, each
 * opening content when tapped. onUpdate, or a tap on the refresh button, starts TvUpdateService,
 * which runs a VideoUpdater task when the device is online. The task loads TVWidgetData from the
 * link string, takes the first entry of each list and downloads four bitmaps. It then either binds
 * them with click intents in buildUpdate or falls back to the refresh state in runWidget. Every
 * step shares the provider's static fields, so the context, RemoteViews and URIs written by one
 * step are read by the next, and mContext and views must be set before a VideoUpdater runs.
 */
package com.evdaro.zone.lib.entertainment.widget;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.IBinder;
import android.view.View;
import android.widget.RemoteViews;

import com.evdaro.zone.lib.core.LaunchZone;
import com.evdaro.zone.lib.core.ReportableActivity;
import com.evdaro.zone.lib.core.ReportableAppWidgetProvider;
import com.evdaro.zone.lib.core.action.Action;
import com.evdaro.zone.lib.core.action.Params;
import com.evdaro.zone.lib.core.data.ReportItem;
import com.evdaro.zone.lib.data.TVWidgetData;
import com.evdaro.zone.lib.entertainment.DeepLinkConstants;
import com.evdaro.zone.sprint.dev.R;

/**
 * State is kept in static fields shared by the provider, VideoUpdater and TvUpdateService.
 * onUpdate or TvUpdateService sets tvWidget and views in this process.
 */
public class TV4x2WidgetProvider extends ReportableAppWidgetProvider {

    /**
     * Link string handed to VideoUpdater as the URL for TVWidgetData.loadFromUrl, read from the
     * tv_widget_link resource.
     */
    static String tvWidget = null;
    /**
     * onUpdate stores the receiver context here, while the service and runWidget store the
     * application context.
     */
    static Context mContext = null;
    /**
     * One RemoteViews is changed by onPreExecute and buildUpdate, but runWidget replaces it with a
     * fresh layout, so settings made on the old object are dropped.
     */
    static RemoteViews views = null;
    /**
     * Reassigned before each updateAppWidget call; updating by ComponentName applies the same
     * views to every placed instance of this provider.
     */
    static AppWidgetManager manager;
    static ComponentName thisWidget = null;
    /**
     * Copied from the first entry of each TVWidgetData list in doInBackground and read in
     * buildUpdate; when the lists are missing or empty they keep the values of the last successful
     * load.
     */
    static String tEpisode;
    static String tUri;
    static String sb1Uri;
    static String sb2Uri;
    static String sb3Uri;
    /**
     * Image URLs for the episode and the three sidebars, downloaded in doInBackground.
     */
    static String tSrc;
    static String sb1Src;
    static String sb2Src;
    static String sb3Src;

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Sets context, layout and link before starting the service, so TvUpdateService finds all
        // three statics set and skips its own setup.
        mContext = context;
        views = new RemoteViews(mContext.getPackageName(), R.layout.tv_widget_4x2_layout);
        tvWidget = mContext.getResources().getString(R.string.tv_widget_link);

        // Nothing is drawn here; the service chooses between fetching and the refresh state.
        Intent startUpdater = new Intent(mContext, TvUpdateService.class);
        mContext.startService(startUpdater);
    }

    /**
     * Background fetch of data and images; the static bitmaps carry results from doInBackground to
     * onPostExecute.
     */
    public static class VideoUpdater extends AsyncTask<String, Void, Void> {
        static Bitmap episode;
        static Bitmap tBar1;
        static Bitmap tBar2;
        static Bitmap tBar3;

        @Override
        protected Void doInBackground(String... params) {
            // params[0] is the tvWidget link passed in by TvUpdateService.
            TVWidgetData.loadFromUrl(mContext.getApplicationContext(), params[0]);

            // Clearing first means a failed or skipped download can never leave images from an
            // earlier run for checkImages to accept.
            episode = null;
            tBar1 = null;
            tBar2 = null;
            tBar3 = null;
            // All four lists must be non-empty because get(0) is read from each below; otherwise
            // the widget goes to the refresh state.
            if (TVWidgetData.instance() != null && !TVWidgetData.instance().getTVWidgetInfo().isEmpty()
                    && !TVWidgetData.instance().getSidebarOne().isEmpty()
                    && !TVWidgetData.instance().getSidebarTwo().isEmpty()
                    && !TVWidgetData.instance().getSidebarThree().isEmpty()) {
                // Only the first entry of each list is used.
                tEpisode = TVWidgetData.instance().getTVWidgetInfo().get(0).getEpisode();
                tUri = TVWidgetData.instance().getTVWidgetInfo().get(0).getTVUri();
                tSrc = TVWidgetData.instance().getTVWidgetInfo().get(0).getTVSrc();

                sb1Uri = TVWidgetData.instance().getSidebarOne().get(0).getSidebarUri();
                sb2Uri = TVWidgetData.instance().getSidebarTwo().get(0).getSidebarUri();
                sb3Uri = TVWidgetData.instance().getSidebarThree().get(0).getSidebarUri();

                sb1Src = TVWidgetData.instance().getSidebarOne().get(0).getSidebarSrc();
                sb2Src = TVWidgetData.instance().getSidebarTwo().get(0).getSidebarSrc();
                sb3Src = TVWidgetData.instance().getSidebarThree().get(0).getSidebarSrc();

                // Downloads are chained: each image is fetched only if the previous one loaded, so
                // a null episode means no sidebar request is made and all four bitmaps stay null.
                episode = DeepLinkConstants.loadImageFromURL(tSrc);
                if (episode != null) {
                    tBar1 = DeepLinkConstants.loadImageFromURL(sb1Src);
                }
                if (tBar1 != null) {
                    tBar2 = DeepLinkConstants.loadImageFromURL(sb2Src);
                }
                if (tBar2 != null) {
                    tBar3 = DeepLinkConstants.loadImageFromURL(sb3Src);
                }
            }
            else {
                // After this, onPostExecute still runs checkImages, which finds null bitmaps and
                // calls runWidget again.
                runWidget(mContext);
            }
            return null;
        }// eof


        /**
         * Runs on the main thread before the download: shows the progress bar, hides the refresh
         * control and shows the click masks, then pushes that state so the widget shows loading.
         */
        @Override
        protected void onPreExecute() {
            thisWidget = new ComponentName(mContext, TV4x2WidgetProvider.class);

            views.setViewVisibility(R.id.pb_tv_layout, View.VISIBLE);
            views.setViewVisibility(R.id.refresh_tv_layout, View.INVISIBLE);
            views.setViewVisibility(R.id.btn_tv_src_mask, View.VISIBLE);
            views.setViewVisibility(R.id.btn_tv_movies_mask, View.VISIBLE);
            views.setViewVisibility(R.id.btn_free_tv_mask, View.VISIBLE);
            views.setViewVisibility(R.id.btn_tv_widget_ez, View.VISIBLE);
            views.setViewVisibility(R.id.btn_featured_movies_mask, View.VISIBLE);
            manager = AppWidgetManager.getInstance(mContext);
            manager.updateAppWidget(thisWidget, views);
        }

        @Override
        protected void onPostExecute(Void result) {
            checkImages();
        }

        /**
         * A full update needs all four bitmaps; any null one, for example tBar3 after a failed
         * third sidebar fetch, sends the widget to the refresh state instead.
         */
        private void checkImages() {
            if (episode != null && tBar1 != null && tBar2 != null && tBar3 != null) {
                buildUpdate(mContext);
            }
            else {
                runWidget(mContext);
            }
        }

        /**
         * Binds the bitmaps and wires five click targets: the episode and the second and third
         * sidebars open through Action intents built from tUri, sb2Uri and sb3Uri, while the first
         * sidebar and the logo button open LaunchZone. Each target intent is wrapped by
         * ReportableActivity.getReportableIntent with a widget click ReportItem.
         */
        public void buildUpdate(Context context) {
            thisWidget = new ComponentName(context, TV4x2WidgetProvider.class);
            manager = AppWidgetManager.getInstance(context);

            // Hides both progress and refresh layouts so only the images and their masks remain.
            views.setViewVisibility(R.id.pb_tv_layout, View.INVISIBLE);
            views.setViewVisibility(R.id.refresh_tv_layout, View.INVISIBLE);

            views.setImageViewBitmap(R.id.btn_tv_src, episode);
            views.setImageViewBitmap(R.id.btn_zone_tv_movies, tBar1);
            views.setImageViewBitmap(R.id.btn_free_tv, tBar2);
            views.setImageViewBitmap(R.id.btn_featured_movies, tBar3);

            Params params = new Params("sprint-tv", tUri, null, null, null);
            Params paramsFreeTV = new Params("sprint-tv", sb2Uri, null, null, null);
            Params paramsMovies = new Params("sprint-tv", sb3Uri, null, null, null);
            Intent intent = Action.instance().createIntent(context, params);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            // Unlike the other sidebars, the first one opens LaunchZone with sb1Uri as its content
            // page rather than going through Action.
            Intent intentSprintTV = new Intent(context, LaunchZone.class);
            intentSprintTV.putExtra("com.evdaro.extra.CONTENT_PAGE", sb1Uri);
            intentSprintTV.putExtra("com.evdaro.extra.source", "tv_widget");
            intentSprintTV.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intentSprintTV.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            Intent intentFreeTV = Action.instance().createIntent(context, paramsFreeTV);
            intentFreeTV.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intentFreeTV.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            // The logo button always opens the fixed zone_ent_main page, whatever data was loaded.
            Intent zoneTvIntent = new Intent(context, LaunchZone.class);
            zoneTvIntent.putExtra("com.evdaro.extra.CONTENT_PAGE", "zone_ent_main");
            zoneTvIntent.putExtra("com.evdaro.extra.source", "tv_widget");
            zoneTvIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            zoneTvIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            Intent intentMovies = Action.instance().createIntent(context, paramsMovies);
            intentMovies.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intentMovies.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            Intent reportFeaturedIntent = ReportableActivity.getReportableIntent(context,
                    intent, new ReportItem(ReportItem.TYPE_WIDGET,
                            "click", System.currentTimeMillis()));
            reportFeaturedIntent.setData(Uri.parse("data://"+ tUri.toLowerCase()));
            reportFeaturedIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            reportFeaturedIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            Intent reportSprintTVIntent = ReportableActivity.getReportableIntent(context,
                    intentSprintTV, new ReportItem(ReportItem.TYPE_WIDGET,
                            "click", System.currentTimeMillis()));
            reportSprintTVIntent.setData(Uri.parse("data://"+ sb1Uri.toLowerCase()));
            reportSprintTVIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            reportSprintTVIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            Intent reportFreeTVIntent = ReportableActivity.getReportableIntent(context,
                    intentFreeTV, new ReportItem(ReportItem.TYPE_WIDGET,
                            "click", System.currentTimeMillis()));
            reportFreeTVIntent.setData(Uri.parse("data://"+ sb2Uri.toLowerCase()));
            reportFreeTVIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            reportFreeTVIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            Intent reportMoviesIntent = ReportableActivity.getReportableIntent(context,
                    intentMovies, new ReportItem(ReportItem.TYPE_WIDGET,
                            "click", System.currentTimeMillis()));
            reportMoviesIntent.setData(Uri.parse("data://"+ sb3Uri.toLowerCase()));
            reportMoviesIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            reportMoviesIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            Intent reportEZTV = ReportableActivity.getReportableIntent(context,
                    zoneTvIntent, new ReportItem(ReportItem.TYPE_WIDGET,
                            "click", System.currentTimeMillis()));
            // The logo wrapper uses the fixed data ezzone for the same separation.
            reportEZTV.setData(Uri.parse("data://"+ "ezzone"));
            reportEZTV.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            reportEZTV.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            // FLAG_UPDATE_CURRENT replaces the extras of a matching existing PendingIntent, so a
            // new load swaps in the current URIs.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, reportFeaturedIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            PendingIntent pendingSprintTV = PendingIntent.getActivity(context, 0, reportSprintTVIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            PendingIntent pendingFreeTV = PendingIntent.getActivity(context, 0, reportFreeTVIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            PendingIntent pendingZoneTvIntent = PendingIntent.getActivity(context, 0, reportEZTV,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            PendingIntent pendingMovies = PendingIntent.getActivity(context, 0, reportMoviesIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            views.setOnClickPendingIntent(R.id.btn_tv_src_mask, pendingIntent);
            views.setOnClickPendingIntent(R.id.btn_tv_movies_mask, pendingSprintTV);

            views.setOnClickPendingIntent(R.id.btn_free_tv_mask, pendingFreeTV);

            views.setOnClickPendingIntent(R.id.btn_tv_widget_ez, pendingZoneTvIntent);

            views.setOnClickPendingIntent(R.id.btn_featured_movies_mask, pendingMovies);

            // One call pushes the bitmaps and all click handlers to every instance of this
            // provider.
            manager.updateAppWidget(thisWidget, views);
        } // eof update widget
    }// eof async


    /**
     * Started by onUpdate and by the refresh button; it rebuilds the shared statics when this
     * process has none yet, for example after a restart where onUpdate did not run.
     */
    public static class TvUpdateService extends Service {

        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            if (tvWidget == null || mContext == null || views == null) {
                mContext = getApplicationContext();
                views = new RemoteViews(mContext.getPackageName(), R.layout.tv_widget_4x2_layout);
                tvWidget = mContext.getResources().getString(R.string.tv_widget_link);
            }
            // Online: fetch again. Offline with data already loaded: leave the widget as it is.
            // Offline with no data: show the refresh button.
            if (DeepLinkConstants.checkConnection(getApplicationContext())) {
                new VideoUpdater().execute(tvWidget);
            }
            else if (TVWidgetData.instance() == null) {
                runWidget(getApplicationContext());
            }
            // The system does not recreate the service if it is killed; the next update or refresh
            // tap starts it again.
            return START_NOT_STICKY;
        }

        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }
    }// eof update service

    /**
     * Puts the widget in its retry state: a fresh layout with the refresh control visible,
     * progress and all five click masks hidden, and the refresh button wired to start
     * TvUpdateService.
     */
    public static void runWidget(Context context) {
        mContext = context.getApplicationContext();
        thisWidget = new ComponentName(mContext, TV4x2WidgetProvider.class);
        views = new RemoteViews(context.getPackageName(), R.layout.tv_widget_4x2_layout);

        views.setViewVisibility(R.id.refresh_tv_layout, View.VISIBLE);
        views.setViewVisibility(R.id.pb_tv_layout, View.INVISIBLE);

        // Sets the view masks.
        views.setViewVisibility(R.id.btn_tv_src_mask, View.INVISIBLE);
        views.setViewVisibility(R.id.btn_tv_movies_mask, View.INVISIBLE);
        views.setViewVisibility(R.id.btn_free_tv_mask, View.INVISIBLE);
        views.setViewVisibility(R.id.btn_tv_widget_ez, View.INVISIBLE);
        views.setViewVisibility(R.id.btn_featured_movies_mask, View.INVISIBLE);

        Intent widgetUpdateIntent = new Intent(context, TvUpdateService.class);
        // Request code 0 with no flags, so a matching existing PendingIntent for the service is
        // reused as it is.
        PendingIntent mUpdateer = PendingIntent.getService(context, 0, widgetUpdateIntent, 0);
        views.setOnClickPendingIntent(R.id.btn_refresh_con, mUpdateer);
        manager = AppWidgetManager.getInstance(context);
        manager.updateAppWidget(thisWidget, views);
    }

    /**
     * Delegates to TVWidgetData.showPrevious; the views are not touched here.
     */
    public static void restoreWidget(Context context) {
        TVWidgetData.showPrevious(context);
    }

    /**
     * Overrides the superclass hook with a widget-type widget_enabled item stamped with the
     * current time.
     */
    @Override
    protected ReportItem getEnabledReportItem() {
        return new ReportItem(ReportItem.TYPE_WIDGET, "widget_enabled",
                System.currentTimeMillis());
    }

    /**
     * Overrides the superclass hook with a widget-type widget_deleted item stamped with the
     * current time.
     */
    @Override
    protected ReportItem getDeletedReportItem() {
        return new ReportItem(ReportItem.TYPE_WIDGET, "widget_deleted",
                System.currentTimeMillis());
    }
}// End of Widget
