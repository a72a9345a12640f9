package com.evdaro.zone.lib.selfcare.core;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evdaro.zone.lib.core.DisplayableActivity;
import com.evdaro.zone.lib.core.PageItem;
import com.evdaro.zone.lib.core.PageItemContainer;
import com.evdaro.zone.lib.core.PageItemFactory;
import com.evdaro.zone.lib.core.action.Params;
import com.evdaro.zone.lib.core.data.Item;
import com.evdaro.zone.lib.core.data.Page;
import com.evdaro.zone.lib.selfcare.R;

/**
 * This is a page item used to implement pagination and displays more of the
 * WDS contents that are available.  It has an OnClick handler that when clicked upon
 * will trigger an "updateItems" call with an IPaginationListener (listener) instance. 
 */
public class WDSMoreItem extends PageItem implements View.OnClickListener {
	
    public static final String ITEM_TYPE = "wds_loading";
    public static final String TAG = "Zone-Care";
    private static int LAYOUT_ID = R.layout.wds_more_item;
    
    /**
     * Set only by the public constructor. Items built through the protected constructor have no
     * listener, and their clicks do nothing.
     */
    private IPaginationListener mListener = null;

    /*
     * see PageItem superclass
     */
	protected WDSMoreItem(Page page, Item item) {
		super(page, item);
	}

	public WDSMoreItem(Page page, String uid, IPaginationListener listener) {
        this(page, createItem(uid));
        mListener = listener;
    }

	/*
     * Creates the item backing this page item.
     */
    public static Item createItem(String uid) {
    	// No text is set; the layout alone supplies what the item shows.
    	Item item = new Item(uid, ITEM_TYPE, ITEM_TYPE, null, null, null, null, "activity", null, null, null, null, null);
        return item;
    }
    
    /*
     * see PageItem superclass
     */
    public int getViewType() {
        return LAYOUT_ID;
    }

    /*
     * see PageItem superclass
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        View result = convertView;
        if (result == null) {
            LayoutInflater inflater = getContext().getLayoutInflater();
            // With a null parent, layout params declared on the XML root are ignored.
            result = inflater.inflate(getViewType(), null );
		}
        // Set on every call, including recycled views, so a reused view always reports clicks to
        // this item rather than to the item it last showed.
        result.setOnClickListener(this);
        
        return result;
    }
    
    /*
     * see PageItem superclass
     */
    public void onCreate(DisplayableActivity context, Bundle savedInstanceState){
    	super.onCreate(context, savedInstanceState);
    	
    }

    /*
     * see PageItem superclass
     */
    public Params createActionParams() {
        return null;
    }

    /*
     * see PageItemFactory superclass
     */
    public static class Factory extends PageItemFactory {
        public void createPageItem(Page page, Item item, PageItemContainer pageItems, Intent intent) {           	
            pageItems.addPageItem(page, item, new WDSMoreItem(page, item));
        }
    }
    
    /*
     * see View.OnClickListener
     */
	@Override
	public void onClick(View view) {
		// A click only triggers a reload when a listener was given. The listener decides what
		// "more" means, such as fetching the next page.
		if(mListener != null){
			mListener.updateItems();
		}
	}
	
	/**
	 * Defines the interface for a Pagination listener.  
	 * 
	 */
	public interface IPaginationListener{
		/**
		 *  Updates the contents of the items
		 */
		void updateItems();
	}
}
