/*
 * Base for page items drawn as tiles. It holds the tile's shape and binds an ImageView to a state
 * drawable built from the item's image. setImage combines createStateDrawable with a TileListener,
 * which on a tap reports the click to this item's activity through getContext and runs the item's
 * action.
 */
package com.evdaro.zone.lib.core;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.widget.ImageView;

import com.evdaro.zone.lib.core.action.Action;
import com.evdaro.zone.lib.core.data.Image;
import com.evdaro.zone.lib.core.data.Item;
import com.evdaro.zone.lib.core.data.Page;
import com.evdaro.zone.lib.core.data.UserViewable;

public abstract class TileItem extends PageItem {
    public static enum Shape { SQUARE, RECTANGLE, SPLIT_RECTANGLE };

    /**
     * Defaults to RECTANGLE, so a tile never given a shape through setShape gets a list row of its
     * own.
     */
    private Shape mShape = Shape.RECTANGLE;
    
    protected TileItem(Page page, Item item) {
        super(page, item);
    }

    public Shape getShape() {
        return mShape;
    }

    public void setShape(Shape shape) {
        mShape = shape;
    }
    
    protected void setImage(ImageView iv, int position, Drawable alphaMask, int defaultImageResId) {
        Bitmap bitmap = null;
        UserViewable vItem = getUserViewableItem();
        Image image = vItem.getImage();
        if (image != null) {
            bitmap = image.getBitmap();
        }
        Drawable regular;
        if (bitmap != null) {
            regular = new BitmapDrawable(getContext().getResources(), bitmap);
        } else {
            // The default resource is used when the item has no image or its image has no bitmap.
            regular = getContext().getResources().getDrawable(defaultImageResId);
        }
        StateListDrawable stateDrawable = createStateDrawable(regular, alphaMask);
        iv.setImageDrawable(stateDrawable);
        // The position is handed to reportItemClicked when the tile is tapped.
        iv.setOnClickListener(new TileListener(position, this));
    }    

    protected StateListDrawable createStateDrawable(Drawable regular, Drawable alphaMask) {
        // The mask is the upper layer, so highlighted states show the image with the mask drawn
        // over it.
        Drawable[] layers = new Drawable[]{regular, alphaMask};
        LayerDrawable selected = new LayerDrawable(layers);
    
        StateListDrawable stateDrawable = new StateListDrawable();
        stateDrawable.addState(new int[] {android.R.attr.state_pressed}, selected);
        stateDrawable.addState(new int[] {android.R.attr.state_focused}, selected);
        stateDrawable.addState(new int[] {android.R.attr.state_selected}, selected);
        // An empty state set matches any state, and a StateListDrawable uses the first matching
        // entry. This entry must therefore come last, or the highlighted states would never show.
        stateDrawable.addState(new int[] {},  regular);
        return stateDrawable;
    }
    
    public class TileListener implements View.OnClickListener {
        DisplayableItem displayable;
        int position;

        public TileListener(int position, DisplayableItem displayable) {
            this.position = position;
            this.displayable = displayable;
        }

        @Override
        public void onClick(View view) {
            // With a null item, a tap does nothing.
            if (displayable != null) {
                getContext().reportItemClicked(position, displayable.getUserViewableItem());
                Action.instance().doAction(getContext(), displayable.createActionParams());
            }
        }
    }
}
