/*
 * A tile on a tiled page whose shape comes from the item's template. "square" gives a square tile;
 * "rectangle", or any other value, gives a rectangle, and an unknown value is logged. onCreate has
 * to run first with a TiledPageActivity, because it sets the context, shape and layout id that
 * getView and getViewType rely on. With any other activity type it does nothing, and the item is
 * never added to the view. The nested Factory creates the item and adds it to a page container.
 */
package com.evdaro.zone.lib.core;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evdaro.zone.lib.core.data.Item;
import com.evdaro.zone.lib.core.data.Page;

import org.apache.log4j.Logger;

/**
 * Standard tile item. A standard tile item is shown as a square or rectangle tile,
 * chosen by the item's template.
 */
public class StandardTileItem extends TileItem {

    private Logger log = Logger.getLogger(StandardTileItem.class);

    public static final String ITEM_TYPE = "tile";

    private TiledPageActivity mContext = null;
    /**
     * Stays -1 until onCreate picks a layout, and getViewType returns it as is.
     */
    private int mLayoutId = -1;

    protected StandardTileItem(final Page page, final Item item) {
        super(page, item);
    }

    @Override
    public TiledPageActivity getContext() {
        return mContext;
    }

    @Override
    public void onCreate(final DisplayableActivity context, final Bundle savedInstanceState) {
        // Any other activity type leaves mContext null and the view type -1.
        if (context instanceof TiledPageActivity) {
            mContext = (TiledPageActivity)context;
            super.onCreate(context, savedInstanceState);

            final Item item = getItem();
            final String template = item.getTemplate();

            if ("square".equals(template)) {
                setShape(TileItem.Shape.SQUARE);
                mLayoutId = R.layout.square;
            } else if ("rectangle".equals(template)) {
                setShape(TileItem.Shape.RECTANGLE);
                mLayoutId = R.layout.rectangle;
            } else {
                setShape(TileItem.Shape.RECTANGLE);
                log.error("Unknown template for tile: " + "id='" + item.getId() + "', template='" + template + "'");
                mLayoutId = R.layout.rectangle;
            }

            // Added only after the shape and layout are chosen, so the view reads settled values.
            context.addToView(this);
        }
    }

    @Override
    public int getViewType() {
        // Squares and rectangles report different layout ids, so they count as different view
        // types.
        return mLayoutId;
    }

    @Override
    @SuppressWarnings("deprecation")
    public View getView(int position, final View convertView, final ViewGroup parent) {

        // convertView is ignored; a new ImageView is inflated on every call.
        ImageView result = null;

        switch (this.getShape()) {
        case RECTANGLE:
            result = (ImageView) getContext().getLayoutInflater().inflate(R.layout.tile_rectangle, null);
            // setImage receives the position, the pressed-state drawable and the resource id of
            // the default drawable.
            setImage(result, position, getContext().getResources().getDrawable(R.drawable.btn_menu_pressed_rec),
                    R.drawable.btn_menu_default_rec);
            break;

        case SQUARE:
            // A negative position selects the right-hand square layout
            int layoutId = R.layout.tile_square_left;
            // For example, position -3 inflates tile_square_right and passes 3 to setImage, while
            // 0 or any positive position uses tile_square_left.
            if (position < 0) {
                layoutId = R.layout.tile_square_right;
                position = -position;
            }

            result = (ImageView) getContext().getLayoutInflater().inflate(layoutId, null);
            setImage(result, position, getContext().getResources().getDrawable(R.drawable.btn_menu_pressed_sq),
                    R.drawable.btn_menu_default_sq);
            break;
        }

        return result;
    }

    /**
     * Wraps each page item in a new StandardTileItem and adds it to the container; the tile is
     * bound to its activity later, in onCreate.
     */
    public static class Factory extends PageItemFactory {
        @Override
        public void createPageItem(final Page page, final Item item, final PageItemContainer container, final Intent intent) {
            container.addPageItem(page, item, new StandardTileItem(page, item));
        }
    }
}
