/*
 * Runs a home-screen music widget that fetches a feed, downloads one album image and four sidebar
 * images, and then shows them with click targets, or falls back to a refresh view. onUpdate stores
 * the context, builds the RemoteViews and starts MusicUpdateService. The service starts a
 * MusicUpdater task. The task shows a progress state, loads the data and images into static
 * fields, and then either builds the full view or calls runWidget. Every step reads and changes
 * the same static fields, including the single shared rView, and pushes it to every widget
 * instance through a ComponentName.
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
import com.evdaro.zone.lib.data.MusicWidgetData;
import com.evdaro.zone.lib.entertainment.DeepLinkConstants;
import com.evdaro.zone.sprint.dev.R;

public class MusicAppWidgetProvider extends ReportableAppWidgetProvider  {
	/**
	 * Static state shared by the provider, the service and the task. It is written by onUpdate,
	 * runWidget, the service and doInBackground, and read later by buildUpdate, so its values last
	 * only as long as the process does.
	 */
	static Context mContext;
	static String widgetUrl = null;
	static String mTitle;
	static String mArtist;
	static String mSrc;
	static String mUri;
	static String sb1Uri;
	static String sb2Uri;
	static String sb3Uri;
	static String sb4Uri;
	static String sb1Src;
	static String sb2Src;
	static String sb3Src;
	static String sb4Src;
	static RemoteViews rView = null;
	static ComponentName thisWidget = null;
	static AppWidgetManager manager;
	
   @Override
   public void onUpdate(Context context, AppWidgetManager appWidgetManager,
		   int[] appWidgetIds) {
	   mContext = context;
	   // appWidgetIds is ignored, because every later update targets all instances through the
	   // provider's ComponentName rather than single ids.
	   rView = new RemoteViews(mContext.getPackageName(), R.layout.music_widget_layout);
	   widgetUrl = context.getResources().getString(R.string.music_widget_link);	   
	   // The service does the work, so onUpdate itself returns without any network access.
	   mContext.startService(new Intent(mContext, MusicUpdateService.class));
	}
   /**
    * Only hands off to MusicWidgetData.showPrevious, and touches none of the static views here.
    */
   public static void restoreWidget(Context context){
	   MusicWidgetData.showPrevious(context);
   }
   /**
    * Builds the idle or refresh state: the refresh layout is visible, while the progress bar and
    * all six click masks are hidden. Because it replaces rView, any later buildUpdate works on
    * this new view and not on an earlier one.
    */
   public static void runWidget(Context context) {
	   // The application context is stored in the static field, so the field never keeps a
	   // reference to the caller's context.
	   mContext = context.getApplicationContext();
	   thisWidget = new ComponentName(mContext, MusicAppWidgetProvider.class);
       
	   rView = new RemoteViews(mContext.getPackageName(),
               R.layout.music_widget_layout);
	   
	   rView.setViewVisibility(R.id.refresh_music_layout,View.VISIBLE);
	   rView.setViewVisibility(R.id.pb_music_layout, View.INVISIBLE);
	   rView.setViewVisibility(R.id.btn_zone_music_album_mask, View.INVISIBLE);
	   rView.setViewVisibility(R.id.btn_zone_music_mask, View.INVISIBLE);
	   rView.setViewVisibility(R.id.btn_zone_music_plus_mask, View.INVISIBLE);
	   rView.setViewVisibility(R.id.btn_zone_third_party_one_mask, View.INVISIBLE);
	   rView.setViewVisibility(R.id.btn_zone_third_party_two_mask, View.INVISIBLE);
	   rView.setViewVisibility(R.id.btn_music_widget_ez, View.INVISIBLE);
	   
	   Intent widgetUpdateIntent = new Intent(context, MusicUpdateService.class);
       // Tapping refresh starts MusicUpdateService again, which runs the whole fetch cycle once
       // more.
       PendingIntent mUpdater = PendingIntent.getService(context, 0, widgetUpdateIntent, 0);
	   
	   rView.setOnClickPendingIntent(R.id.btn_refresh_con, mUpdater);
	   
	   manager = AppWidgetManager.getInstance(context);
	   manager.updateAppWidget(thisWidget, rView);
   }

	@Override
	protected ReportItem getEnabledReportItem() {
		// Hook for the reporting base class that records the widget being enabled, with type
		// TYPE_WIDGET and the current time.
		ReportItem mReport = new ReportItem(ReportItem.TYPE_WIDGET, 
				"widget_enabled", System.currentTimeMillis());
		return mReport;
	}

	@Override
	protected ReportItem getDeletedReportItem() {
		// Same as the enabled report, but tagged "widget_deleted".
		ReportItem mReport = new ReportItem(ReportItem.TYPE_WIDGET, 
				"widget_deleted", System.currentTimeMillis());
		return mReport;
	}
	
	/**
	 * Fetch task. onPreExecute and onPostExecute run on the main thread around doInBackground, and
	 * results pass between them only through the static fields.
	 */
	public static class MusicUpdater extends AsyncTask<String, Void, Void> {
		/**
		 * The five bitmaps that checkImages tests. All five must be non-null before buildUpdate is
		 * used.
		 */
		static Bitmap mAlbum;
		static Bitmap mBar1;
		static Bitmap mBar2;
		static Bitmap mBar3;
		static Bitmap mBar4;
		
		@Override
		protected Void doInBackground(String... params) {
			
			MusicWidgetData.loadFromUrl (mContext.getApplicationContext(), params[0]);
			// mAlbum is cleared before each run. If the feed check below fails, checkImages then
			// sees a null album and shows the refresh view.
			mAlbum = null;
			// Goes ahead only when the data instance exists and all five lists have at least one
			// entry. Only element 0 of each list is used.
			if(MusicWidgetData.instance() != null && !MusicWidgetData.instance().getMusicInfo().isEmpty()
					&& !MusicWidgetData.instance().getSidebarOne().isEmpty() && !MusicWidgetData.instance().getSidebarTwo().isEmpty()
					&& !MusicWidgetData.instance().getSidebarThree().isEmpty() && !MusicWidgetData.instance().getSidebarFour().isEmpty()){
				mTitle = MusicWidgetData.instance().getMusicInfo().get(0).getTitle();
				mArtist = MusicWidgetData.instance().getMusicInfo().get(0).getArtist();
				mUri = MusicWidgetData.instance().getMusicInfo().get(0).getUri();
				mSrc = MusicWidgetData.instance().getMusicInfo().get(0).getSrc();
				
				sb1Uri = MusicWidgetData.instance().getSidebarOne().get(0).getSidebarUri();
				sb2Uri = MusicWidgetData.instance().getSidebarTwo().get(0).getSidebarUri();
				sb3Uri = MusicWidgetData.instance().getSidebarThree().get(0).getSidebarUri();
				sb4Uri = MusicWidgetData.instance().getSidebarFour().get(0).getSidebarUri();
				
				sb1Src = MusicWidgetData.instance().getSidebarOne().get(0).getSidebarSrc();
				sb2Src = MusicWidgetData.instance().getSidebarTwo().get(0).getSidebarSrc();
				sb3Src = MusicWidgetData.instance().getSidebarThree().get(0).getSidebarSrc();
				sb4Src = MusicWidgetData.instance().getSidebarFour().get(0).getSidebarSrc();
				
				// The downloads are chained, so each one is tried only if the one before it
				// returned a bitmap. For example, if the album fails, none of the four sidebar
				// images are requested.
				mAlbum = DeepLinkConstants.loadImageFromURL (mSrc);
				if(mAlbum != null)
					mBar1 = DeepLinkConstants.loadImageFromURL (sb1Src);
				if(mBar1 != null)
					mBar2 = DeepLinkConstants.loadImageFromURL (sb2Src);
				if(mBar2 != null)
					mBar3 = DeepLinkConstants.loadImageFromURL (sb3Src);
				if(mBar3 != null)
					mBar4 = DeepLinkConstants.loadImageFromURL (sb4Src);
			}else {
				// Feed missing or incomplete, so the refresh view is shown instead.
				runWidget(mContext);	
			}
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			// Show the content only when every image loaded; otherwise fall back to the refresh view
			checkImages();
		}
		@Override
		protected void onPreExecute() {
			
			// Switches to the loading state: the progress bar is shown, the refresh layout is
			// hidden and the click masks become visible before the fetch starts.
			thisWidget = new ComponentName(mContext, MusicAppWidgetProvider.class);
			rView.setViewVisibility(R.id.pb_music_layout, View.VISIBLE);
			rView.setViewVisibility(R.id.refresh_music_layout,View.INVISIBLE);
			rView.setViewVisibility(R.id.btn_zone_music_album_mask, View.VISIBLE);
			rView.setViewVisibility(R.id.btn_zone_music_mask, View.VISIBLE);
			rView.setViewVisibility(R.id.btn_zone_music_plus_mask, View.VISIBLE);
			rView.setViewVisibility(R.id.btn_zone_third_party_one_mask, View.VISIBLE);
			rView.setViewVisibility(R.id.btn_zone_third_party_two_mask, View.VISIBLE);
			rView.setViewVisibility(R.id.btn_music_widget_ez, View.VISIBLE);
			manager = AppWidgetManager.getInstance(mContext);
			manager.updateAppWidget(thisWidget, rView);

		}
		
		/**
		 * Picks the final view. If any of the five bitmaps is null, runWidget shows the refresh
		 * state; otherwise buildUpdate fills in the content.
		 */
		private  void checkImages(){

			if(mAlbum == null ||
				mBar1 == null ||
				mBar2 == null ||
				mBar3 == null ||
				mBar4 == null){
				runWidget(mContext);
			}else {
				buildUpdate(mContext);
			}
		}
		/**
		 * Fills the shared rView with the title, artist and five images, then wires six click
		 * targets, each wrapped in a click report, and pushes the result to all instances.
		 */
		public void  buildUpdate(Context context){

			thisWidget = new ComponentName(context, MusicAppWidgetProvider.class);
			manager = AppWidgetManager.getInstance(context);
			
			rView.setViewVisibility(R.id.pb_music_layout, View.INVISIBLE);
			rView.setViewVisibility(R.id.refresh_music_layout,View.INVISIBLE);
			
			rView.setTextViewText(R.id.tv_zone_music_song,mTitle);
			rView.setTextViewText(R.id.tv_zone_music_artist,mArtist);	
			
			rView.setImageViewBitmap(R.id.iv_zone_music_album, mAlbum);
			rView.setImageViewBitmap(R.id.iv_zone_music, mBar1);
			rView.setImageViewBitmap(R.id.iv_zone_music_plus, mBar2);
			rView.setImageViewBitmap(R.id.iv_zone_third_party_one, mBar3);
			rView.setImageViewBitmap(R.id.iv_zone_third_party_two, mBar4);
			
			// The main album tile and sidebar two go through Action with type "sprint-music",
			// while sidebars three and four use type "app". Sidebar one does not use Action and
			// opens LaunchZone directly.
			Params paramsFree = new Params("sprint-music", mUri, null, null, null);
			Params paramsMusicPlus = new Params("sprint-music", sb2Uri, null, null, null);
			Params paramsThirdTwo = new Params("app", sb4Uri, null, null, null);
			Params paramsThirdOne = new Params("app", sb3Uri, null, null, null);
			
		     // Pending intent for Zone Music
			Intent zoneMusic = new Intent(context, LaunchZone.class);
			// sb1Uri is passed as the content page to open, not as an action URI.
			zoneMusic.putExtra("com.evdaro.extra.CONTENT_PAGE", sb1Uri);
			zoneMusic.putExtra("com.evdaro.extra.source", "music_widget");
			zoneMusic.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			zoneMusic.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			
			Intent newMusicPlus = Action.instance().createIntent(context, paramsMusicPlus);
			newMusicPlus.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			newMusicPlus.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			
			Intent freeTrackIntent = Action.instance().createIntent(context, paramsFree);
			freeTrackIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			freeTrackIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			
			Intent mThirdTwo = Action.instance().createIntent(context, paramsThirdTwo);
			mThirdTwo.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			mThirdTwo.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			
			Intent mThirdOne = Action.instance().createIntent(context, paramsThirdOne);
			mThirdOne.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			mThirdOne.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			
			// Target of the widget's own button: a fixed content page rather than a feed value.
			Intent entMe = new Intent(context, LaunchZone.class);
			entMe.putExtra("com.evdaro.extra.CONTENT_PAGE", "zone_ent_main");
			entMe.putExtra("com.evdaro.extra.source", "music_widget");
			entMe.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			entMe.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			
			Intent reportMusic = ReportableActivity.getReportableIntent(context, zoneMusic,
					new ReportItem(ReportItem.TYPE_WIDGET, 
							"click", System.currentTimeMillis()));
			// A distinct data URI per target is needed because all six PendingIntents use request
			// code 0 with FLAG_UPDATE_CURRENT. Intents that match apart from their extras would
			// share one PendingIntent, and the last extras would win. If two feed URIs lower-case
			// to the same string, those two targets share one PendingIntent.
			reportMusic.setData(Uri.parse("data://" + sb1Uri.toLowerCase()));
			reportMusic.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			reportMusic.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			
			Intent reportMusicPlus = ReportableActivity.getReportableIntent(context, newMusicPlus,
					new ReportItem(ReportItem.TYPE_WIDGET, 
							"click", System.currentTimeMillis()));
			reportMusicPlus.setData(Uri.parse("data://" + sb2Uri.toLowerCase()));
			reportMusicPlus.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			reportMusicPlus.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			
			Intent reportFreeTrack = ReportableActivity.getReportableIntent(context, freeTrackIntent,
					new ReportItem(ReportItem.TYPE_WIDGET, 
							"click", System.currentTimeMillis()));
			reportFreeTrack.setData(Uri.parse("data://" + mUri.toLowerCase()));
			reportFreeTrack.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			reportFreeTrack.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			
			Intent reportThirdOne = ReportableActivity.getReportableIntent(context, mThirdOne,
					new ReportItem(ReportItem.TYPE_WIDGET, 
							"click", System.currentTimeMillis()));
			reportThirdOne.setData(Uri.parse("data://" + sb3Uri.toLowerCase()));
			reportThirdOne.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			reportThirdOne.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			
			Intent reportThirdTwo = ReportableActivity.getReportableIntent(context, mThirdTwo,
					new ReportItem(ReportItem.TYPE_WIDGET, 
							"click", System.currentTimeMillis()));
			reportThirdTwo.setData(Uri.parse("data://" + sb4Uri.toLowerCase()));
			reportThirdTwo.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			reportThirdTwo.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			
			Intent reportEntMe = ReportableActivity.getReportableIntent(context, entMe,
					new ReportItem(ReportItem.TYPE_WIDGET, 
							"click", System.currentTimeMillis()));
			// Fixed data value, so this target stays separate from the feed-driven ones.
			reportEntMe.setData(Uri.parse("data://entme"));
			reportEntMe.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			reportEntMe.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			
			// FLAG_UPDATE_CURRENT replaces the extras of a matching existing PendingIntent, so
			// each refresh applies the latest URIs and report timestamps.
			PendingIntent musicPlusIntent = PendingIntent.getActivity(context,0, reportMusicPlus,
					PendingIntent.FLAG_UPDATE_CURRENT);
			PendingIntent musicIntent = PendingIntent.getActivity(context,0, reportMusic,
					PendingIntent.FLAG_UPDATE_CURRENT);
			PendingIntent freeTrackPendingIntent = PendingIntent.getActivity(context,0, reportFreeTrack,
					PendingIntent.FLAG_UPDATE_CURRENT);
			PendingIntent intentThirdTwo = PendingIntent.getActivity(context,0, reportThirdTwo,
					PendingIntent.FLAG_UPDATE_CURRENT);
			PendingIntent intentThirdOne = PendingIntent.getActivity(context,0, reportThirdOne,
					PendingIntent.FLAG_UPDATE_CURRENT);
			PendingIntent entMeIntent = PendingIntent.getActivity(context,0, reportEntMe, 
					PendingIntent.FLAG_UPDATE_CURRENT);
			
			// Clicks are bound to the mask views that onPreExecute made visible, not to the image
			// views beneath them.
			rView.setOnClickPendingIntent( R.id.btn_zone_music_mask, musicIntent );
			rView.setOnClickPendingIntent( R.id.btn_zone_music_plus_mask, musicPlusIntent );
			rView.setOnClickPendingIntent( R.id.btn_zone_music_album_mask, freeTrackPendingIntent );
			rView.setOnClickPendingIntent( R.id.btn_zone_third_party_two_mask, intentThirdTwo );
			rView.setOnClickPendingIntent( R.id.btn_zone_third_party_one_mask, intentThirdOne );
			rView.setOnClickPendingIntent( R.id.btn_music_widget_ez, entMeIntent );
			
			// Tell the widget manager
			manager.updateAppWidget(thisWidget, rView);
			
		}
	
	}
    /**
     * Entry point for both onUpdate and the refresh button. It starts a fetch only when a
     * connection is available.
     */
    public static class MusicUpdateService extends Service {
    	
    	@Override
      	public int onStartCommand(Intent intent, int flags, int startId) {
    		
    		// Fills in any static that is still null, for a start that happens without onUpdate
    		// having run in this process.
    		if(mContext == null)
    			mContext = getApplicationContext();
    		if(rView == null)
    			rView = new RemoteViews(getPackageName(), R.layout.music_widget_layout);
    		if(widgetUrl == null)
    			widgetUrl = getResources().getString(R.string.music_widget_link);
    		
    		// Each online start runs a new task, so repeated taps can start more than one fetch at
    		// once.
    		if(DeepLinkConstants.checkConnection(getApplicationContext())){
    			MusicUpdater update = new MusicUpdater();
    			// widgetUrl is a static field set in onUpdate or above, and the task reads it as params[0].
    			update.execute(widgetUrl );
    		}else{
    			
    			// When offline, the refresh view is shown only if no data instance exists;
    			// otherwise the widget is left as it is.
    			if(MusicWidgetData.instance() == null)
    				runWidget(getApplicationContext());
    		}

			// The system does not restart the service after killing it. The next refresh comes
			// from onUpdate or a tap.
			return START_NOT_STICKY;
      	}
		@Override
		public IBinder onBind(Intent intent) {
			// Started service only, so binding returns null.
			return null;
		}
   }
}
