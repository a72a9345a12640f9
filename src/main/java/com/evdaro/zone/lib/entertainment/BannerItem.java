/*
 * Base for banner rows in a page list. It registers itself with its activity, records the device's
 * keyboard configuration, and offers helpers that subclasses use to build their views. Images are
 * scaled to the display width, or half of it, and wrapped in a state list drawable whose pressed,
 * focused and selected states layer a mask over the image. addImages fetches the BannerSubItem
 * group whose key is the first template segment and adds a clickable image for each sub item, so
 * matching sub items must be registered before it runs.
 */
package com.evdaro.zone.lib.entertainment;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evdaro.zone.lib.core.DisplayableActivity;
import com.evdaro.zone.lib.core.ListPageActivity;
import com.evdaro.zone.lib.core.PageItem;
import com.evdaro.zone.lib.core.action.Action;
import com.evdaro.zone.lib.core.data.Image;
import com.evdaro.zone.lib.core.data.Item;
import com.evdaro.zone.lib.core.data.Page;
import com.evdaro.zone.sprint.dev.R;

import java.util.Iterator;
import java.util.Vector;

import org.apache.log4j.Logger;

public abstract class BannerItem extends PageItem {
    private static Logger log = Logger.getLogger(BannerItem.class);

    public BannerItem(Page page, Item item) {
        super(page, item);
    }

    private DisplayableActivity mContext = null;

    /**
     * Stays -1 until a subclass calls setLayoutId, as AdBannerItem does in its constructor;
     * getViewType and getView use it as set.
     */
    private int mLayoutId = -1;

    /**
     * Captured once in onCreate from the current Configuration, and read later by lockOrient.
     */
    private int currentOrientation, hKey, kOut;

    public void setLayoutId(int layoutId) {
        mLayoutId = layoutId;
    }

    @Override
    public void onCreate(DisplayableActivity displayableActivity, Bundle savedInstanceState) {
        super.onCreate(displayableActivity, savedInstanceState);
        mContext = displayableActivity;
        mContext.addToView(this);
        currentOrientation = getContext().getResources().getConfiguration().orientation;
        hKey = getContext().getResources().getConfiguration().keyboard;
        kOut = getContext().getResources().getConfiguration().hardKeyboardHidden;
        if (displayableActivity instanceof ListPageActivity) {
            ((ListPageActivity) displayableActivity).removeDividerLines();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        getContext().updateItemView(this);
    }

    @Override
    public int getViewType() {
        return mLayoutId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = getContext().getLayoutInflater().inflate(mLayoutId, null);
        return view;
    }

    /**
     * Splits the item template on "!". For "promo!first" this gives ["promo", "first"], and index
     * 0 is the key shared with BannerSubItem.
     */
    protected String[] getTemplates() {
        Item item = getItem();
        return item.getTemplate().split("!");
    }

    /**
     * Width is the display width, or half of it when halfWidth is true, and height keeps the
     * bitmap's aspect ratio. A 400x200 bitmap on a 1080-pixel-wide display becomes 1080x540, or
     * 540x270 for half width. Both sizes are truncated to int before ScalingUtilities applies the
     * FIT scale.
     */
    protected Bitmap scaleBitmap(Bitmap bitmap, boolean halfWidth) {
        float imgWidthF;
        float imgHeightF;
        float aspectRatio = bitmap.getWidth() * 1.0F / bitmap.getHeight();

        Point point = new Point();
        // getSize reports the size for the current rotation, so the result follows the orientation
        // at the time of the call.
        getContext().getWindowManager().getDefaultDisplay().getSize(point);

        if (halfWidth) {
            imgWidthF = 0.5F * point.x;
        } else {
            imgWidthF = 1.0F * point.x;
        }

        imgHeightF = 1.0F * imgWidthF / aspectRatio;

        int imgWidth = (int) imgWidthF;
        int imgHeight = (int) imgHeightF;
        Bitmap scaledBitmap = ScalingUtilities.createScaledBitmap(bitmap, imgWidth, imgHeight,
                ScalingUtilities.ScalingLogic.FIT);
        return scaledBitmap;
    }

    /**
     * Any keyboard type other than KEYBOARD_NOKEYS counts as a hardware keyboard.
     */
    private boolean detectKeyboard() {
        boolean hasKeyboard = false;

        if (hKey != Configuration.KEYBOARD_NOKEYS) {
            hasKeyboard = true;
        } else {
            hasKeyboard = false;
        }

        return hasKeyboard;

    }

    /**
     * Uses only the keyboard values saved in onCreate, so if the keyboard slides in or out
     * afterwards, the earlier choice stands until onCreate runs again.
     */
    public void lockOrient(int orient) {

        // Without a hardware keyboard the orientation is locked to portrait.
        if (detectKeyboard()) {
            // do nothing
        } else {
            getContext().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // With a hardware keyboard, landscape while it is exposed, portrait otherwise.
        if (detectKeyboard()) {

            if (kOut == Configuration.HARDKEYBOARDHIDDEN_NO) {
                getContext().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else {
                getContext().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }

        }

    }

    protected void addImages(ViewGroup vg) {
        // addBannerSubItem groups sub items under the first template segment. When no group exists
        // for this key yet, nothing is added.
        Vector<BannerSubItem> biv = BannerSubItem.getVector(getTemplates()[0]);
        if (biv == null) {
            return;
        }

        Iterator<BannerSubItem> iter = biv.iterator();
        while (iter.hasNext()) {
            BannerSubItem bsi = iter.next();
            Image image = bsi.getItem().getImage();
            // Sub items with no image or no loaded bitmap are skipped, so the row may hold fewer
            // images than there are sub items.
            if (image != null) {
                Bitmap bitmap = image.getBitmap();
                if (bitmap != null) {
                    ImageView iv = (ImageView) getContext().getLayoutInflater().inflate(
                            R.layout.ent_banner_image, null);
                    iv.setImageBitmap(bitmap);
                    // The sub item is stored as the tag, so at click time the listener finds that
                    // sub item's own action params.
                    iv.setTag(bsi);
                    iv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            BannerSubItem aBsi = (BannerSubItem) v.getTag();
                            Action.instance()
                                    .doAction(getContext(), aBsi.createActionParams());
                        }
                    });

                    vg.addView(iv);
                }
            }
        }
    }

    /**
     * The resource-id overloads load both drawables and pass them to the private three-argument
     * builder, which lays the mask over the regular image.
     */
    public void setImageView(ImageView iv, int regularId, int alphaMaskId) {
        setImageView(iv, getContext().getResources().getDrawable(regularId), getContext()
                .getResources().getDrawable(alphaMaskId));
    }

    /**
     * Scales the bitmap to full or half display width first, then layers the given mask as the
     * three-argument bitmap overload does.
     */
    public void setImageView(ImageView iv, Bitmap regularImageBitmap, int alphaMaskId,
            boolean scalingHalfWidth) {
        setImageView(iv, this.scaleBitmap(regularImageBitmap, scalingHalfWidth), alphaMaskId);
    }

    /**
     * regularImageBitmap: the image you want as your base which has to be
     * selected
     * 
     * alphaMaskId: the image you want to overlay regularImageBitmap when
     * selected, it has to be a drawable resource Id (alpha mask)
     */
    public void setImageView(ImageView iv, Bitmap regularImageBitmap, int alphaMaskId) {
        Drawable alphaMask = getContext().getResources().getDrawable(alphaMaskId);
        Drawable regular = new BitmapDrawable(getContext().getResources(), regularImageBitmap);
        this.setImageView(iv, regular, alphaMask);
    }

    /**
     * The variants with state arrays let the caller choose which single states show the masked
     * layer and which show the plain image.
     */
    public void setImageView(ImageView iv, int regularId, int alphaMaskId, int[] alphaStates,
            int[] regularStates) {
        Drawable alphaMask = getContext().getResources().getDrawable(alphaMaskId);
        Drawable regular = getContext().getResources().getDrawable(regularId);
        this.setImageView(iv, regular, alphaMask, alphaStates, regularStates);
    }

    public void setImageView(ImageView iv, Bitmap regularImageBitmap, int alphaMaskId,
            int[] alphaStates, int[] regularStates) {
        Drawable alphaMask = getContext().getResources().getDrawable(alphaMaskId);
        Drawable regular = new BitmapDrawable(getContext().getResources(), regularImageBitmap);
        this.setImageView(iv, regular, alphaMask, alphaStates, regularStates);
    }

    /**
     * Builds a two-layer drawable with the mask drawn over the image and maps pressed, focused and
     * selected to it. StateListDrawable picks the first matching entry, and the empty state set
     * matches every state. So the empty set is added last; adding it earlier would hide the masked
     * states.
     */
    private void setImageView(ImageView iv, Drawable regular, Drawable alphaMask) {
        Drawable[] layers = new Drawable[2];
        layers[0] = regular;
        layers[1] = alphaMask;

        LayerDrawable selected = new LayerDrawable(layers);
        StateListDrawable stateDrawable = new StateListDrawable();

        stateDrawable.addState(new int[] {
                android.R.attr.state_pressed
        }, selected);
        stateDrawable.addState(new int[] {
                android.R.attr.state_focused
        }, selected);
        stateDrawable.addState(new int[] {
                android.R.attr.state_selected
        }, selected);
        stateDrawable.addState(new int[0], regular);

        iv.setImageDrawable(stateDrawable);
    }

    private void setImageView(ImageView iv, Drawable regular, Drawable alphaMask,
            int[] alphaStates, int[] regularStates) {
        Drawable[] layers = new Drawable[2];
        layers[0] = regular;
        layers[1] = alphaMask;

        LayerDrawable selected = new LayerDrawable(layers);
        StateListDrawable stateDrawable = new StateListDrawable();

        // Each state is added on its own, so a view matches an entry when it has that one state.
        // alphaStates go in first, so a state listed in both arrays shows the masked layer.
        if (alphaStates != null) {
            for (int i : alphaStates) {
                stateDrawable.addState(new int[] {
                    i
                }, selected);
            }
        }

        if (regularStates != null) {
            for (int i : regularStates) {
                stateDrawable.addState(new int[] {
                    i
                }, regular);
            }
        }

        stateDrawable.addState(new int[0], regular);

        iv.setImageDrawable(stateDrawable);
    }

    /**
     * Works like the three-argument builder, but scales the bitmap and always uses
     * btn_menu_pressed_sq as the mask.
     */
    private void setImageView(ImageView iv, Bitmap regularImageBitmap, boolean scalingHalfWidth) {
        Drawable regular = new BitmapDrawable(getContext().getResources(),
                this.scaleBitmap(regularImageBitmap, scalingHalfWidth));
        Drawable alphaMask = getContext().getResources().getDrawable(
                R.drawable.btn_menu_pressed_sq);
        Drawable[] layers = new Drawable[2];
        layers[0] = regular;
        layers[1] = alphaMask;

        LayerDrawable selected = new LayerDrawable(layers);
        StateListDrawable stateDrawable = new StateListDrawable();

        stateDrawable.addState(new int[] {
                android.R.attr.state_pressed
        }, selected);
        stateDrawable.addState(new int[] {
                android.R.attr.state_focused
        }, selected);
        stateDrawable.addState(new int[] {
                android.R.attr.state_selected
        }, selected);
        stateDrawable.addState(new int[0], regular);

        iv.setImageDrawable(stateDrawable);
    }

    /**
     * Scales the bitmap and always uses btn_menu_pressed_sq as the mask, applying the caller's
     * state arrays as the five-argument drawable builder does.
     */
    private void setImageView(ImageView iv, Bitmap regularImageBitmap, boolean scalingHalfWidth,
            int[] alphaStates, int[] regularStates) {
        Drawable regular = new BitmapDrawable(getContext().getResources(),
                this.scaleBitmap(regularImageBitmap, scalingHalfWidth));
        Drawable alphaMask = getContext().getResources().getDrawable(
                R.drawable.btn_menu_pressed_sq);
        Drawable[] layers = new Drawable[2];
        layers[0] = regular;
        layers[1] = alphaMask;

        LayerDrawable selected = new LayerDrawable(layers);
        StateListDrawable stateDrawable = new StateListDrawable();

        if (alphaStates != null) {
            for (int i : alphaStates) {
                stateDrawable.addState(new int[] {
                    i
                }, selected);
            }
        }

        if (regularStates != null) {
            for (int i : regularStates) {
                stateDrawable.addState(new int[] {
                    i
                }, regular);
            }
        }

        stateDrawable.addState(new int[0], regular);

        iv.setImageDrawable(stateDrawable);
    }

}
