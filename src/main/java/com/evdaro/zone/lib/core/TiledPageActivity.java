/*
 * Activity that shows a page's items as tiles in a ListView backed by a TiledItemListAdapter.
 * clearView replaces the adapter and addToView feeds items into it. refreshView then closes the
 * last row, decides whether this is the content's main page, updates the action bar and
 * notification badge, and installs the adapter, finishing the activity when it holds no rows.
 * onCreate and onResume both reload the content through refreshContent, and an item asking for a
 * redraw through updateItemView reloads the whole page. The options menu opens settings or about,
 * or starts a refresh.
 */
package com.evdaro.zone.lib.core;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evdaro.psdg.android.commons.Util;
import com.evdaro.zone.lib.core.action.Action;
import com.evdaro.zone.lib.core.action.Params;
import com.evdaro.zone.lib.core.action.RefreshAction;
import com.evdaro.zone.lib.core.data.Content;
import com.evdaro.zone.lib.core.data.Notification;
import com.evdaro.zone.lib.core.data.Page;

import org.apache.log4j.Logger;

public class TiledPageActivity extends PageActivity {
    public static final String PAGE_TYPE = "tiled";

    private Logger log = Logger.getLogger(TiledPageActivity.class);

    private ListView mListView = null;
    private TiledItemListAdapter mTileAdapter = null;
    private Prefs mPrefs;
    /**
     * True when showing the content's main page; decides which action bar is visible.
     */
    private boolean mIsStartPage = false;
    private View mActionBar = null;
    private View mHomeActionBar = null;
    private View.OnClickListener mAppUpdateListener = null;

    public void addToView(DisplayableItem item) {
        // Requires clearView to have created the adapter first.
        mTileAdapter.addToView(item);
    }

    @Override
    protected void clearView() {
        if (mTileAdapter != null) {
            // The old adapter is invalidated and cleared before a fresh one replaces it, so items
            // added afterwards start with no pending square.
            mTileAdapter.notifyDataSetInvalidated();
            mTileAdapter.clear();
        }
        mTileAdapter = new TiledItemListAdapter(this);
    }

    @Override
    protected void refreshView() {
        // Emits a square left without a partner before the list is shown.
        mTileAdapter.finalizeView();

        // Treated as the start page unless the page, the content and the page id are all present;
        // in that case it is the start page only when the id equals the content's main page.
        mIsStartPage = true;
        Page page = getPage();
        Content content = getContent();
        if ((page != null) && (content != null)) {
            String pageId = page.getId();
            if (pageId != null) {
                mIsStartPage = pageId.equals(content.getMainPage());
            } 
        }

        updateNotificationsCount();

        // With no rows, the activity shows a message and finishes; the adapter is still set below.
        if (mTileAdapter.isEmpty()) {
            Toast.makeText(this, "No items to display.", Toast.LENGTH_LONG).show();
            log.debug("No items to display, pageId=" + ((page != null) ? page.getId() : null));
            finish();
        }

        mListView.setAdapter(mTileAdapter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tiled_page_activity);
        configureActionOverflow();

        mPrefs = new Prefs(this);

        mHomeActionBar = findViewById(R.id.home_action_bar);
        mActionBar = findViewById(R.id.action_bar);
        mListView = (ListView) findViewById(R.id.main_grid);
        // A transparent divider leaves no visible line between tile rows.
        mListView.setDivider(getResources().getDrawable(R.drawable.transparent));

        ImageView iv = (ImageView) findViewById(R.id.notification_button);
        if (iv != null) {
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The notification button runs the alerts action with all other parameters
                    // null.
                    Action.instance().doAction(TiledPageActivity.this, new Params("alerts", null, null, null, null));
                }
            });
        }

        refreshContent(false, savedInstanceState);
    }


    @Override
    public void onResume() {
        // Reloads the content on every resume, before the title and badge are updated.
        refreshContent(false, null);

        View v = findViewById(R.id.actionbar_title);
        if ((v != null) && (v instanceof TextView)) {
            TextView tv = (TextView)v;
            Page page = getPage();
            if (page != null) {
                String title = page.getTitle();
                // A page without a title shows an empty title.
                if (title == null) { title = ""; }
                tv.setText(title);
            }
        }
        updateNotificationsCount();

        super.onResume();
    }


    private void updateNotificationsCount() {
        // The main page shows the home action bar with the notification badge; every other page
        // shows the plain action bar.
        if (mIsStartPage) {
            mActionBar.setVisibility(View.GONE);
            mHomeActionBar.setVisibility(View.VISIBLE);
            ImageView iv = (ImageView) findViewById(R.id.notification_button);
            if (iv != null) {
                int unViewedNotifications = 0;
                Content content = CoreZone.getContent();
                // When the stored latest version is higher than the installed version code, the
                // level is set to 10000 instead of the count of unread notifications.
                if (mPrefs.getLatestVersion() > Util.getVersionCode(this)) {
                    unViewedNotifications = 10000;
                } else if (content != null) {
                    for (Notification notification : content.getNotifications()) {
                        if (!notification.hasBeenViewed()) {
                            unViewedNotifications++;
                        }
                    }
                }
                log.debug("Unviewed Notifications: " + unViewedNotifications);
                // The count becomes the image level, so the drawable on the button chooses its
                // appearance by level.
                iv.setImageLevel(unViewedNotifications);
            }
        } else {
            mHomeActionBar.setVisibility(View.GONE);
            mActionBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void updateItemView(DisplayableItem item) {
        // An update to any single item reloads the whole page content.
        refreshContent(true, null);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.main_menu, menu);
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        log.debug("Menu item: title=" + item.getTitle() + ", id=" + item.getItemId());
        int itemId = item.getItemId();        
        if (itemId == R.id.settings) {
            Intent intent = new Intent(this, SettingsActivity.class);
            Intent activityIntent = getIntent();
            if (activityIntent != null) {
                Bundle extras = activityIntent.getExtras();
                if (extras != null) {
                    // Settings receives this activity's intent extras, so it starts with the same
                    // parameters.
                    intent.putExtras(extras);
                }
            }
            startActivity(intent);
        } else if (itemId == R.id.refresh) {
            RefreshAction.refresh(this);
        } else if (itemId == R.id.about) {
            Intent intent = new Intent(this, AboutActivity.class);
            startActivity(intent);
        } else {
            log.error("Unknown menu item: title='" + item.getTitle() + "', id=" + item.getItemId());
            // Returning false lets the menu item be handled elsewhere.
            handled = false;
        }
        return handled;
    }
}
