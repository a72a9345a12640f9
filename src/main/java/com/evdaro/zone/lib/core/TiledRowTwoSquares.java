/*
 * A list row that lays two square tiles side by side: the left TileItem's view goes into one
 * holder, and the right item's view, or a default image, into the other. The row view is built on
 * the first getView call from the items and positions given to the constructor, and then cached
 * for the life of the row.
 */
package com.evdaro.zone.lib.core;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * A row of two square tiles side by side. The right tile may be missing, in which case a default
 * square image stands in.
 */
public class TiledRowTwoSquares extends TiledRow {
    private TileItem mLeftItem;
    private int mLeftPosition;
    private TileItem mRightItem;
    private int mRightPosition;
    /**
     * Null until the first getView call; after that it is the one view that every call returns.
     */
    private View mCachedView;

    public TiledRowTwoSquares(Context context, TileItem leftItem, int leftPosition, TileItem rightItem, int rightPosition) {
        super(context);
        mCachedView = null;
        mLeftItem = leftItem;
        mLeftPosition = leftPosition;
        mRightItem = rightItem;
        mRightPosition = rightPosition;
    }

    /**
     * The row view is inflated once and cached. The recycled row and the parent are ignored, so
     * every call returns the same view.
     */
    public View getView(int position, View row, ViewGroup parent) {
        if (mCachedView == null) {
            // Inflated with no parent, so the root of the layout is itself the view that is
            // returned.
            mCachedView = getLayoutInflater().inflate(R.layout.tiled_row_two_squares, null);

            LinearLayout leftHolder = (LinearLayout) mCachedView.findViewById(R.id.left_square);
            // The left tile is given its position unchanged.
            leftHolder.addView(mLeftItem.getView(mLeftPosition, null, null));

            View rightView;
            // A present right item is given its position negated, so position 3 is passed as -3; a
            // missing one is replaced by the default square image.
            if (mRightItem == null) {
                ImageView iv = (ImageView) getLayoutInflater().inflate(R.layout.tile_square_right, null);
                iv.setImageResource(R.drawable.btn_menu_default_sq);
                rightView = iv;
            } else {
                // A negative position makes the tile use the right-hand square layout.
                rightView = mRightItem.getView(-mRightPosition, null, null);
            }
            LinearLayout rightHolder = (LinearLayout) mCachedView.findViewById(R.id.right_square);
            rightHolder.addView(rightView);
        }
        // Later calls skip the building above, so changes to the items after the first call never
        // reach the row.
        return mCachedView;
    }
}
