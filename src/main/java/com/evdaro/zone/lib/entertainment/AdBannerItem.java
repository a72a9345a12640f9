/*
 * Shows an ad banner image in a page list and makes it clickable. The factory adds each new
 * AdBannerItem to its container. getView inflates or reuses a row and hands it to a ViewHolder.
 * The holder shows the item's bitmap scaled to full display width with a pressed overlay and wires
 * a click to the item's action. When there is no image or bitmap, it falls back to a default
 * drawable with no click.
 */
package com.evdaro.zone.lib.entertainment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evdaro.zone.lib.core.DisplayableActivity;
import com.evdaro.zone.lib.core.PageItemContainer;
import com.evdaro.zone.lib.core.PageItemFactory;
import com.evdaro.zone.lib.core.action.Action;
import com.evdaro.zone.lib.core.action.Params;
import com.evdaro.zone.lib.core.data.Image;
import com.evdaro.zone.lib.core.data.Item;
import com.evdaro.zone.lib.core.data.Page;
import com.evdaro.zone.sprint.dev.R;

public class AdBannerItem extends BannerItem {
    public static final String ITEM_TYPE = "ent_ad_banner";
    private static final String TAG = "AdBAnnerItem";
    /**
     * Serves as both the inflated layout and the value getViewType reports.
     */
    private static int LAYOUT_ID = R.layout.ad_banner_layout;

    public static class Factory extends PageItemFactory {

        @Override
        public void createPageItem(Page page, Item item, PageItemContainer container, Intent intent) {
            container.addPageItem(page, item, new AdBannerItem(page, item));
        }

    }

    public AdBannerItem(Page page, Item item) {
        super(page, item);
        setLayoutId(LAYOUT_ID);
    }

    @Override
    public void onCreate(DisplayableActivity displayableActivity, Bundle savedInstanceState) {
        super.onCreate(displayableActivity, savedInstanceState);
        Log.d(TAG, getItem().toString());
    }

    @Override
    public int getViewType() {
        return LAYOUT_ID;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Log.d(TAG, "getView()");
        View row = convertView;
        ViewHolder holder;
        // A recycled row may lack a holder tag, in which case a new holder is built on it; the
        // holder's constructor stores itself as the row's tag.
        if (row == null) {
            row = getContext().getLayoutInflater().inflate(LAYOUT_ID, null);
            holder = new ViewHolder(row);
        } else {
            holder = (ViewHolder) row.getTag();
            if (holder == null) {
                holder = new ViewHolder(row);
            }
        }
        holder.populateFrom(this);

        return row;
    }

    static class ViewHolder {

        ViewHolder(View row) {
            row.setTag(this);
            mImageView = (ImageView) row.findViewById(R.id.banner_image);
        }

        /**
         * Must run on every bind, because a reused holder may still carry the click and tag of the
         * item it showed before.
         */
        void populateFrom(AdBannerItem pageItem) {
            mPageItem = pageItem;

            Image image = mPageItem.getItem().getImage();
            if (image != null) {
                Bitmap bitmap = image.getBitmap();
                if (bitmap != null) {
                    // Passing false scales to full display width, and ad_banner_pressed is layered
                    // over the image for the pressed, focused and selected states.
                    mPageItem.setImageView(mImageView, bitmap, R.drawable.ad_banner_pressed, false);
                    decorateImageView();
                } else {
                    undecorateImageView(mImageView);
                }
            } else {
                undecorateImageView(mImageView);
            }

        }

        AdBannerItem mPageItem = null;

        private ImageView mImageView = null;

        private void decorateImageView() {
            // The Params are built at bind time and stored on the view, so a click sends the
            // params of the item bound when the row was shown.
            mImageView.setTag(mPageItem.createActionParams());
            mImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Params params = (Params) v.getTag();
                    Action.instance().doAction(mPageItem.getContext(), params);
                }
            });
        }

        /**
         * Clearing the tag and listener stops a recycled row from firing the previous ad's action.
         */
        private void undecorateImageView(ImageView iv) {
            iv.setImageDrawable(mPageItem.getContext().getResources().getDrawable(
                    R.drawable.ent_ad_default));
            iv.setTag(null);
            iv.setOnClickListener(null);
        }

    }

}
