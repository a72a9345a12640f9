/*
 * Row holding one rectangle tile, built on the first getView call and cached; every later call
 * returns that same view, whatever row is offered for recycling.
 */
package com.evdaro.zone.lib.core;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class TiledRowRectangle extends TiledRow {
    private TileItem mItem;
    private int mPosition;
    private View mCachedView;
    
    public TiledRowRectangle(Context context, TileItem item, int position) {
        super(context);
        mCachedView = null;   
        mItem = item;
        // Index of the item in the adapter's tile list; it is passed to the tile's getView instead
        // of the row position.
        mPosition = position;
    }

    public View getView(int position, View row, ViewGroup parent) {
        if (mCachedView == null) {
            mCachedView = (RelativeLayout) getLayoutInflater().inflate(R.layout.tiled_row_rectangle, null);
            View tileView;
            if (mItem == null) {
                // Without an item, a placeholder rectangle image is shown.
                ImageView iv = (ImageView) getLayoutInflater().inflate(R.layout.tile_rectangle, null);
                iv.setImageResource(R.drawable.btn_menu_default_rec);
                tileView = (View)iv;
            } else {
                tileView = mItem.getView(mPosition, null, null);
            }
            LinearLayout rectangleHolder = (LinearLayout) mCachedView.findViewById(R.id.rectangle_holder);
            rectangleHolder.addView(tileView);
        }
        return mCachedView;

    }
    

}
