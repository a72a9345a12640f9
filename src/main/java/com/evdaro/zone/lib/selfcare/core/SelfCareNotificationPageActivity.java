/*
 * Shows self-care notifications in a list and turns a tap on a row into an action. onCreate binds
 * the layout, the list and the empty view, then calls refreshContent. refreshContentImpl clears
 * the items and the adapter and adds a NotificationItem for each notification that
 * SelfCareContentProvider.getDistinctNotification returns. It then calls refreshView, which shows
 * either the list or an empty message. clearView replaces mListAdapter on every refresh, so the
 * click listener and refreshView always read the current adapter. In the options menu, delete
 * opens DeleteNotificationPageActivity and every other item goes to the shared action bar.
 */
package com.evdaro.zone.lib.selfcare.core;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.evdaro.zone.lib.core.CoreZone;
import com.evdaro.zone.lib.core.DisplayableActivity;
import com.evdaro.zone.lib.core.DisplayableItem;
import com.evdaro.zone.lib.core.DisplayableItemListAdapter;
import com.evdaro.zone.lib.core.NotificationItem;
import com.evdaro.zone.lib.core.action.Action;
import com.evdaro.zone.lib.core.action.Params;
import com.evdaro.zone.lib.core.data.Content;
import com.evdaro.zone.lib.core.data.Notification;
import com.evdaro.zone.lib.core.data.Page;
import com.evdaro.zone.lib.core.style.TextViewStyle;
import com.evdaro.zone.lib.selfcare.R;
import com.evdaro.zone.lib.selfcare.core.data.SelfCareContentProvider;

import org.apache.log4j.Logger;

public class SelfCareNotificationPageActivity extends DisplayableActivity {
	/**
	 * Page id that is looked up in the current content when a tapped notification's extra contains
	 * "wds".
	 */
	public static final String PAGE_WDS = "wds_page";

	/**
	 * Shared by all instances and applied to the empty-message text each time the list is empty.
	 */
	private static TextViewStyle sTextStyle = new TextViewStyle("feature_text");

	private Logger log = Logger.getLogger(SelfCareNotificationPageActivity.class);


	private ListView mListView = null;

	private View mEmptyView = null;

	/**
	 * Null until the first refresh, then replaced by clearView on every refresh.
	 */
	private DisplayableItemListAdapter mListAdapter = null;
	
	
	final AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {

			int pos = position;
			// Positions at or past the adapter's count are ignored, so such a tap does nothing.
			if (pos < mListAdapter.getCount()) {
				Notification item = (Notification) mListAdapter.get(position)
		  				.getUserViewableItem();
				// By default the notification's own action runs with its uri and extra.
				Params params = new Params(item.getAction(), item.getUri(), item.getExtra(), null, null);
		  		
		  		String wdsItemExtra = item.getExtra();
		  		
		  		// WDS notifications open the WDS page instead of their own action
		  		if(wdsItemExtra!=null && wdsItemExtra.contains("wds")) {
					Content content = CoreZone.getContent();
					// When no content is loaded, params keep their default and the notification's
					// own action runs.
					if (content != null) {
						Page wdsPage = content.getPage(PAGE_WDS);
						wdsPage.setTitle(view.getContext().getString(
								R.string.app_name));
						// The page's id becomes the uri of a "page" action, and the notification's
						// extra is passed on unchanged.
						String uri = wdsPage.getId();
						String extra = item.getExtra();
						params = new Params("page", uri, extra, null,
								null);
		  			}
		  		}
					
					Action.instance().doAction(SelfCareNotificationPageActivity.this, params);
		  		

			}
		}
	};
	


	@Override
	public void addToView(DisplayableItem item) {
		// Forwards to the adapter that clearView created, so a refresh must have run before items
		// are added.
		mListAdapter.addToView(item);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);


		setContentView(R.layout.list_page_activity);

		mEmptyView = findViewById(R.id.empty_list);

		mListView = (ListView) findViewById(R.id.page_item_list);

		// The listener is set before refreshContent, so taps work as soon as rows appear.
		mListView.setOnItemClickListener(onItemClick);

		
		refreshContent(false, savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void refreshContentImpl(boolean force, Bundle savedInstanceState) {
		// Clearing the items and the adapter first keeps repeated refreshes from showing duplicate
		// rows.
		clearItems();
		clearView();
		// The self-care notifications not yet viewed
		for (SelfCareNotification notification : SelfCareContentProvider.getDistinctNotification(this, true)) {
			addItem(new NotificationItem(notification));
		}
		initializeItems(savedInstanceState);
		refreshView();
	}
	
	
	@Override
	protected void refreshView() {
		if (mListAdapter.isEmpty()) {
			mListView.setVisibility(View.GONE);

			TextView tv = (TextView) findViewById(R.id.empty_message);

			sTextStyle.apply(tv);
			tv.setText(getString(R.string.empty_notifications_message));
			
			mEmptyView.setVisibility(View.VISIBLE);
		} else {
			mEmptyView.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
		}

		// The adapter is set again on every refresh because clearView created a new one.
		mListView.setAdapter(mListAdapter);
	}

	@Override
	protected void clearView() {
		if (mListAdapter != null) {
			mListAdapter.clear();
		}

		mListAdapter = new DisplayableItemListAdapter();
	}



	protected void reportItemClicked(int position, NotificationItem item) {

	}
	
	  @Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    // The alert menu is built through the shared action bar, and returning true shows it.
	    mZoneActionBar.onCreateOptionsMenu(R.menu.selfcare_alert_menu, menu);
		return true;
	}
	  
		/**
		 * Called when user clicks an item from the Action Bar Menu
		 */
		
		@Override
		public boolean onOptionsItemSelected(MenuItem item) {

			log.debug("Menu item: title=" + item.getTitle() + ", id=" + item.getItemId());

			boolean handled = true;

		// SINGLE_TOP reuses the delete page if it is already on top instead of stacking a second
		// copy.
		if (item.getItemId() == R.id.delete) {
				Intent intent = new Intent(this, DeleteNotificationPageActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				this.startActivity(intent);
		} else {
				// Any other item goes to the action bar, and its result is returned as handled.
				handled = mZoneActionBar.onOptionsItemSelected(item);
		}
			return (handled);
			
		}
}
