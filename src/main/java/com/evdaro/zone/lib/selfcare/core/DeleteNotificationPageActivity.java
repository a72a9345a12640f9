/*
 * Lists the distinct self-care notifications for deletion, with a select-all row first and one
 * check-box row per notification, and deletes the selected ones from the menu. Rows report changes
 * by starting this activity again. onNewIntent folds the check_all, uncheck_all or bundle_key
 * extras into mPositions, a set of zero-based indices into mNotification, and then refreshes.
 * refreshContentImpl rebuilds the rows only when forced or when the intent has no per-row bundle,
 * so a single tick keeps the existing rows. The delete item walks mNotification in the same order
 * to map indices back to notifications, deletes each one by id through the content resolver, and
 * reloads the list.
 */
package com.evdaro.zone.lib.selfcare.core;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evdaro.zone.lib.core.DisplayableActivity;
import com.evdaro.zone.lib.core.DisplayableItem;
import com.evdaro.zone.lib.core.DisplayableItemListAdapter;
import com.evdaro.zone.lib.core.data.Notification;
import com.evdaro.zone.lib.core.style.TextViewStyle;
import com.evdaro.zone.lib.selfcare.R;
import com.evdaro.zone.lib.selfcare.core.data.SelfCareContentProvider;
import com.evdaro.zone.lib.selfcare.core.data.SelfCareContentProviderMetaData;

import java.util.ArrayList;
import java.util.HashSet;

import org.apache.log4j.Logger;

public class DeleteNotificationPageActivity extends DisplayableActivity {

    private Logger log = Logger.getLogger(DeleteNotificationPageActivity.class);

    private static TextViewStyle sTextStyle = new TextViewStyle("feature_text");

    private ListView mListView = null;
    private View mEmptyView = null;
    private DisplayableItemListAdapter mListAdapter = null;
    private Iterable<SelfCareNotification> mNotification = null;
    /**
     * Zero-based indices into mNotification of the rows to delete; being a set, a row ticked twice
     * is held once.
     */
    private HashSet<Integer> mPositions = new HashSet<Integer>();

    @Override
    public void addToView(DisplayableItem item) {
        mListAdapter.addToView(item);
    }
    
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes the later getIntent calls, here and in refreshContentImpl, read this
        // intent's extras instead of the launch intent's.
        setIntent(intent);
        String doWhat = intent.getStringExtra("check_all");
        if (doWhat != null && doWhat.equals("check_all")) {
        	// Example: with three notifications, check_all leaves {0, 1, 2}.
        	mPositions.clear();
        	if (mNotification != null) {
        		int index = 0;
        		for (Notification notification : mNotification) {
        			mPositions.add(index++);
        		}
        	}
        	openOptionsMenu();
		} 
        if (intent.getStringExtra("uncheck_all") != null) {
        	mPositions.clear();
        }
        	Bundle bundle = getIntent().getBundleExtra("bundle_key");
            if (bundle != null) {
			int position = bundle.getInt("position_key");
			boolean check = bundle.getBoolean("checked_key");
			if (check) {
						mPositions.add(position);
			} else {
				// The int is boxed to an Integer, so this removes that value from the set.
				mPositions.remove(position);
			}
        }
        	// Not forced: when a bundle is present, refreshContentImpl leaves the rows as they
        	// are, so only check_all or uncheck_all rebuilds them.
        	refreshContent(false, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_page_activity);
        mEmptyView = findViewById(R.id.empty_list);
        mListView = (ListView) findViewById(R.id.page_item_list);
        mNotification = SelfCareContentProvider.getDistinctNotification(this, true);
        refreshContent(true, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

	@Override
    protected void refreshView() {
        // Switches between the list and the empty message; the adapter is set again each time
        // because clearView replaces it.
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
        mListView.setAdapter(mListAdapter);
    }

    @Override
    protected void clearView() {
        if (mListAdapter != null) {
            mListAdapter.clear();
        }
        // A fresh adapter on every clear; addToView forwards rows to whichever adapter is current,
        // so clearView must come before rows are added.
        mListAdapter = new DisplayableItemListAdapter();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        mZoneActionBar.onCreateOptionsMenu(R.menu.selfcare_delete_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        log.debug("Menu item: title=" + item.getTitle() + ", id=" + item.getItemId());
        int itemId = item.getItemId();
        if (itemId == R.id.delete) {
            try {
				if (mNotification != null) {
                ArrayList<Notification> temp = new ArrayList<Notification>();
					 // While the current intent still carries check_all, every index is selected
					 // again, whatever later ticks recorded.
					 String action = getIntent().getStringExtra("check_all");
				 if (action != null && action.equals("check_all")) {
						 mPositions.clear();
						 int index = 0;
						 for (Notification notification : mNotification) {
							 mPositions.add(index);
							 index++;
						 }
				 }
					 // Example: with positions {0, 2}, the first and third notifications of the
					 // iteration are collected.
					 int index = 0;
					 for (Notification notification : mNotification) {
						 if (mPositions.contains(index++)) {
							 temp.add(notification);
						 }
				}
					 for (Notification notification : temp) {
						 getContentResolver().delete(SelfCareContentProviderMetaData.NotificationsTableMetaData.getContentType(),
								 "id=?", new String[] { notification.getId() });
					 }
					 // Indices are cleared and the list reloaded because the deleted rows shift
					 // the positions of the rest.
					 mPositions.clear();
					 mNotification = SelfCareContentProvider.getDistinctNotification(this, true);
                refreshContent(true, null);
					}
			} catch (Throwable t) {
				log.error("Error occured deleting Notifications:", t);
            }
        } else if (itemId == R.id.cancel) {
            finish();
        }
        return false;
    }

    @Override
    public void refreshContentImpl(boolean force, Bundle savedInstanceState) {
        // check_all wins over uncheck_all; the chosen action, or null, goes to the delete-all row
        // and onto every notification so each row starts ticked or not.
        String action = getIntent().getStringExtra("check_all");
        if (action == null) {
        action = getIntent().getStringExtra("uncheck_all");
        }
        Bundle bundle = getIntent().getBundleExtra("bundle_key");
        // Skipped for a row-toggle intent unless forced; onCreate and the delete item pass force.
        if ((force || bundle == null) && mNotification != null) {
			clearItems();
            clearView();
            String delTitle = getString(R.string.delete_all_title);
            Notification deleteNotice = new Notification("del_id", delTitle, null, null, null, action, null, null, 0L, null);
            DeleteAllNotificationItem deleteAllItem = new DeleteAllNotificationItem(deleteNotice);
            addItem(deleteAllItem);
            for (Notification notice : mNotification) {
            	if (action != null) {
					// setAction changes the Notification objects held in mNotification, so the
					// action stays on them until the list is reloaded.
					notice.setAction(action);
            	}
                DeleteNotificationItem notificationItem = new DeleteNotificationItem(notice);
                addItem(notificationItem);
            }
            // Runs only after every row has been added, and refreshView then attaches the filled
            // adapter.
            initializeItems(savedInstanceState);
			refreshView();
        }
    }
}
