/*
 * Shows a page's items in a ListView through a DisplayableItemListAdapter, and switches the custom
 * action bar between a title view and a search view. Items are added, moved and removed through
 * the adapter; when the caller asks for an update, the adapter is set on the list again and
 * invalidated so every row is rebuilt. Tapping a row reports the click and runs the item's action.
 * Typed search text is kept in mSearchText and carried across instance state, and onResume uses it
 * to choose which bar to show.
 */
package com.evdaro.zone.lib.core;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.evdaro.zone.lib.core.action.Action;
import com.evdaro.zone.lib.core.action.RefreshAction;
import com.evdaro.zone.lib.core.androidex.ZoneActionBar;
import com.evdaro.zone.lib.core.androidex.ZoneSearchView;
import com.evdaro.zone.lib.core.data.Item;
import com.evdaro.zone.lib.core.data.Page;

import org.apache.log4j.Logger;

public class ListPageActivity extends PageActivity 
{
    private Logger log = Logger.getLogger(ListPageActivity.class);
    
    public static final String PAGE_TYPE = "item_list";
    
    private ListView mListView = null;
    private DisplayableItemListAdapter mListAdapter = null;
    
    private ImageView mSearchButton = null;
    
    /**
     * Bundle key under which the typed search text is saved and read back.
     */
    private static String BUNDLE_KEY_SEARCH_TEXT = "ListPageActivity.search.text";
    /**
     * Null after showTitleBar runs; any non-null value, even an empty string, makes onResume
     * reopen the search bar with that text.
     */
    private String mSearchText = null;
    
    final AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() 
    {
        @Override
        public void onItemClick(AdapterView<?> l, View v, int position, long id) 
        {
            // Positions at or past the adapter's count are ignored, so get() is only called with
            // an index the adapter holds.
            if (position < mListAdapter.getCount()) 
            {
                DisplayableItem item = mListAdapter.get(position);
                // The cast assumes every row on this page wraps an Item; any other UserViewable
                // type would throw ClassCastException here.
                Item itemDetails = (Item)item.getUserViewableItem();
                reportItemClicked(position, itemDetails);
                
                Action.instance().doAction(ListPageActivity.this, item.createActionParams());
            }
        }
    };
    
    final View.OnClickListener onSearchClick = new View.OnClickListener()
    {
        @Override
        public void onClick(View v) 
        {
            showSearchBar();
        }
    };
    
    final SearchView.OnQueryTextListener searchViewQueryTextListener = new SearchView.OnQueryTextListener()
    {
        @Override
        public boolean onQueryTextChange(String newText) 
        {
            // remember the text so the search bar can be restored
            mSearchText = newText;
            
            // Returning false lets the SearchView apply its default handling of the change.
            return false;
        }
        @Override
        public boolean onQueryTextSubmit(String query) 
        {
            invokeOnSearchListener(query);
            
            // Returning true marks the submit as handled, so the SearchView skips its default
            // action.
            return true;
        }
    };
    
    final SearchView.OnCloseListener searchViewCloseListener = new SearchView.OnCloseListener()
    {
        @Override
        public boolean onClose() 
        {
            showTitleBar();
            
            // Returning true keeps the SearchView from clearing and iconifying itself;
            // showTitleBar hides the whole search bar instead.
            return true;
        }
    };

    @Override
    public void registerOnSearchListener(SearchListener.OnSearchListener listener) 
    {
        super.registerOnSearchListener(listener);
        
        // The search button is visible and clickable only while a listener is registered;
        // unregisterOnSearchListener hides it and drops its click listener.
        mSearchButton = (ImageView)findViewById(R.id.actionbar_search_button);
        if (mSearchButton != null)
        {
            mSearchButton.setVisibility(View.VISIBLE);
            mSearchButton.setOnClickListener(onSearchClick);
        }
    }

    @Override
    public void unregisterOnSearchListener() 
    {
        super.unregisterOnSearchListener();

        mSearchButton = (ImageView)findViewById(R.id.actionbar_search_button);
        if (mSearchButton != null)
        {
            mSearchButton.setVisibility(View.GONE);
            mSearchButton.setOnClickListener(null);
        }
    }
    
    /**
     * Queries submitted in this page's own search bar go to the listener.
     */
    @Override
    public void registerSearchListener(final ZoneSearchView.SearchListener searchListener) 
    {
        // Both registration paths go through registerOnSearchListener, so they share its search
        // button handling.
        registerOnSearchListener(new SearchListener.OnSearchListener() 
        {
            @Override
            public void onSearch(String query) 
            {
                searchListener.onSearch(query);
            }
        });
    }

    @Override
    public void unregisterSearchListener() 
    {
        unregisterOnSearchListener();
    }
    
    @Override
    public boolean onSearchRequested() 
    {
        // The search bar opens only while the search button is visible, that is, while a search
        // listener is registered; returning false means no system search is started.
        mSearchButton = (ImageView)findViewById(R.id.actionbar_search_button);
        if (mSearchButton != null && mSearchButton.getVisibility() == View.VISIBLE)
        {
            showSearchBar();
        }
    
        return false;
    }

    @Override
    public void onBackPressed() 
    {
        RelativeLayout rl = (RelativeLayout)findViewById(R.id.actionbar_search);
        if (rl != null && rl.getVisibility() == View.VISIBLE)
        {
            // back out of search bar, and show title bar
            showTitleBar();
        }
        else super.onBackPressed();
    }
    
    @Override
    public void addToView(DisplayableItem item)
    {
        mListAdapter.addToView(item);
    }
    
    @Override
    public void moveAfter(DisplayableItem itemToMove, DisplayableItem targetItem, boolean update)
    {
        int index = mListAdapter.getIndexOf(targetItem);
        moveAfterImpl(itemToMove, update, index);
    }
    
    private void moveAfterImpl(DisplayableItem itemToMove, boolean update, int index)
    {
        int nextIndex;
        // A target not found (-1) sends the item to the end, otherwise it goes right after the
        // target: a target at 3 gives 4, and a missing target with 10 items gives 10.
        if (index == -1) nextIndex = mListAdapter.getCount();
        else nextIndex = index + 1;
        
        mListAdapter.moveTo(itemToMove, nextIndex);
        if (update)
        {
            // Setting the adapter again and invalidating it makes the list rebuild all rows in the
            // new order.
            mListView.setAdapter(mListAdapter);
            mListAdapter.notifyDataSetInvalidated();
        }
    }
    
    @Override
    public void scrollToBottom()
    {
        // Posted to the list's queue so it runs on the UI thread after work already queued there;
        // an empty list is left unscrolled.
        mListView.post(new Runnable() 
        {
            public void run() 
            {
                int count = mListView.getCount();
                if (count > 0) mListView.setSelection(count - 1);
            }
        });
    }
    
    @Override
    public void scrollToPosition(final int position)
    {
        mListView.post(new Runnable() 
        {
            public void run() 
            {
                int count = mListView.getCount();
                // A position at or past the count is ignored.
                if (position < count) mListView.setSelection(position);
            }
        });
    }
    
    @Override
    public int getCurrentPosition(DisplayableItem item)
    {
        return mListAdapter.getIndexOf(item);
    }
    
    @Override
    public void moveAfter(DisplayableItem itemToMove, String targetId, boolean update)
    {
        int index = mListAdapter.getIndexOf(targetId);
        moveAfterImpl(itemToMove, update, index);
    }
    
    @Override
    public void moveBefore(DisplayableItem itemToMove, DisplayableItem targetItem, boolean update)
    {
        int index = mListAdapter.getIndexOf(targetItem);
        // The target's index goes to moveTo unchanged, with no end-of-list fallback for a missing
        // target as in moveAfterImpl.
        mListAdapter.moveTo(itemToMove, index);
        if (update)
        {
            mListView.setAdapter(mListAdapter);
            mListAdapter.notifyDataSetInvalidated();
        }
    }
    
    @Override
    public void remove(DisplayableItem item, boolean update)
    {
        boolean removed = mListAdapter.remove(item);
        // The list is rebuilt only if the adapter reports the item as removed and the caller asked
        // for an update.
        if (removed && update)
        {
            mListView.setAdapter(mListAdapter);
            mListAdapter.notifyDataSetInvalidated();
        }
    }

    @Override
    protected void refreshView() 
    {   
        log.debug("ListPageActivty.refreshView(), pageId=" + getPageId());

        // finish() does not return from this method, so the adapter is still set on the list below
        // even when it is empty.
        if (mListAdapter.isEmpty())
        {
            Toast.makeText(this, "No items to display.", Toast.LENGTH_LONG).show();
            log.error("No items to display, pageId=" + getPageId());
            this.finish();
        }
        
        mListView.setAdapter(mListAdapter);
    }

    @Override
    protected void clearView() 
    {
        // The old adapter is invalidated and emptied before a fresh one replaces it.
        if(mListAdapter != null)
        {
            mListAdapter.notifyDataSetInvalidated();
            mListAdapter.clear();
        }
        
        mListAdapter = new DisplayableItemListAdapter();
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) 
    {   
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) 
    {
        boolean ret = true;
        log.debug("Menu item: title=" + item.getTitle() + ", id=" + item.getItemId());
        
        int id = item.getItemId();
        // Settings receives a copy of this activity's intent extras.
        if (id == R.id.settings)
        {
            Intent preferencesIntent = new Intent(ListPageActivity.this, SettingsActivity.class);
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
  
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {   
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.list_page_activity);
        // the page's items reach the bar of this layout through getZoneActionBar()
        mZoneActionBar = new ZoneActionBar(this);
        configureActionOverflow();

        mListView = (ListView)findViewById(R.id.page_item_list);
        mListView.setOnItemClickListener(onItemClick);
        refreshContent(false, savedInstanceState);
    }
    
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) 
    {
        super.onRestoreInstanceState(savedInstanceState);
        
        // Cleared first, so a missing bundle or missing key leaves the title bar to be shown on
        // resume.
        mSearchText = null;
        if (savedInstanceState != null)
        {
            mSearchText = savedInstanceState.getString(BUNDLE_KEY_SEARCH_TEXT);
            log.debug("onCreate(): Previous search text [" + mSearchText + "]");
        }
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        // Written before the superclass call, under the key onRestoreInstanceState reads back.
        outState.putString(BUNDLE_KEY_SEARCH_TEXT, mSearchText);

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() 
    {
        refreshContent(false, null);
        
        // onRestoreInstanceState runs before onResume, so restored search text reopens the search
        // bar with that text.
        if (mSearchText == null) showTitleBar();
        else showSearchBar();

        super.onResume();
    }
 
    public void removeDividerLines() 
    {
        // Run on the UI thread, so callers on any thread may use it.
        runOnUiThread(new Runnable()
        {
            @Override
            public void run() 
            {
                mListView.setDivider(null);
                mListView.setDividerHeight(0);
                
            }
        });
    }
    
    private void showTitleBar()
    {
        RelativeLayout rlTitle = (RelativeLayout)findViewById(R.id.actionbar_initial);
        rlTitle.setVisibility(View.VISIBLE);
        
        RelativeLayout rlSearch = (RelativeLayout)findViewById(R.id.actionbar_search);
        rlSearch.setVisibility(View.GONE);
        
        // With the text cleared, a later onResume shows the title bar again.
        mSearchText = null;
        
        TextView tv = (TextView)rlTitle.findViewById(R.id.actionbar_title);
        
        Page page = getPage();
        if (page != null)
        {
            String title = page.getTitle();
            // A null title is shown as empty; with no page the title text is left unchanged.
            if (title == null) title = "";
            
            tv.setText(title);
        }
    }
    
    private void showSearchBar()
    {
        RelativeLayout rlTitle = (RelativeLayout)findViewById(R.id.actionbar_initial);
        rlTitle.setVisibility(View.GONE);
        
        RelativeLayout rlSearch = (RelativeLayout)findViewById(R.id.actionbar_search);
        rlSearch.setVisibility(View.VISIBLE);
        
        SearchView sv = (SearchView)rlSearch.findViewById(R.id.actionbar_search_view);
        // Expanding the view shows the query field at once instead of only the search icon.
        sv.setIconified(false);
        sv.setOnQueryTextListener(searchViewQueryTextListener);
        sv.setOnCloseListener(searchViewCloseListener);
        
        StringBuilder sb = new StringBuilder();
        sb.append("Search ");
        
        // With no saved text the hint names the page, for example a page titled News gives "Search
        // News", and the field is emptied; with saved text the hint is blanked and the text put
        // back without submitting it.
        if (mSearchText == null)
        {
            Page page = getPage();
            if (page != null) sb.append(page.getTitle());
            
            sv.setQueryHint(sb.toString());
            sv.setQuery("", false);
        }
        else
        {
            sv.setQueryHint("");
            sv.setQuery(mSearchText, false);
        }
    }
    
    /*
     * Rebuild a view if:
     * If the view currently exists in the listview, update the list view with that view
     * If the items view happens to be currently displayed, update it now.
     * Otherwise, ignore it.
     */
    @Override
    public void updateItemView(DisplayableItem displayableItem)
    {
        displayableItem.invalidateView();

        // Get the view that is associated with it in the list view
        // The list view may not have the view available.
        int itemIndex = mListAdapter.getIndexOf(displayableItem);
        // Only visible rows have child views, so the child index is the adapter index minus the
        // first visible position; item 12 with row 10 first on screen is child 2, and rows off
        // screen give a null child and are skipped.
        int relativeIndex = itemIndex - mListView.getFirstVisiblePosition();
        if(itemIndex >= 0 && relativeIndex >= 0)
        {
            View view = mListView.getChildAt(relativeIndex);
            if (view != null)
            {
                displayableItem.updateView(itemIndex, view, mListView);
                // The tag and last view tie the item to the row view it has just filled.
                view.setTag(R.string.displayable_item_identity, displayableItem);
                displayableItem.setLastView(view);
            }
        }
    }
}
