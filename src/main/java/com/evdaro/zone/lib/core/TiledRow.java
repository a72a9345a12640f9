/*
 * Base for one row of the tiled list: subclasses build the row view and use setImage to bind each
 * tile's ImageView. setImage takes the item's bitmap or a default resource and wraps it with
 * createStateDrawable, so pressed, focused and selected states show a mask over it. It then
 * attaches a TileListener that reports the click to the activity and runs the item's action.
 */
package com.evdaro.zone.lib.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evdaro.zone.lib.core.action.Action;
import com.evdaro.zone.lib.core.data.Image;
import com.evdaro.zone.lib.core.data.UserViewable;

public abstract class TiledRow {
    private TiledPageActivity mContext = null;
    private LayoutInflater mInflater = null;
    private int mLayoutId = -1;
    
    public TiledRow(Context context) {
        // The context must be a TiledPageActivity; any other Context fails this cast.
        mContext = (TiledPageActivity)context;
        mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    
    public abstract View getView(int position, View row, ViewGroup parent);

    public TiledPageActivity getTiledPageActivity() {
        return mContext;
    }
    
    public LayoutInflater getLayoutInflater() {
        return mInflater;
    }
    
    /**
     * The item may be null, as for the empty half of a square row; the default image is then shown
     * and a tap does nothing.
     */
    protected void setImage(View view, int resId, DisplayableItem item, int position, Drawable alphaMask, int defaultImageResId) {
        // resId must name an ImageView inside view.
        ImageView iv = (ImageView) view.findViewById(resId);
        Bitmap bitmap = null;
    
        if (item != null) {
            UserViewable vItem = item.getUserViewableItem();
            Image image = vItem.getImage();
            if (image != null) {
                bitmap = image.getBitmap();
            }
        }
    
        Drawable regular;
        if (bitmap != null) {
            regular = new BitmapDrawable(mContext.getResources(), bitmap);
        } else {
            regular = mContext.getResources().getDrawable(defaultImageResId);
        }
    
        StateListDrawable stateDrawable = createStateDrawable(regular, alphaMask);
        iv.setImageDrawable(stateDrawable);
        iv.setOnClickListener(new TileListener(position, item));
    }    
    
    /**
     * The mask sits over the image in the highlighted states. The empty state set is added last
     * because it matches any state and the first matching entry wins.
     */
    protected StateListDrawable createStateDrawable(Drawable regular, Drawable alphaMask) {
        Drawable[] layers = new Drawable[]{regular, alphaMask};
        LayerDrawable selected = new LayerDrawable(layers);
    
        StateListDrawable stateDrawable = new StateListDrawable();
        stateDrawable.addState(new int[] {android.R.attr.state_pressed}, selected);
        stateDrawable.addState(new int[] {android.R.attr.state_focused}, selected);
        stateDrawable.addState(new int[] {android.R.attr.state_selected}, selected);
        stateDrawable.addState(new int[] {},  regular);
        return stateDrawable;
    }
    
    protected class TileListener implements View.OnClickListener {
        DisplayableItem displayable;
        int position;
    
        TileListener(int position, DisplayableItem displayable) {
            this.position = position;
            this.displayable = displayable;
        }
    
        @Override
        public void onClick(View view) {
            if (displayable != null) {
                // The click is reported before the action runs.
                mContext.reportItemClicked(position, displayable.getUserViewableItem());
                Action.instance().doAction(mContext, displayable.createActionParams());
            }
        }
    }
}
