/*
 * Runs a home-screen widget that shows a featured TV image and a free-song image, plus buttons
 * that open content pages, deep links or an app. onUpdate prepares the views and starts
 * EzMeUpdateService. When the device is online, the service runs EzMeUpdater with the TV and music
 * URLs from string resources. The updater loads the widget data, copies its link URIs into static
 * fields and downloads both images. It then either binds the images and click intents in
 * buildUpdate or falls back to runWidget's refresh layout. The provider, the service and the task
 * share their state only through static fields, so buildUpdate depends on the values that
 * onPreExecute and doInBackground set first.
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
import android.widget.RemoteViews;

import com.evdaro.zone.lib.core.LaunchZone;
import com.evdaro.zone.lib.core.ReportableActivity;
import com.evdaro.zone.lib.core.ReportableAppWidgetProvider;
import com.evdaro.zone.lib.core.action.Action;
import com.evdaro.zone.lib.core.action.Params;
import com.evdaro.zone.lib.core.data.ReportItem;
import com.evdaro.zone.lib.data.EntertainMeWidgetData;
import com.evdaro.zone.lib.entertainment.DeepLinkConstants;
import com.evdaro.zone.sprint.dev.R;

public class EzAppWidgetProvider extends ReportableAppWidgetProvider {

    /**
     * These statics are shared by the provider, the service and the updater task; whichever wrote
     * last wins.
     */
    static Context mContext;
    static AppWidgetManager manager;
    static RemoteViews rView = null;
    static ComponentName thisWidget = null;

    static String musicWidgetUrl = null;
    static String tvWidgetUrl = null;

    /**
     * Set in doInBackground only when both widget info lists are non-empty; read by buildUpdate to
     * build the click intents.
     */
    static String eUri, eSrc, mUri, mSrc, t1Uri, t2Uri, m1Uri, m2Uri;

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        mContext = context;
        rView = new RemoteViews(mContext.getPackageName(), R.layout.ent_widget_layout);
        musicWidgetUrl = context.getResources().getString(R.string.music_widget_link);
        tvWidgetUrl = context.getResources().getString(R.string.tv_widget_link);
        // The provider does no loading itself; the service starts the fetch.
        mContext.startService(new Intent(mContext, EzMeUpdateService.class));
    }
    
    /* 
     * Widget failed to get feed/data - show the refresh layout
     * and set the pending intent for the update button
     */
    public static void runWidget(Context context) {
    	// Keeps the application context, because the static field outlives the caller.
    	mContext = context.getApplicationContext();
		thisWidget = new ComponentName(mContext, EzAppWidgetProvider.class);
    	rView = new RemoteViews(mContext.getPackageName(), R.layout.ent_widget_layout);
    	// 0 is View.VISIBLE and 4 is View.INVISIBLE: only the refresh layout stays shown.
    	rView.setViewVisibility(R.id.refresh_ezme_layout, 0);
    	rView.setViewVisibility(R.id.btn_ezme_widget_ez, 4);
    	rView.setViewVisibility(R.id.btn_ezme_featured_tv, 4);
    	rView.setViewVisibility(R.id.btn_ezme_free_song, 4);
    	rView.setViewVisibility(R.id.pb_ezme_layout, 4);
    	
		Intent widgetUpdateIntent = new Intent(context, EzMeUpdateService.class);
		// Tapping refresh starts the update service again and restarts the whole load cycle.
		PendingIntent mUpdater = PendingIntent.getService(context, 0, widgetUpdateIntent, 0);
		rView.setOnClickPendingIntent(R.id.btn_refresh_con, mUpdater);
    	manager = AppWidgetManager.getInstance(context);
    	// Updating by component name applies the views to every instance of this widget.
    	manager.updateAppWidget(thisWidget, rView);
    }
	@Override
	protected ReportItem getEnabledReportItem() {
		return new ReportItem(ReportItem.TYPE_WIDGET, "widget_enabled", System.currentTimeMillis());
	}

	@Override
	protected ReportItem getDeletedReportItem() {
		return new ReportItem(ReportItem.TYPE_WIDGET, "widget_deleted", System.currentTimeMillis());
	}

    public static class EzMeUpdateService extends Service {
    	@Override
		public int onStartCommand(Intent intent, int flags, int startId) {
    		// The URLs are null when the service starts in a process where onUpdate has not run,
    		// so the statics are filled here first.
    		if(tvWidgetUrl == null) {
    			mContext = getApplicationContext();
    			rView = new RemoteViews(mContext.getPackageName(), R.layout.ent_widget_layout);
    			musicWidgetUrl = mContext.getResources().getString(R.string.music_widget_link);
    			tvWidgetUrl = mContext.getResources().getString(R.string.tv_widget_link);
    		}
    		// When online it always fetches; when offline it shows the refresh layout only if no
    		// widget data was ever loaded, otherwise it leaves the widget as it is.
    		if(DeepLinkConstants.checkConnection(getApplicationContext())) {
    			// The order matters: doInBackground reads params[0] as the TV URL and params[1] as
    			// the music URL.
    			new EzMeUpdater().execute(new String[] { tvWidgetUrl, musicWidgetUrl });
    		} else if(EntertainMeWidgetData.instance() == null) {
    			runWidget(getApplicationContext());
    		}
			return START_NOT_STICKY;
		}
    	@Override
    	public IBinder onBind(Intent intent) {return null;}
    }

	public static class EzMeUpdater extends AsyncTask<String, Void, Void> {
		/**
		 * checkImages needs both bitmaps; eTV is cleared at the start of every run, so a failed TV
		 * download always leads to the refresh layout.
		 */
		static Bitmap eTV, eMusic;
		@Override
		protected Void doInBackground(String... params) {
			// Both feeds load into the shared EntertainMeWidgetData instance that the checks below
			// read.
			EntertainMeWidgetData.loadFromUrl(mContext.getApplicationContext(), params[0]);
			EntertainMeWidgetData.loadFromUrl(mContext.getApplicationContext(), params[1]);
			
			eTV = null;
			// Only entry 0 of each list is read, so both lists must be non-empty before any URI is
			// copied.
			if (EntertainMeWidgetData.instance() != null && !EntertainMeWidgetData.instance().getEZWidgetInfo().isEmpty()
					&& !EntertainMeWidgetData.instance().getEZSideWidgetInfo().isEmpty()) {
				eUri = EntertainMeWidgetData.instance().getEZWidgetInfo().get(0).getEntTVUri();
				eSrc = EntertainMeWidgetData.instance().getEZWidgetInfo().get(0).getEntTVSrc();
				mUri = EntertainMeWidgetData.instance().getEZWidgetInfo().get(0).getEntMusicUri();
				mSrc = EntertainMeWidgetData.instance().getEZWidgetInfo().get(0).getEntMusicSrc();
				
				t1Uri = EntertainMeWidgetData.instance().getEZSideWidgetInfo().get(0).getTVSb1Uri();
				t2Uri = EntertainMeWidgetData.instance().getEZSideWidgetInfo().get(0).getTVSb2Uri();
				m1Uri = EntertainMeWidgetData.instance().getEZSideWidgetInfo().get(0).getMUSb1Uri();
				m2Uri = EntertainMeWidgetData.instance().getEZSideWidgetInfo().get(0).getMUSb2Uri();
				
				// The music image is fetched only after the TV image loads, which skips the second
				// download once the first has failed.
				eTV = DeepLinkConstants.loadImageFromURL(eSrc);
		    	if (eTV != null) {
		    		eMusic = DeepLinkConstants.loadImageFromURL(mSrc);
		    	}
			} else {
				// The refresh layout appears here; onPostExecute then sees eTV as null and calls
				// runWidget again.
				runWidget(mContext);
			}
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			checkImages();
		}
		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before the load: it hides refresh and shows the buttons and
			// the progress bar. It also sets manager, which buildUpdate later uses.
			thisWidget = new ComponentName(mContext, EzAppWidgetProvider.class);
			rView.setViewVisibility(R.id.refresh_ezme_layout, 4);
			rView.setViewVisibility(R.id.btn_ezme_widget_ez, 0);
			rView.setViewVisibility(R.id.btn_ezme_featured_tv, 0);
			rView.setViewVisibility(R.id.btn_ezme_free_song, 0);
			rView.setViewVisibility(R.id.pb_ezme_layout, 0);
	    	manager = AppWidgetManager.getInstance(mContext);
	    	manager.updateAppWidget(thisWidget, rView);
		}
		private void checkImages() {
			if(eTV != null &&  eMusic != null) {
			// Both images are present, so the URIs were set in this run as well.
			buildUpdate(mContext);
			} else {
				runWidget(mContext);
			}
		}
		
	    /**
	     * eUri, mUri, t1Uri and t2Uri must be non-null, because each is lower-cased below.
	     */
	    public void buildUpdate(Context context) {
	    	/* Globally accessible widget component */
	    	thisWidget = new ComponentName(mContext, EzAppWidgetProvider.class);
	    	
			/* Update images */
			rView.setViewVisibility(R.id.pb_ezme_layout, 4);
			// The load is done, so the progress bar and the refresh layout are both hidden.
			rView.setViewVisibility(R.id.refresh_ezme_layout, 4);
			rView.setImageViewBitmap(R.id.iv_ezme_free_song, eMusic);
			rView.setImageViewBitmap(R.id.iv_ezme_featured_tv, eTV);
			
			
			// These three intents open LaunchZone pages by key: the TV page from t1Uri, the music
			// page from m1Uri and the fixed main page.
			Intent tvMovie = new Intent(context, LaunchZone.class);
			tvMovie.putExtra("com.evdaro.extra.CONTENT_PAGE",
					t1Uri);
			tvMovie.putExtra("com.evdaro.extra.source", "ezme_widget");
			tvMovie.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			tvMovie.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			
			Intent music = new Intent(context, LaunchZone.class);
			music.putExtra("com.evdaro.extra.CONTENT_PAGE",
					m1Uri);
			music.putExtra("com.evdaro.extra.source", "ezme_widget");
			music.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			music.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			Intent entMe = new Intent(context, LaunchZone.class);
			entMe.putExtra("com.evdaro.extra.CONTENT_PAGE",
					"zone_ent_main");
			entMe.putExtra("com.evdaro.extra.source", "ezme_widget");
			entMe.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			entMe.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			
			
			// The deep-link buttons become Params that name an action and a URI; Action turns them
			// into intents below.
			Params paramsFree = new Params("sprint-music", mUri, null,
					null, null);
			Params premere = new Params("sprint-tv", eUri, null, null,
					null);
			Params shop = new Params("sprint-music", m2Uri, null,
					null, null);
			Params freeTv = new Params("sprint-tv", t2Uri, null,
					null, null);
			// The "app" action carries a package name instead of a URI.
			Params thirdParty = new Params("app", "com.shazam.android",
					null, null, null);

			
			Intent intentPremere = Action.instance().createIntent(context, premere);
			intentPremere.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
	        intentPremere.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	
			Intent freeTrackIntent = Action.instance().createIntent(context, paramsFree);
			freeTrackIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
	        freeTrackIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        
			Intent intentShop = Action.instance().createIntent(context, shop);
			intentShop.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
	        intentShop.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        
			Intent intentFreetv = Action.instance().createIntent(context, freeTv);
			intentFreetv.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
	        intentFreetv.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        
			Intent intentThird = Action.instance().createIntent(context, thirdParty);
			intentThird.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
	        intentThird.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			
			// Each launch intent is wrapped with a widget click ReportItem so the tap is reported.
			Intent reportPremere = ReportableActivity.getReportableIntent(context, intentPremere, new ReportItem(ReportItem.TYPE_WIDGET, "click", System.currentTimeMillis()));
			reportPremere.setData(Uri.parse("data://" + eUri.toLowerCase()));
			reportPremere.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			reportPremere.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			
			Intent reportFreeTrack = ReportableActivity.getReportableIntent(context, freeTrackIntent, new ReportItem(ReportItem.TYPE_WIDGET, "click", System.currentTimeMillis()));
			reportFreeTrack.setData(Uri.parse("data://" + mUri.toLowerCase()));
			reportFreeTrack.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			reportFreeTrack.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			
			Intent reportTvMovie = ReportableActivity.getReportableIntent(context, tvMovie, new ReportItem(ReportItem.TYPE_WIDGET, "click", System.currentTimeMillis()));
			reportTvMovie.setData(Uri.parse("data://" + t1Uri.toLowerCase()));
			reportTvMovie.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			reportTvMovie.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			
			Intent reportFreeTV = ReportableActivity.getReportableIntent(context, intentFreetv, new ReportItem(ReportItem.TYPE_WIDGET, "click", System.currentTimeMillis()));
			reportFreeTV.setData(Uri.parse("data://" + t2Uri.toLowerCase()));
			reportFreeTV.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			reportFreeTV.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			
			Intent reportMusic = ReportableActivity.getReportableIntent(context, music, new ReportItem(ReportItem.TYPE_WIDGET, "click", System.currentTimeMillis()));
			// Unlike the TV links, m1Uri and m2Uri go into the data URI without lower-casing.
			reportMusic.setData(Uri.parse("data://" + m1Uri));
			reportMusic.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			reportMusic.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			
			Intent reportShop = ReportableActivity.getReportableIntent(context, intentShop, new ReportItem(ReportItem.TYPE_WIDGET, "click", System.currentTimeMillis()));
			reportShop.setData(Uri.parse("data://" + m2Uri));
			reportShop.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			reportShop.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			
			Intent reportThirdParty = ReportableActivity.getReportableIntent(context, intentThird, new ReportItem(ReportItem.TYPE_WIDGET, "click", System.currentTimeMillis()));
			reportThirdParty.setData(Uri.parse("data://ezmethirdparty"));
			reportThirdParty.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			reportThirdParty.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			
			Intent reportEzMe = ReportableActivity.getReportableIntent(context, entMe, new ReportItem(ReportItem.TYPE_WIDGET, "click", System.currentTimeMillis()));
			reportEzMe.setData(Uri.parse("data://ezme"));
			reportEzMe.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			reportEzMe.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			
			// Each PendingIntent is told apart from the others only by its wrapper's data URI.
			PendingIntent pendingPremere = PendingIntent.getActivity(context, 0, reportPremere, PendingIntent.FLAG_UPDATE_CURRENT);
			PendingIntent pendingFreeTrack = PendingIntent.getActivity(context, 0, reportFreeTrack, PendingIntent.FLAG_UPDATE_CURRENT);
			PendingIntent pendingTvMovie = PendingIntent.getActivity(context, 0, reportTvMovie, PendingIntent.FLAG_UPDATE_CURRENT);
			PendingIntent pendingFree = PendingIntent.getActivity(context, 0, reportFreeTV, PendingIntent.FLAG_UPDATE_CURRENT);
			PendingIntent pendingMusic = PendingIntent.getActivity(context, 0, reportMusic, PendingIntent.FLAG_UPDATE_CURRENT);
			PendingIntent pendingShop = PendingIntent.getActivity(context, 0, reportShop, PendingIntent.FLAG_UPDATE_CURRENT);
			PendingIntent pendingThird = PendingIntent.getActivity(context, 0, reportThirdParty, PendingIntent.FLAG_UPDATE_CURRENT);
			PendingIntent pendingEzMe = PendingIntent.getActivity(context, 0, reportEzMe, PendingIntent.FLAG_UPDATE_CURRENT);
			
			// Each button gets its PendingIntent; the views take effect only with the update call
			// below.
			rView.setOnClickPendingIntent(R.id.btn_ezme_featured_tv, pendingPremere);
			rView.setOnClickPendingIntent(R.id.btn_ezme_free_song, pendingFreeTrack);
			rView.setOnClickPendingIntent(R.id.btn_ezme_tv, pendingTvMovie);
			rView.setOnClickPendingIntent(R.id.btn_ezme_free_tv, pendingFree);
			rView.setOnClickPendingIntent(R.id.btn_ezme_music, pendingMusic);
			rView.setOnClickPendingIntent(R.id.btn_ezme_shop_music, pendingShop);
			rView.setOnClickPendingIntent(R.id.btn_ezme_3rd_party, pendingThird);
			rView.setOnClickPendingIntent(R.id.btn_ezme_widget_ez, pendingEzMe);
			// Uses manager from onPreExecute or runWidget, which have always run before this in
			// the load cycle.
			manager.updateAppWidget(thisWidget, rView);
	    }
	}
}
