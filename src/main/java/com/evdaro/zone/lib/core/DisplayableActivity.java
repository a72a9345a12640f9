/*
 * Base activity for pages that show DisplayableItems: it relays the activity lifecycle to
 * registered items and owns the page's action bar, search view and error handler. Each lifecycle
 * callback, initializeItems and clearItems record the stage reached in mLifecycle and mark a
 * lifecycle event as running. A refreshContent call made during such an event is merged into one
 * pending request, which refreshContentImpl runs after the event ends successfully. Subclasses
 * supply the view hooks and may override the scroll and move operations, which throw here. A
 * StateHolder carries state across configuration changes, and a static list of open pages lets
 * cleanStackPages finish a named group.
 */
package com.evdaro.zone.lib.core;

import android.app.Dialog;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;

import com.evdaro.zone.lib.core.androidex.ZoneActionBar;
import com.evdaro.zone.lib.core.androidex.ZoneSearchView;
import com.evdaro.zone.lib.core.data.ReportItem;
import com.evdaro.zone.lib.core.data.ReportingDB;
import com.evdaro.zone.lib.core.data.UserViewable;
import com.evdaro.zone.lib.core.error.GenericErrorHandler;
import com.evdaro.zone.lib.core.error.IZoneErrorHandler;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.log4j.Logger;

/*
 * -------------------------- DisplayableActivity ------------------------------
 * Classes which represent the Activity for a page which displays a list of 
 * items.
 */
public abstract class DisplayableActivity extends FragmentActivity 
    implements FeedUpdateListener, ActionMenuAdapter.ActionMenuListener,
    SearchListener {

    /**
     * Stages grow in order, so a test such as LIFECYCLE_ON_START <= mLifecycle means "at least
     * started"; a resumed page (8) passes all three tests and a created page (2) passes only the
     * ON_CREATE one.
     */
    protected static final int LIFECYCLE_NONE = 0;
    protected static final int LIFECYCLE_ON_CREATE = 2;
    protected static final int LIFECYCLE_ON_START = 4;
    protected static final int LIFECYCLE_ON_RESUME = 8;
    
    
	private Logger log = Logger.getLogger(DisplayableActivity.class);
    private LayoutInflater mInflater;
    /**
     * Stage reached so far: onPause drops it back to ON_START, onStop to ON_CREATE and onDestroy
     * to NONE.
     */
    private int mLifecycle = LIFECYCLE_NONE;
    /**
     * Items that this class gives only onCreate, from onCreate or initializeItems.
     */
    private ArrayList<DisplayableItem> mItems = 
            new ArrayList<DisplayableItem>();
    /**
     * Items given onStart through onDestroy; this class delivers onCreate only to mItems, so an
     * item that needs every callback must be in both lists.
     */
    private ArrayList<DisplayableItem> mLifecycleItems = 
            new ArrayList<DisplayableItem>();
    /**
     * Created lazily by getStateHolder and handed to the next instance through
     * onRetainCustomNonConfigurationInstance.
     */
    private StateHolder mStateHolder = null;
    private HashMap<Integer, Dialog> mDialogs = null;
    /**
     * Last id handed out by addDialog; the first id is 1.
     */
    private int mLastDialogId = 0;
    /**
     * True while a lifecycle callback, initializeItems or clearItems runs; refreshContent defers
     * its work while it is set.
     */
    private boolean mInLifecycleEvent = false;
    /**
     * The merged refresh request waiting for the current lifecycle event to end, or null.
     */
    private DelayRefreshContent mDelayRefreshContent = null;
    protected OnSearchListener mOnSearchListener = null;
    /**
     * The action bar of pages whose theme has one; a page that draws its own bar in its layout
     * sets one over that bar (ListPageActivity) or leaves it null.
     */
    protected ZoneActionBar mZoneActionBar = null;
    protected ZoneSearchView mZoneSearchView = null;
    protected IZoneErrorHandler mZoneErrorHandler = null;
    /**
     * Every page from onCreate to onDestroy, for cleanStackPages.
     */
    private static ArrayList<DisplayableActivity> sStackPages = 
            new ArrayList<DisplayableActivity>();

    protected int getLifecycle() {
        return mLifecycle;
    }
    
    
    protected void addItem(DisplayableItem item) {
        mItems.add(item);
    }
    
    
    private void startLifecycleEvent() {
        mInLifecycleEvent = true;
    }
    
    
    /**
     * The pending request is taken and nulled, and the flag is cleared, before refreshContentImpl
     * runs. That way a refresh requested from inside refreshContentImpl runs at once instead of
     * being queued and lost. When success is false the pending request is dropped.
     */
    private void finishLifecycleEvent(boolean success) {
        mInLifecycleEvent = false;
        DelayRefreshContent values = mDelayRefreshContent;
        mDelayRefreshContent = null;
        if (success && (values != null)) {
            refreshContentImpl(values.mForce, values.mSavedInstanceState);
        }
    }


    /**
     * Brings the items now in the lists up to the stage the page has reached. On a resumed page,
     * every item in mItems gets onCreate with savedInstanceState, then each lifecycle item gets
     * onStart and then onResume. Every call is guarded, so an item that throws is logged and the
     * rest still run. Refreshes the items request wait until the end.
     */
    protected void initializeItems(Bundle savedInstanceState) {
        startLifecycleEvent();
        boolean success = false;
        try {
            if (LIFECYCLE_ON_CREATE <= mLifecycle) {
                for (DisplayableItem item : mItems) {
                    try {
                        item.onCreate(this, savedInstanceState);
                    } catch (Throwable t) {
                        log.error("item.onCreate()", t);
                    }
                }
            }
            
            if (LIFECYCLE_ON_START <= mLifecycle) {
                for (DisplayableItem item : mLifecycleItems) {
                    try {
                        item.onStart();
                    } catch (Throwable t) {
                        log.error("item.onStart()", t);
                    }
                }
            }
            
            if (LIFECYCLE_ON_RESUME <= mLifecycle) {
                for (DisplayableItem item : mLifecycleItems) {
                    try {
                        item.onResume();
                    } catch (Throwable t) {
                        log.error("item.onResume()", t);
                    }
                }
            }
            success = true;
        } finally {
            finishLifecycleEvent(success);
        }
    }
    
    
    /**
     * Winds the lifecycle items down in reverse order (pause, stop, destroy), as far as the stage
     * requires, then empties both lists. mLifecycle itself is unchanged, so items added afterwards
     * are caught up to the page's current stage.
     */
    protected void clearItems() {
        startLifecycleEvent();
        boolean success = false;
        try {
            if (LIFECYCLE_ON_RESUME <= mLifecycle) {
                for (DisplayableItem item : mLifecycleItems) {
                    try {
                        item.onPause();
                    } catch (Throwable t) {
                        log.error("item.onPause()", t);
                    }
                }
            }
            
            if (LIFECYCLE_ON_START <= mLifecycle) {
                for (DisplayableItem item : mLifecycleItems) {
                    try {
                        item.onStop();
                    } catch (Throwable t) {
                        log.error("item.onStop()", t);
                    }
                }
            }
            
            if (LIFECYCLE_ON_CREATE <= mLifecycle) {
                for (DisplayableItem item : mLifecycleItems) {
                    try {
                        item.onDestroy();
                    } catch (Throwable t) {
                        log.error("item.onDestroy()", t);
                    }
                }
            }
            
            mItems.clear();
            mLifecycleItems.clear();
            success = true;
        } finally {
            finishLifecycleEvent(success);
        }
    }
    
    
    /**
     * The scroll, position, move and remove operations here all throw; a page that supports them
     * overrides them.
     */
    public void scrollToBottom() {
        throw new RuntimeException("scroll page not supported.");
    }
    

    public void scrollToPosition(int index) {
        throw new RuntimeException("scroll page to position not supported.");
    }


    /**
     * The position at which the item is shown on the page.
     */
    public int getCurrentPosition(DisplayableItem item) {
        throw new RuntimeException("current position not supported.");
    }

    
    public void moveAfter(DisplayableItem item, 
            DisplayableItem refItem, boolean scrollTo) {
        throw new RuntimeException("moveAfter not supported");
    }

    
    public void moveAfter(DisplayableItem item,
            final String itemId, boolean scrollTo) {
        throw new RuntimeException("moveAfter not supported");
    }

    
    public void moveBefore(DisplayableItem item, 
            DisplayableItem refItem, boolean scrollTo) {
        throw new RuntimeException("moveBefore not supported");
    }

    
    public void remove(DisplayableItem item, boolean scrollTo) {
        throw new RuntimeException("remove not supported");
    }

    
    public abstract void addToView(DisplayableItem item);
    protected abstract void clearView();
    protected abstract void refreshView();
    /**
     * Does the actual refresh; refreshContent decides whether it runs now or after the current
     * lifecycle event.
     */
    public abstract void refreshContentImpl(boolean force, 
            Bundle savedInstanceState);
    

    /**
     * Arguments of the refresh request that waits for a lifecycle event to finish.
     */
    private class DelayRefreshContent {
        public boolean mForce;
        public Bundle mSavedInstanceState;
        
        
        public DelayRefreshContent(boolean force, Bundle savedInstanceState) {
            mForce = force;
            mSavedInstanceState = savedInstanceState;
        }
    }
    
    
    /**
     * Inside a lifecycle event, calls merge into one pending request: force is ORed and the first
     * non-null saved state is kept. For example, the calls (false, null), (true, b1) and (false,
     * b2) during onResume leave one request (true, b1). That request runs once, when onResume
     * finishes.
     */
    public final void refreshContent(boolean force, 
            Bundle savedInstanceState) {
        if (mInLifecycleEvent) {
            if (mDelayRefreshContent == null) {
                mDelayRefreshContent = 
                        new DelayRefreshContent(force, savedInstanceState);
            } else {
                if (force && (! mDelayRefreshContent.mForce)) {
                    mDelayRefreshContent.mForce = true;
                }
                if ((savedInstanceState != null) &&
                        (mDelayRefreshContent.mSavedInstanceState == null)) {
                    mDelayRefreshContent.mSavedInstanceState = 
                            savedInstanceState;
                }
            }
        } else {
            refreshContentImpl(force, savedInstanceState);
        }
    }
    
    
    /**
     * Catches a late item up to the page's stage: on a resumed page it gets onStart and then
     * onResume at once, while on a page that is only created it waits for the next onStart. Unlike
     * in initializeItems, an exception from the item propagates to the caller, and onCreate is not
     * called.
     */
    public void addToLifecycle(DisplayableItem item) {
        mLifecycleItems.add(item);
        if (LIFECYCLE_ON_START <= mLifecycle) {
            item.onStart();
        }
        if (LIFECYCLE_ON_RESUME <= mLifecycle) {
            item.onResume();
        }
    }
    
    
    /**
     * Key-value state that outlives a configuration change. Its activity reference is cleared when
     * the holder is retained and set again by the new instance's onCreate, so getActivity returns
     * null in between.
     */
    public static class StateHolder {
        private DisplayableActivity mActivity = null;
        private HashMap<String, Object> mState = new HashMap<String, Object>();


        public StateHolder(DisplayableActivity activity) {
            mActivity = activity;
        }


        public void setActivity(DisplayableActivity activity) {
            mActivity = activity;
        }


        public void clearActivity() {
            mActivity = null;
        }


        public DisplayableActivity getActivity() {
            return mActivity;
        }


        public void put(String key, Object value) {
            mState.put(key, value);
        }


        public Object get(String key) {
            return mState.get(key);
        }


        public Object remove(String key) {
            return mState.remove(key);
        }
    }


    /**
     * The old activity is unlinked before the holder is handed over, so the retained object no
     * longer points to it. If getStateHolder was never called, this returns null and nothing is
     * retained.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        if (mStateHolder != null) {
            mStateHolder.clearActivity();
        }

        return mStateHolder;
    }


    public StateHolder getStateHolder() {
        if (mStateHolder == null) {
            mStateHolder = new StateHolder(this);
        }

        return mStateHolder;
    }

    
    /**
     * The page is counted and listed before super.onCreate. The retained holder is adopted before
     * the window is configured, and items are created last. An exception from an item's onCreate
     * propagates, and the pending refresh is then dropped.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        startLifecycleEvent();
        boolean success = false;
        try {
            LaunchZone.increasePageDepth(this);
            sStackPages.add(this);
            super.onCreate(savedInstanceState);
            Object obj = getLastCustomNonConfigurationInstance();
            if (obj != null) {
                // Only a StateHolder is adopted; any other retained object is ignored.
                if (obj instanceof StateHolder) {
                    mStateHolder = (StateHolder)obj;
                    if (mStateHolder != null) {
                        mStateHolder.setActivity(this);
                    }
                }
            }
    
            // Android requires window features to be requested before content is set, so this must
            // stay ahead of any setContentView.
            // A page whose theme has an action bar gets the ZoneActionBar in it; any other page has
            // no title and draws its own bar in its layout.
            TypedArray theme = obtainStyledAttributes(new int[] { android.R.attr.windowActionBar });
            // Themes without the attribute count as having no action bar. The TypedArray must be
            // recycled once read.
            boolean hasActionBar = theme.getBoolean(0, false);
            theme.recycle();
            if (hasActionBar) {
                mZoneActionBar = new ZoneActionBar(this);
            } else {
                requestWindowFeature(Window.FEATURE_NO_TITLE);
            }
            // The search view and error handler are created for every page, with or without an
            // action bar.
            mZoneSearchView = new ZoneSearchView(this);
            mZoneErrorHandler = new GenericErrorHandler(this);
    
            mLifecycle = LIFECYCLE_ON_CREATE;
            for (DisplayableItem item : mItems) {
                item.onCreate(this, savedInstanceState);
            }
            success = true;
        } finally {
            finishLifecycleEvent(success);
        }
    }
    
    
    /**
     * Meant for pages that draw their own bar. It needs the content view to be set already, since
     * it looks up the button by id, and it does nothing when the layout has no such button.
     */
    protected void configureActionOverflow() {
        final View actionOverflow = findViewById(R.id.action_overflow_button);
        if (actionOverflow != null) {
            actionOverflow.setOnClickListener(
                    new View.OnClickListener() {
                        
                @Override
                public void onClick(View v) {
                    ActionMenuAdapter.onActionMenu(
                            DisplayableActivity.this, 
                            actionOverflow, DisplayableActivity.this);
                }
            });
        }
    }
    
    
    @Override
    public void onStart() {
        startLifecycleEvent();
        boolean success = false;
        try {
            super.onStart();
            mLifecycle = LIFECYCLE_ON_START;
            // The stage is set after super.onStart, so items started here see the page as started.
            for (DisplayableItem item : mLifecycleItems) {
                item.onStart();
            }
            success = true;
        } finally {
            finishLifecycleEvent(success);
        }
    }

    
    /**
     * The page listens for feed updates only from onResume until onPause, onStop or onDestroy.
     */
    @Override
    public void onResume() {
        startLifecycleEvent();
        boolean success = false;
        try {
            super.onResume();
            FeedUpdateService.addUpdateListener(this);
            
            mLifecycle = LIFECYCLE_ON_RESUME;
            for (DisplayableItem item : mLifecycleItems) {
                item.onResume();
            }
            success = true;
        } finally {
            finishLifecycleEvent(success);
        }
    }

    
    /**
     * Items are paused before super.onPause, while the page is still formally resumed for the
     * framework.
     */
    @Override
    public void onPause() {
        startLifecycleEvent();
        boolean success = false;
        try {
            FeedUpdateService.removeUpdateListener(this);
            mLifecycle = LIFECYCLE_ON_START;
            for (DisplayableItem item : mLifecycleItems) {
                item.onPause();
            }
            super.onPause();
            success = true;
        } finally {
            finishLifecycleEvent(success);
        }
    }

    
    @Override
    public void onStop() {
        startLifecycleEvent();
        boolean success = false;
        try {
            FeedUpdateService.removeUpdateListener(this);
            mLifecycle = LIFECYCLE_ON_CREATE;
            for (DisplayableItem item : mLifecycleItems) {
                item.onStop();
            }
            super.onStop();
        } finally {
            finishLifecycleEvent(success);
        }
    }

    
    /**
     * The page leaves the depth count and the stack list first. Lifecycle items are destroyed and
     * both lists emptied before super.onDestroy.
     */
    @Override
    public void onDestroy() {
        startLifecycleEvent();
        boolean success = false;
        try {
            LaunchZone.decreasePageDepth(this);
            sStackPages.remove(this);

            FeedUpdateService.removeUpdateListener(this);
            mLifecycle = LIFECYCLE_NONE;
            for (DisplayableItem item : mLifecycleItems) {
                item.onDestroy();
            }
            mItems.clear();
            mLifecycleItems.clear();
            super.onDestroy();
        } finally {
            finishLifecycleEvent(success);
        }
    }

    
    /**
     * Takes a zero-based position and records it one-based, so the first row is reported as 1.
     */
    public void reportItemClicked(int position, UserViewable item) {
        ReportingDB.insert(this, ReportItem.createItemClicked(item, position + 1, 
                System.currentTimeMillis()));
    }
    
    
    /**
     * The toast shows only on a resumed page, but the refresh is requested in every case and is
     * forced when the update was manual. Inside a lifecycle event, that refresh is deferred.
     */
    @Override
    public void onFeedUpdate(boolean manual, int source) {
        if (mLifecycle == LIFECYCLE_ON_RESUME) {
            log.debug("SHOWING UPDATE TOAST: mLifecycle=" + mLifecycle);
            FeedUpdateService.showUpdateToast(this);
        }
        
        refreshContent(manual, null);
    }

    
    /**
     * An error dialog appears only for a manual update on a resumed page, and the return value
     * tells whether it was shown. The refresh is requested unforced.
     */
    @Override
    public boolean onFeedUpdateError(boolean manual, int source, 
            String errMsg) {
        boolean reported = false;
        if (manual && (mLifecycle == LIFECYCLE_ON_RESUME)) {
            reported = true;
            FeedUpdateService.showErrorDialog(this, errMsg);
        }
        
        refreshContent(false, null);
        
        return reported;
    }
    
    
    public void handleUpArrow(View view) {
        LaunchZone.handleUpArrow(this);
    }

    
    /**
     * Does exactly what handleUpArrow does.
     */
    public void launchMainPage(View view) {
        LaunchZone.handleUpArrow(this);
    }
    
    
    /**
     * Dialog ids run 1, 2, 3 and so on. onCreateDialog returns the stored dialog for an id, so
     * that id can be passed to showDialog.
     */
    public int addDialog(Dialog dialog) {
        if (mDialogs == null) {
            mDialogs = new HashMap<Integer, Dialog>();
        }
        
        int id = ++mLastDialogId;
        mDialogs.put(id, dialog);
        
        return id;
    }
    
    
    /**
     * Returns null for an id that addDialog never handed out.
     */
    @Override
    public Dialog onCreateDialog(int id) {
        Dialog result = null;
        if (mDialogs != null) {
            result = mDialogs.get(id);
        }
        
        return result;
    }


    /**
     * Choices from the action menu are handled the same way as options menu items.
     */
    @Override
    public boolean onMenuItemSelected(MenuItem item) {
        return onOptionsItemSelected(item);
    }


    /**
     * This listener is separate from the one registerSearchListener gives to the ZoneSearchView;
     * invokeOnSearchListener reaches only this one.
     */
    @Override
    public void registerOnSearchListener(OnSearchListener onSearchListener) {
        mOnSearchListener = onSearchListener;
    }


    @Override
    public void unregisterOnSearchListener() {
        mOnSearchListener = null;
    }


    @Override
    public void invokeOnSearchListener(String query) {
        if (mOnSearchListener != null) {
            mOnSearchListener.onSearch(query);
        }
    }


    /**
     * With a ZoneActionBar, the options menu is the main menu in the action bar, and its search
     * item is handed to the ZoneSearchView.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean result = super.onCreateOptionsMenu(menu);
        if (mZoneActionBar != null) {
            mZoneActionBar.onCreateOptionsMenu(menu);
            mZoneSearchView.initializeSearch(menu);
            result = true;
        }
        return result;
    }


    /**
     * The ZoneActionBar shows or hides the developer preference item of a menu that has one.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean result = super.onPrepareOptionsMenu(menu);
        if ((mZoneActionBar != null) && (menu.findItem(R.id.preference) != null)) {
            result = mZoneActionBar.onPrepareOptionsMenu(menu);
        }
        return result;
    }


    /**
     * With an action bar, its answer is final and the superclass is not consulted.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (mZoneActionBar != null) {
            return mZoneActionBar.onOptionsItemSelected(item);
        }
        return super.onOptionsItemSelected(item);
    }


    public ZoneActionBar getZoneActionBar() {
        return mZoneActionBar;
    }


    /**
     * Queries submitted in the action bar's search view go to the listener until
     * unregisterSearchListener.
     */
    public void registerSearchListener(ZoneSearchView.SearchListener searchListener) {
        // mZoneSearchView exists only from onCreate on.
        mZoneSearchView.registerOnSearchListener(searchListener);
    }


    public void unregisterSearchListener() {
        mZoneSearchView.unregisterOnSearchListener();
    }


    /**
     * Puts the query into the action bar's search view without submitting it.
     */
    public void setSearchQuery(String query) {
        mZoneSearchView.setQuery(query, false);
    }


    /**
     * Replaces the page's error handler, a GenericErrorHandler until then.
     */
    public void setErrorHandler(IZoneErrorHandler errorHandler) {
        mZoneErrorHandler = errorHandler;
    }


    public IZoneErrorHandler getZoneErrorHandler() {
        return mZoneErrorHandler;
    }


    /**
     * The name of the group of pages this page belongs to; cleanStackPages closes a group
     * together.
     */
    protected String getPageName() {
        // By default each activity class forms its own group.
        return getClass().getName();
    }


    /**
     * Finishes every open page whose getPageName() is pageName, this one included, so that the
     * user is back on the page from which the group was entered.
     */
    public void cleanStackPages(String pageName) {
        // The loop runs over a copy because pages leave sStackPages in onDestroy. pageName must
        // not be null.
        for (DisplayableActivity page : new ArrayList<DisplayableActivity>(sStackPages)) {
            if (pageName.equals(page.getPageName())) {
                page.finish();
            }
        }
    }
}
