/*
 * Base for one entry on a page: subclasses supply the data item, its view and a view type, and may
 * implement the lifecycle callbacks that DisplayableActivity forwards. The item remembers the last
 * view it built so the list adapter can reuse that view without rebuilding it.
 */
package com.evdaro.zone.lib.core;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.evdaro.zone.lib.core.action.Params;
import com.evdaro.zone.lib.core.data.UserViewable;

import org.apache.log4j.Logger;

/*
 * ============================== DisplayableItem =============================
 * View (or views) which represent an item.
 */
public abstract class DisplayableItem {
    private Logger log = Logger.getLogger(DisplayableItem.class);
    private View mLastView = null;
    
    
    public abstract UserViewable getUserViewableItem();
    public abstract View getView(int position, View convertView, 
            ViewGroup parent);
    public abstract int getViewType();
    
    
    /**
     * Returns null for a null item; the last two Params arguments are always null here.
     */
    public Params createActionParams(UserViewable item) {
        Params result = null;
        if (item != null) {
            result = new Params(item.getAction(), item.getUri(),
                    item.getExtra(), null, null);
        }
        
        return result;
    }
    
    
    public Params createActionParams() {
        return createActionParams(getUserViewableItem());
    }
    
    
    public boolean isEnabled() {
        return true;
    }
    
    
    /**
     * Compares identity; after invalidateView no view matches, so the next getView rebuilds it.
     */
    public boolean isViewValid(View view) {
        return (view == mLastView);
    }
    
    
    public void setLastView(View view) {
        mLastView = view;
    }
    
    
    public void invalidateView() {
        mLastView = null;
    }
    
    
    /**
     * Rebinds only a view that is passed in; with a null view nothing happens.
     */
    public void updateView(int position, View convertView, 
            ViewGroup parent) {
        if (convertView != null) {
            getView(position, convertView, parent);
        }
    }
    
    
    public void onCreate(DisplayableActivity context, 
            Bundle savedInstanceState) {}
    
    public void onStart() {}
    public void onResume() {}
    public void onPause() {}
    public void onStop() {}
    public void onDestroy() {}
}
