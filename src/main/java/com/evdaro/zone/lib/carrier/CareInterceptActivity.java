/*
 * Shows the list page used when a care call is intercepted. It builds a help page from downloaded
 * content, adds activation items on devices that are not yet activated, puts contact items at the
 * top, and can play an audio message after a short delay. refreshContentImpl chooses the page and
 * fills the list through a PageItemContainer callback. DelayedSoundTask is handed across
 * configuration changes: it is detached in onRetainCustomNonConfigurationInstance and picked up
 * again in onCreate. onPause and onDestroy can stop playback only through the activity currently
 * attached to the task.
 */
package com.evdaro.zone.lib.carrier;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;

import com.evdaro.psdg.android.commons.Util;
import com.evdaro.zone.lib.core.CoreZone;
import com.evdaro.zone.lib.core.FeatureItem;
import com.evdaro.zone.lib.core.HeaderItem;
import com.evdaro.zone.lib.core.ListPageActivity;
import com.evdaro.zone.lib.core.PageItem;
import com.evdaro.zone.lib.core.PageItemContainer;
import com.evdaro.zone.lib.core.PageItemFactory;
import com.evdaro.zone.lib.core.data.BrandData;
import com.evdaro.zone.lib.core.data.Content;
import com.evdaro.zone.lib.core.data.Image;
import com.evdaro.zone.lib.core.data.Item;
import com.evdaro.zone.lib.core.data.Page;

import java.util.LinkedList;

import org.apache.log4j.Logger;

public class CareInterceptActivity extends ListPageActivity
{
	private Logger log = Logger.getLogger(CareInterceptActivity.class);
	/**
	 * Item ids starting with this prefix are collected and moved to the top of the list in
	 * refreshContentImpl. Both generated activation ids use this prefix.
	 */
	private static final String CONTACT_PREFIX = "contact";
	private static final String ACTIVATE_ITEM = CONTACT_PREFIX +
			"_ActivateItem";
	private static final String ACTIVATE_HEADER = CONTACT_PREFIX +
			"_ActivateHeader";
	private Content mContent = null;
	/**
	 * Milliseconds the background task waits before starting the audio message.
	 */
	private static final int SOUND_DELAY = 1500;
	private DelayedSoundTask mDelayedSoundTask = null;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Audio plays unless the caller passes false for PLAY_AUDIO_MESSAGE, because the extra
		// defaults to true.
		if (getIntent().getBooleanExtra("com.evdaro.zone.PLAY_AUDIO_MESSAGE", true))
		{
			// After a configuration change, the previous instance's task is reused and reattached
			// rather than started again, so the sound is not started a second time.
			Object obj = getLastCustomNonConfigurationInstance();
			if ((obj != null) && (obj instanceof DelayedSoundTask))
			{
				mDelayedSoundTask = (DelayedSoundTask)obj;
			}
			if (mDelayedSoundTask != null)
			{
				mDelayedSoundTask.setActivity(this);
			}
			else
			{
				mDelayedSoundTask = new DelayedSoundTask(this);
				mDelayedSoundTask.execute();
			}
		}
	}

	@Override
	public Object onRetainCustomNonConfigurationInstance()
	{
		// Detach task
		if (mDelayedSoundTask != null)
		{
			// Detaching first means this instance's later onDestroy no longer matches the task's
			// activity, so it leaves the task running for the new instance.
			mDelayedSoundTask.clearActivity(this);
		}
		return mDelayedSoundTask;
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		if (mDelayedSoundTask != null)
		{
			mDelayedSoundTask.cancelOrStop(this);
		}
	}

	@Override
	public void refreshContentImpl(boolean contentChanged, Bundle savedInstanceState)
	{
		Content content = CoreZone.getContent(this);
		// The page is rebuilt only when content changed, a different non-null Content object
		// arrived, or nothing has been shown yet. For example, receiving the same Content instance
		// a second time returns early.
		boolean refresh = (contentChanged || ((content != null) && (content != mContent)) || (mContent == null));
		if (!refresh) return;

		if (content != null)
		{
			// A null content keeps mContent unchanged, so if nothing has been held yet, the next
			// call rebuilds again.
			mContent = content;
		}

		clearItems();
		clearView();
		Page page = null;

		if (content != null)
		{
			// Use the first care page found, in order of preference
			Intent intent = getIntent();
			String carePage = intent.getStringExtra("com.evdaro.zone.CARE_PAGE");
			// Names are tried in order and the first existing page wins. The caller's CARE_PAGE
			// comes first and is skipped when it is null or empty.
			String[] carePageNames = {carePage,"CareIntercept2","CareIntercept","Help2","Help"};
			for (String pageName : carePageNames)
			{
				if (Util.isNonEmptyString(pageName))
				{
					page = content.getPage(pageName);
					if (page != null)
					{
						break;
					}
				}
			}
		}

		if (page != null)
		{
			// Activation items are added below to the result of copy(), not to the page object
			// held by the content.
			page = page.copy();
		}
		else
		{
			String title = getString(R.string.help_title);
			// Fallback page used when there is no content or no care page. It holds one call item
			// for the carrier's care number, added only when that number is known, with "tel:"
			// prefixed if missing; for example, "5551234" becomes "tel:5551234".
			page = new Page("Help", "item_list", null, title, null, null);
			BrandData brandData = BrandData.instance();
			CarrierBrand carrierData = CarrierBrand.instance();
			String contactTitle = getString(R.string.contact_us_title, brandData.getBrand());
			String contactText = getString(R.string.contact_us_text, brandData.getBrand(),
					carrierData.getCustomerCareNumber());

			String number = carrierData.getCustomerCareNumber();
			if (number != null)
			{
				if (!number.startsWith("tel:"))
				{
					number = "tel:" + number;
				}
				// Fake up contact us item
				page.addItem(0,FeatureItem.createItemNoImage("contact_us",contactTitle,contactText,"call",number));
			}
		}


		// On factory-default devices, a not-activated item and then a header are both inserted at
		// position 0, so the header ends up above the item. This is skipped when the page already
		// has an item with id ActivateDeviceItem.
		boolean mustBeActivated = CarrierZone.isFactoryDefault(this);
		if (mustBeActivated)
		{
			// Add activation items unless the page already has one
			boolean hasActivate = false;
			Page contactUsPage = page;
			for (Item item : contactUsPage.getItems())
			{
				if ("ActivateDeviceItem".equals(item.getId()))
				{
					hasActivate = true;
				}
			}
			if (!hasActivate)
			{
				Image image = Image.loadResourceImage(this,R.drawable.sym_not_active);
				contactUsPage.addItem(0,FeatureItem.createItemSmallImage(ACTIVATE_ITEM,
						getString(R.string.not_activated_title),
						getString(R.string.not_activated_text),
						image, "activate", "activate"));
				contactUsPage.addItem(0,HeaderItem.createItem(ACTIVATE_HEADER,
						getString(R.string.activate_title)));
			}
		}

		setPage(page);

		// Collect contact items while the page items are added
		final LinkedList<PageItem> contactItems = new LinkedList<PageItem>();
		// PageItemFactory calls this for each item. Every non-null view item is added to the list,
		// and contact-prefixed ones are also pushed onto the front of contactItems, which
		// therefore holds them in reverse page order.
		PageItemContainer container = new PageItemContainer()
		{
			@Override
			public void addPageItem(Page page, Item item, PageItem pageItem)
			{
				if (pageItem != null)
				{
					if (item.getId().startsWith(CONTACT_PREFIX))
					{
						contactItems.addFirst(pageItem);
					}
					CareInterceptActivity.this.addItem(pageItem);
				}
				else
				{
					CareInterceptActivity.this.log.error("Null page item for '" + item.toString() + "'");
				}
			}
		};

		Intent intent = getIntent();
		for (Item item : page.getItems())
		{
			PageItemFactory.create(page, item, container, intent);
		}

		if (page.getItemCount() > 0)
		{
			Item item = page.getItems().get(0);
		}

		initializeItems(savedInstanceState);

		// Move contact items to front of list
		for (PageItem contactItem : contactItems)
		{
			// Because contactItems is in reverse order, moving each item to the front restores
			// page order at the top. For example, items A, B are collected as B, A and end up as
			// A, B.
			moveBefore(contactItem, null, false);
    	}
		refreshView();
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// Stop any pending or playing sound
		if (mDelayedSoundTask != null)
		{
			mDelayedSoundTask.cancelOrStop(this);
		}
	}

   /**
    * Waits SOUND_DELAY off the main thread and then plays the audio message once. The audio mode
    * stays in-call with the speakerphone off from construction until playback ends or is stopped.
    */
   private static class DelayedSoundTask extends AsyncTask<Void,Void,Boolean>
			implements MediaPlayer.OnCompletionListener
   {
	   private Logger log = Logger.getLogger(DelayedSoundTask.class);
	   /**
	    * cancelOrStop clears this flag under the task's lock, and doInBackground checks it under
	    * the same lock. A stop that arrives before the delay ends therefore prevents playback from
	    * starting.
	    */
	   private boolean mPlayFile = true;
	   private MediaPlayer mMediaPlayer = null;
	   private CareInterceptActivity mActivity = null;
	   private Context mApplicationContext = null;
	   private AudioManager mAudioManager = null;

	   public DelayedSoundTask(CareInterceptActivity activity)
	   {
		   mActivity = activity;
		   // Keep a context for playback independent of the activity reference
		   mApplicationContext = activity.getBaseContext();
		   mAudioManager = (AudioManager)activity.getBaseContext().getSystemService(
				   Context.AUDIO_SERVICE);
		   try
		   {
				// The in-call routing is set at construction, before the delay. Failures here are
				// only logged, and resetSound later returns the mode to normal.
				mAudioManager.setMode(AudioManager.MODE_IN_CALL);
				mAudioManager.setSpeakerphoneOn(false);
		   }
		   catch (Throwable t)
		   {
			   log.error("Routing audio via front speaker", t);
		   }
	   }

	   public void setActivity(CareInterceptActivity activity)
	   {
		   mActivity = activity;
	   }

	   public void clearActivity(CareInterceptActivity activity)
	   {
		   // The task is cleared only when the caller is the attached activity, so a stale
		   // instance cannot detach the new one.
		   if (activity == mActivity)
		   {
			   mActivity = null;
		   }
	   }

	   // Only the activity currently attached to the task may stop it
	   public void cancelOrStop(CareInterceptActivity activity)
	   {
		   if (activity == mActivity)
		   {
			   synchronized (this)
			   {
				   // Clearing the flag and stopping the player under the lock cannot interleave
				   // with doInBackground creating the player.
				   mPlayFile = false;
				   if (mMediaPlayer != null)
				   {
					   try
					   {
						   mMediaPlayer.stop();
					   }
					   catch (Throwable t)
					   {
						   log.error("Canceling MediaPlayer.stop()",t);
					   }
					   cleanupPlayer();
				   }
				   resetSound();
			   }
		   }
	   }

	   @Override
	   protected Boolean doInBackground(Void... none)
	   {
		   try
		   {
			   Thread.sleep(SOUND_DELAY);
		   }
		   catch (InterruptedException ignore)
		   {
			   // Shouldn't happen, just in case.
			   resetSound();
			   return false;
		   }

		   synchronized (this)
		   {
			   if (mPlayFile)
			   {
				   // The player is created on the background thread. Its completion listener
				   // releases the player and restores the audio mode.
				   mMediaPlayer = MediaPlayer.create(mApplicationContext, R.raw.ivr_ht);
				   mMediaPlayer.setOnCompletionListener(this);
				   mMediaPlayer.start();
			   }
		   }

		   return true;
	   }

	   @Override
	   protected void onPostExecute(Boolean result)
	   {
	   }

	   @Override
	   public void onCompletion(MediaPlayer mp)
	   {
		   cleanupPlayer();
		   resetSound();
	   }

	   public void cleanupPlayer()
	   {
		   if (mMediaPlayer != null)
		   {
			   // The field is cleared before release, so a second call, whether from completion or
			   // from cancelOrStop, finds null and does nothing.
			   MediaPlayer toCleanUp = mMediaPlayer;
			   mMediaPlayer = null;
			   try
			   {
				   toCleanUp.release();
			   }
			   catch (Throwable t)
			   {
				   log.error("Cleaning up player",t);
			   }
		   }
	   }

	   public void resetSound()
	   {
		   try
		   {
			    // Returns the audio mode to normal after completion, after a stop, and on
			    // interruption, even when no player was ever created.
			    mAudioManager.setMode(AudioManager.MODE_NORMAL);
		   }
		   catch (Throwable t)
		   {
			   log.error("AudioManager resetSound",t);
		   }
	   }
    }
}
