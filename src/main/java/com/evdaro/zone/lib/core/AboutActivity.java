/*
 * Builds the About page as a list of DisplayableItem rows and shows it in a ListView.
 * refreshContentImpl rebuilds every row from the current Content, the package version, Prefs and
 * BrandData, but only when CoreZone returns a different Content object or a rebuild is forced.
 * Each row's onCreate hands it to addToView, so rows land in whatever adapter clearView created
 * last. Tapping a row turns its createActionParams into an Action dispatch. A multi-tap on the
 * action bar, its title or the top header row sets debug mode and forces a rebuild that appends a
 * debug panel.
 */
package com.evdaro.zone.lib.core;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evdaro.psdg.android.commons.Util;
import com.evdaro.psdg.android.eggs.MultiTapTouchListener;
import com.evdaro.zone.lib.core.action.Action;
import com.evdaro.zone.lib.core.action.Params;
import com.evdaro.zone.lib.core.action.RefreshAction;
import com.evdaro.zone.lib.core.data.BrandData;
import com.evdaro.zone.lib.core.data.Content;
import com.evdaro.zone.lib.core.data.UserViewable;
import com.evdaro.zone.lib.core.style.TextViewStyle;

import java.io.File;
import java.io.PrintStream;
import java.util.Date;

import org.apache.log4j.Logger;

/**
 *  Displays the "About this App" page.
 */
public class AboutActivity extends DisplayableActivity
{
	public static final String PAGE_TYPE = "about_page";
	/**
	 * One style instance shared by every text row built here, applied each time a row view is
	 * bound.
	 */
	private static TextViewStyle sTextStyle = new TextViewStyle("feature_text");
	
	private Logger log = Logger.getLogger(AboutActivity.class);

	/**
	 * The Content the rows were last built from; it is compared by reference, not by value, to
	 * decide whether a rebuild is needed.
	 */
	private Content mContent = null;
	/**
	 * One listener instance is shared by the action bar, its title view and the header row, so
	 * taps on any of them go to the same callback.
	 */
	private MultiTapTouchListener mDebugListener = null;
	/**
	 * Once the multi-tap callback sets this, nothing here clears it, so every later rebuild for
	 * this activity instance keeps the debug rows.
	 */
	private boolean mDebug = false;
	private ListView mListView = null;
	/**
	 * Replaced by each clearView call; rows add themselves to whichever instance is current when
	 * their onCreate runs.
	 */
	private DisplayableItemListAdapter mListAdapter = null;
	
	final AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
        	// Positions at or past getCount() are ignored, so only indexes the adapter actually
        	// holds are looked up.
        	if (position < mListAdapter.getCount())
	        {
	        	DisplayableItem displayableItem = mListAdapter.get(position);
	        	// The row decides what happens: a link row wraps its Intent in Params, the refresh
	        	// row names an action, and a link without an Intent returns null, which is passed
	        	// on unchanged.
	        	Action.instance().doAction(AboutActivity.this, displayableItem.createActionParams());
	        }
	    }
	};
	
	@Override
	public void addToView(DisplayableItem item)
	{
		// Called from each row's onCreate; it relies on clearView having created the adapter
		// before any row is added.
		mListAdapter.addToView(item);
	}
	
	@Override
	protected void clearView()
	{
		// The old adapter is emptied before it is replaced, so a ListView still bound to it shows
		// no stale rows until refreshView sets the new one.
		if (mListAdapter != null)
		{
			mListAdapter.clear();
		}
		mListAdapter = new DisplayableItemListAdapter();
	}

    @Override
	public void onCreate(Bundle savedInstanceState)
	{
        // Created first so the listener is ready when the action bar and header row are wired. The
        // callback forces the rebuild because, with an unchanged Content, an unforced refresh
        // would skip it and the debug rows would not appear.
        mDebugListener = new MultiTapTouchListener(3, this, new Runnable()
        {
			@Override
			public void run()
			{
				log.info("Enabling debug mode");
				mDebug = true;
				refreshContent(true, null);
			}
		});

		super.onCreate(savedInstanceState);

		// The layout must be set before findViewById can find the list and the action bar.
		setContentView(R.layout.list_page_activity);
		
		configureActionOverflow();
		
		mListView = (ListView) findViewById(R.id.page_item_list);
		
		mListView.setOnItemClickListener(onItemClick);
		
		// Load content
		refreshContent(false, savedInstanceState);

		// Attach to action bar if present
		View actionBar = findViewById(R.id.action_bar);
		// The action bar and its title are both optional in the layout; each one is wired only
		// when it is found.
		if (actionBar != null)
		{
			actionBar.setOnTouchListener(mDebugListener);
			View actionTitle = actionBar.findViewById(R.id.actionbar_title);
			if (actionTitle != null)
			{
				actionTitle.setOnTouchListener(mDebugListener);
			}
		}
	}
	
    @Override
    protected void refreshView()
    {
        // An empty adapter means no rows were built, so the user is told and the activity
        // finishes.
        if (mListAdapter.isEmpty())
        {
            Toast.makeText(this, "No items to display for about page.", Toast.LENGTH_LONG).show();
            finish();
        }

        mListView.setAdapter(mListAdapter);
    }
    
	@Override
	public void onResume()
	{
		// Runs before super.onResume; passing false lets an unchanged Content object keep the
		// current rows.
		refreshContent(false, null);
		super.onResume();
	}
	
	@Override
	public void refreshContentImpl(boolean force, Bundle savedInstanceState)
	{
		Content content = CoreZone.getContent(this);
		
		// For example, when CoreZone returns a new Content instance the page is rebuilt. When it
		// returns the same instance and force is false, nothing below runs, not even refreshView.
		if ((content != mContent) || force)
		{
			mContent = content;

			clearItems();	// Clear existing AboutPageItems from the list of page items
			clearView(); 	// Clear any existing about page views (e.g. used for page refresh)
			
        	// The title uses the multi-tap header variant, so tapping the page title counts toward
        	// enabling debug mode.
        	addItem(new MultitapRawTextHeaderItem(this, getString(R.string.about_title, getString(R.string.app_name))));
			
			// Collects HTML lines separated by <br/>; AboutPageTextItem later renders the result
			// with Html.fromHtml.
			StringBuilder msg = new StringBuilder();
			msg.append(getString(R.string.app_name)).append("<br/>");
			
			// Stays "N/A" when the package lookup throws, so the version line is still written.
			String versionName = "N/A";
			try
			{
				PackageManager manager = this.getPackageManager();
				PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
				versionName = info.versionName;
			}
			catch (Exception e)
			{
				log.error("Exception - Couldn't find package information in PackageManager", e);
			}
			msg.append(getString(R.string.version_label)).append(" ").append(versionName).append("<br/>");
			
			Prefs prefs = new Prefs(this);
			
			msg.append(BrandData.instance().getCopyright()).append("<br/>");

			// The stored value is treated as milliseconds since the epoch, turned into a Date,
			// then formatted by Util.formatDate; the next scheduled update below is handled the
			// same way.
			Date lastUpdate = new Date(prefs.getLastUpdate());
	        msg.append(getString(R.string.last_update_label))
		        .append(" ").append(Util.formatDate(lastUpdate)).append("<br/>");

			Date nextUpdate = new Date(prefs.getNextScheduledUpdate());
	        msg.append(getString(R.string.next_update_label))
		        .append(" ").append(Util.formatDate(nextUpdate)).append("<br/>");
			
	        // Uses mContent, which was just assigned the current Content above.
	        msg.append(getString(R.string.content_version_label)).append(" ").append(mContent.getVersion());
	        
	        addItem(new AboutPageTextItem(msg.toString()));
	        
			// Building the privacy intent may fail. Any Throwable is logged, and both the header
			// and the link are then left out instead of stopping the page build.
			Intent privacyIntent = null;
			try
			{
			    Bundle bundle = new Bundle();
			    // The hide_buttons flag travels to the privacy policy screen inside the Params
			    // bundle.
			    bundle.putBoolean("hide_buttons", true);

				Params params = new Params("privacy_policy", null, null, null, bundle);
				privacyIntent = Action.instance().createIntent(this, params);
			}
			catch (Throwable t)
			{
			    log.error("dispatch privacy policy error", t);
			}
			if (privacyIntent != null)
		    {
		    	addItem(new RawTextHeaderItem(this, getString(R.string.about_privacy_statement_label)));
		    	addItem(new AboutPageLink(getString(R.string.about_privacy_statement_text), privacyIntent));
		    }
			
		    // Link to settings page
		    Intent settingsIntent = new Intent(this, SettingsActivity.class);
		    if (settingsIntent != null)
		    {
		    	addItem(new RawTextHeaderItem(this, getString(R.string.about_settings_label)));
		    	addItem(new AboutPageLink(getString(R.string.about_settings_text), settingsIntent));
		    }
		    
		    // Refresh Content
		    addItem(new RawTextHeaderItem(this, getString(R.string.about_refresh_content_label)));
	    	// Unlike the other links this row holds no Intent; its Params name the "refresh"
	    	// action, which Action resolves when the row is clicked.
	    	addItem(new AboutPageActionLink(getString(R.string.about_refresh_content_text), "refresh", null, null));

		    // Developed by
		    BrandData brandData = BrandData.instance();
		    
		    // Each brand field gets a section only when Util.isNonEmptyString accepts it, and a
		    // header is always added together with its row, never alone.
		    String developedBy = brandData.getString("developed_by", "");
			if (Util.isNonEmptyString(developedBy))
			{
				addItem(new RawTextHeaderItem(this, getString(R.string.about_developed_by_label)));
    			// A null Intent makes this row display-only, because
    			// AboutPageLink.createActionParams then returns null.
    			addItem(new AboutPageLink(developedBy, null));
			}
			
			// Website
			String website = brandData.getString("website", "");
			if (Util.isNonEmptyString(website))
			{
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(website));
				addItem(new RawTextHeaderItem(this, getString(R.string.about_website_label)));
    			addItem(new AboutPageLink(website, intent));
			}
			
			// Email
			String email = brandData.getString("email", "");
			if (Util.isNonEmptyString(email))
			{
				// ACTION_SEND with the address in EXTRA_EMAIL and the app name as subject
				// pre-fills a message in whichever app handles it.
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("plain/text");
				intent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
				intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));

				addItem(new RawTextHeaderItem(this, getString(R.string.about_email_label)));
    			addItem(new AboutPageLink(email, intent));
			}

			// Telephone
			String telephone = brandData.getString("telephone", "");
			if (Util.isNonEmptyString(telephone))
			{
				// For example, telephone 12345 becomes tel:12345; ACTION_DIAL opens the dialer
				// with that number without placing the call.
				String link = "tel:" + telephone; 
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(link));
				addItem(new RawTextHeaderItem(this, getString(R.string.about_telephone_label)));
    			addItem(new AboutPageLink(telephone, intent));
			}
			
		    // Debug rows are added last, so they always appear below the brand sections.
		    if (mDebug)
		    {
		    	addItem(new RawTextHeaderItem(this, "Debug Info"));
		    	addItem(new AboutPageDebugInfo());
		    }

			// Insert these new items into the list
		    initializeItems(savedInstanceState);
			refreshView();
		}
	}
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.main_menu, menu);
		// Returning true shows the inflated menu.
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean handled = true;
		log.debug("Menu item: title=" + item.getTitle() + ", id=" + item.getItemId());
		final int itemId = item.getItemId();
		if (itemId == R.id.settings) 
		{
			// Extras from the intent that launched this page are copied onto the settings intent,
			// so they are forwarded to settings unchanged.
			Intent intent = new Intent(this, SettingsActivity.class);
	
			// copy extras
			Intent activityIntent = getIntent();
			if (activityIntent != null)
			{
				Bundle extras = activityIntent.getExtras();
				if (extras != null)
				{
					intent.putExtras(extras);
				}
			}
			
			startActivity(intent);
		}
		else if (itemId == R.id.refresh)
		{
			RefreshAction.refresh(this);
		}
		else if (itemId == R.id.about)
		{
			// NOP: at about page
		}
		else
		{
			// Returning false reports the item as not handled by this activity.
			handled = false;
			log.error("Unknown menu item: title='" + item.getTitle() + "', id=" + item.getItemId());
		}
			
		return handled;
	}

	/**
	 * Debug panel row, added only while mDebug is set. getView rebuilds its content on every bind:
	 * device build fields, Prefs values tagged "(custom)" where an override flag is set, three
	 * checkboxes that write straight to Prefs, and buttons to export data, clear data or throw.
	 */
	private class AboutPageDebugInfo extends DisplayableItem
	{
		public AboutPageDebugInfo()
		{
		}

		@Override
		public void onCreate(DisplayableActivity context, Bundle savedInstanceState)
		{
			super.onCreate(context, savedInstanceState);
	    	// Registering with the adapter here is what makes the row appear; each row class in
	    	// this file does the same.
	    	context.addToView(this);
		}

		@Override
		public UserViewable getUserViewableItem()
		{
			return null;
		}

		@Override
		public int getViewType()
		{
			return R.layout.about_debug_item;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View result = convertView;
			if (result == null)
			{
				// Inflates only when no recycled view is offered; a recycled view still has its
				// text, checkboxes and listeners rebound below.
				result = getLayoutInflater().inflate(R.layout.about_debug_item, null);
			}
			
			TextView textView = (TextView) result.findViewById(R.id.debug_info);

			StringBuilder debugInfo = new StringBuilder();
			// Declared final so the click listeners below can capture it and write through it
			// later.
			final Prefs prefs = new Prefs(AboutActivity.this);
			
			// Show phone info
			debugInfo.append("Make: ").append(android.os.Build.MANUFACTURER).append("<br/>");
			debugInfo.append("Model: ").append(android.os.Build.MODEL).append("<br/>");
			debugInfo.append("ID: ").append(android.os.Build.ID).append("<br/>");
			debugInfo.append("Display: ").append(android.os.Build.DISPLAY).append("<br/>");
			
			// Show settings
			debugInfo.append("NAI: ").append(prefs.getNai()).append((prefs.isCustomNai()) ? "(custom)" : "").append("<br/>");
			debugInfo.append("MDN: ").append(prefs.getMdn()).append((prefs.isCustomMdn()) ? "(custom)" : "").append("<br/>");
			debugInfo.append("Reseller: ").append(prefs.getResellerId()).append((prefs.isCustomReseller()) ? "(custom)" : "").append("<br/>");
			debugInfo.append("PRL: ").append(prefs.getPrl()).append((prefs.isCustomPrl()) ? "(custom)" : "").append("<br/>");
			debugInfo.append("MEID: ").append(prefs.getMeidString()).append((prefs.isCustomMeid()) ? "(custom)" : "").append("<br/>");
			debugInfo.append("MSID: ").append(prefs.getMsid()).append((prefs.isCustomMsid()) ? "(custom)" : "").append("<br/>");
			debugInfo.append("URL: ").append(prefs.getBaseUrl()).append((prefs.isCustomBaseUrl()) ? "(custom)" : "").append("<br/>");
			debugInfo.append("Zone: ").append(BrandData.instance().getZoneId()).append("<br/>");

			textView.setText(Html.fromHtml(debugInfo.toString()));
			sTextStyle.apply(textView);

			CheckBox testContentCheckbox = (CheckBox) result.findViewById(R.id.test_content_enabled);
			// The checked state is reloaded from Prefs on every bind, and each click writes the
			// new state right away, with no separate save step.
			testContentCheckbox.setChecked(prefs.isTestContent());
			testContentCheckbox.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					prefs.setTestContent(((CheckBox) v).isChecked());
				};
			});

			CheckBox errorDetailsCheckbox = (CheckBox) result.findViewById(R.id.show_error_details);
			errorDetailsCheckbox.setChecked(prefs.showErrorDetails());
			errorDetailsCheckbox.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					prefs.setShowErrorDetails(((CheckBox) v).isChecked());
				};
			});

			CheckBox httpFeedCheckbox = (CheckBox) result.findViewById(R.id.http_feed);
			httpFeedCheckbox.setChecked(prefs.useHttpForFeed());
			httpFeedCheckbox.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					prefs.setUseHttpForFeed(((CheckBox) v).isChecked());
				};
			});
			
			TextView button = (TextView) result.findViewById(R.id.debug_export_button);
			button.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Declared outside the try so the error toast can name the directory; it is
					// still null if getExternalFilesDir or the File creation throws first.
					File externalDir = null;
					try
					{
						File dir = AboutActivity.this.getExternalFilesDir(null);
						externalDir = new File(dir, "debug");
						
						log.debug("External directory: " + externalDir.toString());
						
						// This first mkdirs only feeds the log line. The folder is then deleted
						// recursively and recreated, so each export starts from an empty
						// directory.
						boolean success = externalDir.mkdirs();
						log.debug("directory' " + externalDir + "' created: " + success +
							", exists: " + externalDir.exists() + ", isDirectory: " + externalDir.isDirectory());
						
						log.debug("Should delete " + externalDir);
						if (externalDir.exists())
						{
							Util.deleteRecursive(externalDir);
						}
						externalDir.mkdirs();
    	                // The timestamp file records the export time twice: once as a readable
    	                // Date string and once as raw milliseconds.
    	                File file = new File(externalDir, "timestamp.txt");
    	                PrintStream ps = new PrintStream(file);
    	                long ts = System.currentTimeMillis();
    	                ps.println(new Date(ts).toString());
    	                ps.println(ts);
    	                ps.close();
						
			            // Copy internal file directory
			        	File internalDir = AboutActivity.this.getFilesDir().getParentFile();

			            Util.copyDirectory(internalDir, externalDir);

			            Toast.makeText(AboutActivity.this, "Data exported to " + externalDir.toString(), Toast.LENGTH_LONG).show();
					}
					catch (Throwable t)
					{
						String str = "Error exporting data to '" + externalDir + "'";
						log.error(str, t);

						Toast.makeText(AboutActivity.this, str + ": " + t.toString(), Toast.LENGTH_LONG).show();
					}
				}
			});
			
			TextView clearButton = (TextView) result.findViewById(R.id.debug_clear_button);
			clearButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					try
					{
						// Clears the data, then exits the application and finishes this page. A
						// failure is only logged, which leaves the page open.
						ZoneApplication.clearApplicationData(AboutActivity.this);
						LaunchZone.exitFromApplication(AboutActivity.this, true);
						finish();
					}
					catch (Throwable t)
					{
						log.error("Error clearing  data", t);
					}
				}
			});
			
			TextView forceCrashButton = (TextView) result.findViewById(R.id.debug_force_crash_button);
			forceCrashButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Throws from the click handler on purpose, so the exception goes uncaught and
					// the app stops.
					throw new RuntimeException("This is a simluated force close");
				}
			});
			
			return result;
		}
	}

	/**
	 * Header row that also attaches mDebugListener to its view, which makes the page title a tap
	 * target for debug mode.
	 */
	private class MultitapRawTextHeaderItem extends RawTextHeaderItem
	{		
		public MultitapRawTextHeaderItem(DisplayableActivity context, String text)
		{
			super(context, text);
		}
		
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View result = super.getView(position, convertView, parent);
			// super.getView may return null; the listener is attached only to a real view.
			if (result != null)
			{
				result.setOnTouchListener(mDebugListener);
			}
			return result;
		}
	}

	/**
	 * Link row that dispatches a named Action instead of an Intent. The null Intent passed to
	 * super goes unused because createActionParams is overridden.
	 */
	private class AboutPageActionLink extends AboutPageLink
	{
		private String mAction;
		private String mUri;
		private String mExtra;

		public AboutPageActionLink(String text, String action, String uri, String extra)
		{
			super(text, null);
			mAction = action;
			mUri = uri;
			mExtra = extra;
		}
		
		@Override
		public Params createActionParams()
		{
			Params result = new Params(mAction, mUri, mExtra, null, null);
			return result;
		}	
	}
	
	/**
	 * Text row that opens its Intent when clicked; with a null Intent it only displays text.
	 */
	private class AboutPageLink extends DisplayableItem
	{
		private String mText = null;
		private Intent mIntent = null;

		public AboutPageLink(String text, Intent intent)
		{
			mText = text;
			mIntent = intent;			
		}

		@Override
		public void onCreate(DisplayableActivity context, Bundle savedInstanceState)
		{
			super.onCreate(context, savedInstanceState);
	    	context.addToView(this);
		}

		@Override
		public UserViewable getUserViewableItem()
		{
			return null;
		}

		@Override
		public int getViewType()
		{
			return R.layout.feature_item_text;
		}
		
	    public View getView(int position, View convertView, ViewGroup parent)
	    {
	        View result = convertView;
	        if (result == null)
	        {
	        	result = getLayoutInflater().inflate(R.layout.feature_item_text, null);
	        }

	        TextView aboutText = (TextView) result.findViewById(R.id.feature_text);
            // Set as plain text, so HTML in brand values is shown literally, unlike
            // AboutPageTextItem.
            aboutText.setText(mText);
            sTextStyle.apply(aboutText);

	        return result;
	    }

		@Override
		public Params createActionParams()
		{
			Params result = null;
			// A null Intent gives null Params, so the click listener still calls doAction, but
			// with nothing to launch.
			if (mIntent != null)
			{
				result = new Params();
				result.setIntent(mIntent);
			}
			return result;
		}	
	}

	/**
	 * Block of HTML text. isEnabled returns false, so the list treats the row as not selectable
	 * and clicks are not delivered to it.
	 */
	private class AboutPageTextItem extends DisplayableItem
	{
		private String mText = null;

		public AboutPageTextItem(String text)
		{
			mText = text;
		}

		@Override
		public boolean isEnabled()
		{
			return false;
		}

		@Override
		public void onCreate(DisplayableActivity context, Bundle savedInstanceState)
		{
			super.onCreate(context, savedInstanceState);
	    	context.addToView(this);
		}

		@Override
		public UserViewable getUserViewableItem()
		{
			return null;
		}

		@Override
		public int getViewType()
		{
			return R.layout.about_text_item;
		}
		
	    public View getView(int position, View convertView, ViewGroup parent)
	    {
	        View result = convertView;
	        if (result == null)
	        {
	        	result = getLayoutInflater().inflate(R.layout.about_text_item, null);
	        }

	        TextView aboutText = (TextView) result.findViewById(R.id.about_text);
            aboutText.setText(Html.fromHtml(mText));
            sTextStyle.apply(aboutText);
            
	        return result;
	    }
	}
}
