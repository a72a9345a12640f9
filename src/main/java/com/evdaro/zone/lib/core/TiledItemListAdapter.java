/*
 * Groups tile items into list rows: consecutive square tiles are paired two to a row, and each
 * rectangle gets a row of its own. mTileItems records every tile item added, and the tile
 * positions passed to rows are indices into it. mLastSquare holds a square waiting for a partner
 * until the next square, a rectangle or finalizeView closes it into a row, with an empty second
 * slot if no partner came.
 */
package com.evdaro.zone.lib.core;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

public class TiledItemListAdapter extends BaseAdapter {
    private ArrayList<TiledRow> mTileRowItems;
    private ArrayList<DisplayableItem> mTileItems;
    private TileItem mLastSquare;
    private Context mContext;
    
    public TiledItemListAdapter(Context context) {
        mTileRowItems = new ArrayList<TiledRow>();
        mTileItems = new ArrayList<DisplayableItem>();
        mLastSquare = null;
        mContext = context;
    }
    
    public Iterable<TiledRow> getViewItems() {
        return mTileRowItems;
    }

    public TiledRow get(int index) {
        return mTileRowItems.get(index);
    }
    
    /**
     * Must be called after the last addToView, or a final unpaired square is never shown.
     */
    public void finalizeView() {
        completeCurrentRow();
    }
    
    protected void completeCurrentRow() {
        if (mLastSquare != null) {
            // The pending square was the last item added, so its index is size - 1.
            int position = mTileItems.size() - 1;
            TiledRow rowItem = new TiledRowTwoSquares(mContext, mLastSquare, position, null, 0);
            mTileRowItems.add(rowItem);
            mLastSquare = null;
        } 
    }
    
    public void addToView(DisplayableItem item) {
        // Items that are not TileItem are ignored and take no position.
        if (item instanceof TileItem) {
            TileItem tileItem = (TileItem)item;
            TiledRow rowItem = null;
            switch (tileItem.getShape()) {
            case SQUARE:
                if (mLastSquare != null) {
                    int position = mTileItems.size() - 1;
                    // Example: adding square, square, rectangle gives a row of squares (0, 1) and
                    // a rectangle row at 2; a fourth square is held until finalizeView makes it
                    // the row (3, empty).
                    rowItem = new TiledRowTwoSquares(mContext, mLastSquare, position, tileItem, position + 1);
                    mLastSquare = null;
                } else {
                    mLastSquare = tileItem;
                }
                break;
            case RECTANGLE:
                // A pending square is closed into its own row before the rectangle, so rows keep
                // the order in which items were added.
                completeCurrentRow();
                rowItem = new TiledRowRectangle(mContext, tileItem, mTileItems.size());
                break;
            // Tiles of any other shape are counted in mTileItems but get no row.
            default:
                break;
            }
            mTileItems.add(item);            
            if (rowItem != null) {
                mTileRowItems.add(rowItem);  
            }
        }
    }
    
    public void clear() {
        mTileItems.clear();
        mTileRowItems.clear();
        mLastSquare = null;
        
        notifyDataSetInvalidated();
    }
    
    public int getCount() {
        return mTileRowItems.size();
    }

    public Object getItem(int position) {
        if (position < mTileRowItems.size()) {
            return mTileRowItems.get(position);
        } else {
            return null;
        }
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(int position, View row, ViewGroup parent) {
        if (position < mTileRowItems.size()) {
            return mTileRowItems.get(position).getView(position, row, parent);
        }
        return null;
    }
    
    public boolean isEnabled(int position) {
        // Rows are not selectable in the list; taps are handled by the listeners on each tile
        // image.
        return false;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }
}
