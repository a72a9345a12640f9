/*
 * A list adapter over DisplayableItems that keeps three per-position lists (items, enabled flags
 * and view-type indexes) in step, so that every query about a position is a direct lookup. Each
 * item's view type is an arbitrary int, which is mapped to a dense index 0..n-1 in the order the
 * types first appear, as ListView expects from getItemViewType. getView reuses a recycled view
 * when that view is tagged with the same item and the item still reports it as valid; otherwise it
 * asks the item to build or rebind the view.
 */
package com.evdaro.zone.lib.core;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.evdaro.zone.lib.core.data.UserViewable;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.log4j.Logger;

/*
 * ============================== DisplayableItemListAdapter ==================
 * View adapter which knows how to display an ArrayList of DisplayableItems.
 */
public class DisplayableItemListAdapter extends BaseAdapter {
    public static final int INDEX_NOT_FOUND = -1;
	private Logger log;
    private ArrayList<DisplayableItem> mViewItems =
            new ArrayList<DisplayableItem>();
    /**
     * Maps each view type to its dense index. The map is never emptied, not even by clear, so
     * getViewTypeCount counts every type ever added.
     */
    private HashMap<Integer, Integer> mViewTypeToIndex = 
            new HashMap<Integer, Integer>();
    private ArrayList<Integer> mViewTypeIndexByPosition =
            new ArrayList<Integer>();
    private ArrayList<Boolean> mEnabledByPosition =
            new ArrayList<Boolean>();
    /**
     * Becomes false once any disabled item is added; only clear sets it back to true.
     */
    private boolean mAreAllItemsEnabled = true;


	public DisplayableItemListAdapter() {
		log = Logger.getLogger(DisplayableItemListAdapter.class);
	}


    public Iterable<DisplayableItem> getViewItems() {
        return mViewItems;
    }


    public DisplayableItem get(int index) {
        return mViewItems.get(index);
    }


    /**
     * Adding items of types 7, 3 and 7 gives them indexes 0, 1 and 0, and a type count of 2.
     */
    public void addToView(DisplayableItem item) {
        mViewItems.add(item);
        boolean isEnabled = item.isEnabled();
        mEnabledByPosition.add(isEnabled);
        mAreAllItemsEnabled = mAreAllItemsEnabled && isEnabled;
        int viewType = item.getViewType();
        Integer viewIndex = mViewTypeToIndex.get(viewType);
        if (viewIndex == null) {
            viewIndex = mViewTypeToIndex.size();
            mViewTypeToIndex.put(viewType, viewIndex);
        }
        mViewTypeIndexByPosition.add(viewIndex);
    }
    
    
    /**
     * The index is clamped to 0..size; index 10 on a list of 3 items appends the item at position
     * 3.
     */
    public void addToView(int index, DisplayableItem item) {
        if (index < 0) {
            index = 0;
        } else if (index > mViewItems.size()) {
            index = mViewItems.size();
        }
        
        mViewItems.add(index, item);
        boolean isEnabled = item.isEnabled();
        mEnabledByPosition.add(index, isEnabled);
        mAreAllItemsEnabled = mAreAllItemsEnabled && isEnabled;
        int viewType = item.getViewType();
        Integer viewIndex = mViewTypeToIndex.get(viewType);
        if (viewIndex == null) {
            viewIndex = mViewTypeToIndex.size();
            mViewTypeToIndex.put(viewType, viewIndex);
        }
        mViewTypeIndexByPosition.add(index, viewIndex);
    }
    
    
    /**
     * index counts positions before the move, and removing the item first shifts later positions
     * down. Moving the item at 1 to 4 in [a,b,c,d,e] therefore gives [a,c,d,b,e], with b before
     * the item that was at 4. An item not yet in the list is inserted as new.
     */
    public void moveTo(DisplayableItem item, int index) {
        int oldIndex = mViewItems.indexOf(item);
        boolean isEnabled = item.isEnabled();
        if (oldIndex >= 0) {
            mViewItems.remove(oldIndex);
            mEnabledByPosition.remove(oldIndex);
            mViewTypeIndexByPosition.remove(oldIndex);
            if (oldIndex < index) {
                --index;
            }
        } else {
            mAreAllItemsEnabled = mAreAllItemsEnabled && isEnabled;
        }
        
        if (index < 0) {
            index = 0;
        } else if (index > mViewItems.size()) {
            index = mViewItems.size();
        }
        
        mViewItems.add(index, item);
        mEnabledByPosition.add(index, isEnabled);
        int viewType = item.getViewType();
        if (viewType != -1) {
            Integer viewTypeIndex = mViewTypeToIndex.get(viewType);
            if (viewTypeIndex == null) {
                viewTypeIndex = mViewTypeToIndex.size();
                mViewTypeToIndex.put(viewType, viewTypeIndex);
            }
            mViewTypeIndexByPosition.add(index, viewTypeIndex);
        }
    }
    
    
    /**
     * Returns false when the item is not in the list.
     */
    public boolean remove(DisplayableItem item) {
        boolean result = false;

        int oldIndex = mViewItems.indexOf(item);
        if (oldIndex >= 0) {
            result = true;
            mViewItems.remove(oldIndex);
            mEnabledByPosition.remove(oldIndex);
            mViewTypeIndexByPosition.remove(oldIndex);
        }

        return result;
    }


    /*
     * Returns the index that the displayable item appears in the list.
     */
    public int getIndexOf(DisplayableItem item) {
        int result = 0;
        for (DisplayableItem viewItem : mViewItems) {
            if (item == viewItem) {
                return result;
            }
            
            ++result;
        }
        
        result = INDEX_NOT_FOUND;
        
        return result;
    }
    
    
    /**
     * itemId must not be null, and each item checked must return a non-null data item, or a
     * NullPointerException is thrown.
     */
    public int getIndexOf(final String itemId) {
        int result = 0;
        for (DisplayableItem viewItem : mViewItems) {
            if (itemId.equals(viewItem.getUserViewableItem().getId())) {
                return result;
            }
            
            ++result;
        }
        
        result = INDEX_NOT_FOUND;
        
        return result;
    }


    /**
     * The list is told to redraw only when notifyParent is true.
     */
    public void clear(boolean notifyParent) {
        mViewItems.clear();
        mViewTypeIndexByPosition.clear();
        mEnabledByPosition.clear();
        mAreAllItemsEnabled = true;
        
        if (notifyParent) {
            notifyDataSetInvalidated();
        }
    }


    public void clear() {
        clear(false);
    }


	@Override
	public int getCount() {
		return mViewItems.size();
	}



	@Override
	public Object getItem(int position) {
		Object result = mViewItems.get(position); 
				
		return result;
	}


	@Override
	public boolean hasStableIds() {
		return true;
	}


	/**
	 * Ids are the data items' keys, which hasStableIds promises stay fixed; an item without data
	 * gets -1.
	 */
	@Override
	public long getItemId(int position) {
		UserViewable viewable = mViewItems.get(position).getUserViewableItem();
		long result = -1;
		if (viewable != null) {
			result = viewable.getKey();
		}
		
		return result;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        DisplayableItem item = mViewItems.get(position);
        if (convertView != null) {
            // The tag key is a resource id, as View.setTag(int, Object) requires.
            Object tag = convertView.getTag(R.string.displayable_item_identity);
            if ((tag != null) && (tag instanceof DisplayableItem)) {
                DisplayableItem lastItem = (DisplayableItem)tag;
                if ((lastItem == item) && item.isViewValid(convertView)) {
                    return convertView;
                }
            }
        }

		View result = item.getView(position, convertView, parent);
		
        result.setTag(R.string.displayable_item_identity, item);

		item.setLastView(result);
		
		convertView = result;
		
		return convertView;
	}


	@Override
	public int getItemViewType(int position) {
		return mViewTypeIndexByPosition.get(position);
	}


	@Override
	public int getViewTypeCount() {
		// ListView needs at least one view type, even before any item has been added.
		int result = mViewTypeToIndex.size();
		if (result == 0) {
			result = 1;
		}
		
		return result;
	}


    @Override
    public boolean areAllItemsEnabled() {
        return mAreAllItemsEnabled;
    }


    @Override
    public boolean isEnabled(int position) {
        try {
            // An out-of-range position is logged and rethrown.
            return mEnabledByPosition.get(position); 
        } catch (RuntimeException ex) {
            log.debug("isEnabled exception", ex);
            throw ex;
        }
    }
}
