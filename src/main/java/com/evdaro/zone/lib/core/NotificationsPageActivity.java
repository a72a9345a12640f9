/*
 * Lists notifications in a ListView through a DisplayableItemListAdapter, or shows an
 * empty-message view when there are none. refreshContentImpl rebuilds only when the content object
 * has changed or a refresh is forced: it may add an app-update notice first, adds one item per
 * content notification, records unseen ones as viewed, and then calls refreshView. Tapping a row
 * reports the click and runs the notification's action, URI and extra as Params.
 */
package com.evdaro.zone.lib.core;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.evdaro.psdg.android.commons.Util;
import com.evdaro.zone.lib.core.action.Action;
import com.evdaro.zone.lib.core.action.Params;
import com.evdaro.zone.lib.core.action.RefreshAction;
import com.evdaro.zone.lib.core.data.Content;
import com.evdaro.zone.lib.core.data.ContentDB;
import com.evdaro.zone.lib.core.data.Image;
import com.evdaro.zone.lib.core.data.Notification;
import com.evdaro.zone.lib.core.data.ReportItem;
import com.evdaro.zone.lib.core.data.ReportingDB;
import com.evdaro.zone.lib.core.data.UserViewable;
import com.evdaro.zone.lib.core.style.TextViewStyle;

import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;

public class NotificationsPageActivity extends DisplayableActivity 
{
    private Logger log = Logger.getLogger(NotificationsPageActivity.class);
    
    public static final String PAGE_TYPE = "notification_list";
    
    /**
     * One style shared by all instances, applied to the empty-message text.
     */
    private static TextViewStyle sTextStyle = new TextViewStyle("feature_text");
    
    /**
     * The content last shown; compared by reference to decide whether the list must be rebuilt.
     */
    private Content mContent = null;
    
    private ListView mListView = null;
    private View mEmptyView = null;
    private DisplayableItemListAdapter mListAdapter = null;
    
    final AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() 
    {
        @Override
        public void onItemClick(AdapterView<?> l, View v, int position, long id) 
        {
            // Positions at or past the adapter's count are ignored.
            if (position < mListAdapter.getCount()) 
            {
                DisplayableItem item = mListAdapter.get(position);
                // Every row built in refreshContentImpl is a NotificationItem, so this cast holds
                // for them.
                Notification notification = (Notification)item.getUserViewableItem();
                reportItemClicked(position, notification);
                
                Action.instance().doAction(NotificationsPageActivity.this, 
                        new Params(notification.getAction(), notification.getUri(), notification.getExtra(), null, null));
            }
        }
    };
    
    @Override
    public void addToView(DisplayableItem item)
    {
        mListAdapter.addToView(item);
    }
    
    @Override
    protected void clearView() 
    {
        if(mListAdapter != null)
        {
            mListAdapter.clear();
        }
        
        mListAdapter = new DisplayableItemListAdapter();
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {   
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.list_page_activity);
        configureActionOverflow();

        // Shown in place of the list by refreshView when the adapter is empty.
        mEmptyView = findViewById(R.id.empty_list);
        
        mListView = (ListView)findViewById(R.id.page_item_list);
        mListView.setOnItemClickListener(onItemClick);
        refreshContent(false, savedInstanceState);
    }
    
    @Override
    protected void refreshView() 
    {   
        if (mListAdapter.isEmpty())
        {
            mListView.setVisibility(View.GONE);
            
            TextView tv = (TextView)findViewById(R.id.empty_message);
            sTextStyle.apply(tv);
            tv.setText(getString(R.string.empty_notifications_message));
            
            mEmptyView.setVisibility(View.VISIBLE);
        }
        else
        {
            mEmptyView.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
        }
        
        // The adapter is set on the list in both branches.
        mListView.setAdapter(mListAdapter);
    }
 
    @Override
    public void onResume() 
    {
        // Each resume checks the content again; the list is only rebuilt if CoreZone returns a
        // different object.
        refreshContent(false, null);
        
        super.onResume();
    }
    
    @Override
    public void refreshContentImpl(boolean force, Bundle savedInstanceState)
    {
        Content content = CoreZone.getContent(this);
        // The same Content object and no force means nothing is rebuilt, so the current list stays
        // as it is.
        if (content != mContent || force)
        {
            mContent = content;
         
            clearItems();
            clearView();
            
            List<UserViewable> viewsToSave = new LinkedList<UserViewable>();
            
            Prefs prefs = new Prefs(this);
            // The update notice appears only when the stored latest version is above the installed
            // version code.
            if (prefs.getLatestVersion() > Util.getVersionCode(this))
            {
                Image image = Image.loadResourceImage(this, R.drawable.ic_app_update);
                
                // Expiry is 30 days ahead: 30 × 24 × 60 × 60 × 1000 = 2,592,000,000 ms, which is
                // above the int maximum, so the 24L makes the product a long.
                int days = 30;
                Notification item = new Notification(-1L, "AppUpdate" + prefs.getLatestVersion(),
                        getString(R.string.app_update_notification_title),
                        null,
                        getString(R.string.app_update_notification_text, getString(R.string.app_name)),
                        image,
                        "UpdateApp", "", "",
                        System.currentTimeMillis() + days * 24L * 60 * 60 * 1000, null);
                
                // This notice is built here and is never added to viewsToSave.
                NotificationItem ni = new NotificationItem(item);
                addItem(ni);
            }
            
            if (mContent != null)
            {
                for (Notification notification : mContent.getNotifications())
                {
                    NotificationItem ni = new NotificationItem(notification);
                    addItem(ni);
                    
                    // Only unseen notifications are collected, then written to ContentDB in one
                    // call with one timestamp.
                    if (!notification.hasBeenViewed()) viewsToSave.add(notification);
                }
                
                if (!viewsToSave.isEmpty())
                {
                    ContentDB.addToView(this, viewsToSave, System.currentTimeMillis());
                }
                
                // initializeItems is only reached when content is non-null; refreshView still runs
                // either way.
                initializeItems(savedInstanceState);
            }

            refreshView();
        }
    }
    
    protected void reportItemClicked(int index, NotificationItem item)
    {
        // The reported position is one-based, so row 0 is reported as 1.
        ReportItem reportItem = ReportItem.createItemClicked(item.getNotification(), index + 1, System.currentTimeMillis());
        ReportingDB.insert(this, reportItem);
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) 
    {   
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.alert_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) 
    {
        boolean ret = true;
        log.debug("Menu item: title=" + item.getTitle() + ", id=" + item.getItemId());
        
        int id = item.getItemId();
        if (id == R.id.settings)
        {
            Intent preferencesIntent = new Intent(NotificationsPageActivity.this, SettingsActivity.class);
            Intent activityIntent = getIntent();
            if (activityIntent != null)
            {
                Bundle extras = activityIntent.getExtras();
                if (extras != null) preferencesIntent.putExtras(extras);
            }
            
            startActivity(preferencesIntent);
        }
        else if(id == R.id.refresh)
        {
            RefreshAction.refresh(this);
        }
        else if (id == R.id.about)
        {
            Intent i = null;
            i = new Intent(this, AboutActivity.class);
            startActivity(i);
        }
        else
        {
            log.error("Unknown menu item: title='" + 
                             item.getTitle() + 
                             "', id=" + 
                             item.getItemId());
            // False leaves unknown menu items to the default handling.
            ret = false;
        }
        
        return ret;
    }
}
