/*
 * Renders a banner page item as a ViewFlipper that cycles one image per sub-item, with a footer
 * image of dots marking which one is in view. onCreate loads five shared dot drawables once and
 * reads an optional flip interval from the second template. getView reuses or inflates a row and
 * its ViewHolder. The holder's populateFrom sets the interval, fills the flipper from the sub-item
 * list keyed by the first template, and hooks the in-animation so the footer follows the displayed
 * child. Image views are reused by index and surplus ones are removed. A sub-item without a bitmap
 * shows a default drawable that has no click handler.
 */
package com.evdaro.zone.lib.entertainment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.evdaro.zone.lib.core.DisplayableActivity;
import com.evdaro.zone.lib.core.PageItem;
import com.evdaro.zone.lib.core.PageItemContainer;
import com.evdaro.zone.lib.core.PageItemFactory;
import com.evdaro.zone.lib.core.action.Action;
import com.evdaro.zone.lib.core.data.Image;
import com.evdaro.zone.lib.core.data.Item;
import com.evdaro.zone.lib.core.data.Page;
import com.evdaro.zone.lib.entertainment.widget.ContentLauncherDialog;
import com.evdaro.zone.sprint.dev.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

public class PromoBannerItem extends BannerItem {

	public static final String ITEM_TYPE = "ent_promo_banner";
	private static final String TAG = "PromoBannerItem";
	private static int LAYOUT_ID = R.layout.promo_banner_layout;
	/**
	 * Index of the flip interval in the templates array; index 0 holds the sub-item key.
	 */
	private static int IX_FLIP_INTERVAL = 1;
	/**
	 * Static, so it is filled by the first item's onCreate and shared by every promo banner. Entry
	 * n is the footer shown while child n is displayed.
	 */
	static ArrayList<Drawable> promoProgressFooters = new ArrayList<Drawable>();
	
	/**
	 * -1 keeps the flipper's own interval. Only a positive parsed value replaces it.
	 */
	private int mFlipIntervalOverride = -1;
	
	public PromoBannerItem(Page page, Item item) {
		super(page, item);
		setLayoutId( LAYOUT_ID );
	}
	
	private String itemKey() {
		return getTemplates()[0];
	}
	
	private void checkFlipIntervalOverride() {
		String[] templates = getTemplates();
		
		// Needs a second, non-empty template. "3000" sets a 3000 ms interval, while "0", "-5" or
		// "abc" leave the override at -1, because parse errors are swallowed.
		if ( templates.length >= 2 && templates[IX_FLIP_INTERVAL].length() > 0 ) {
			try { 
				int i = Integer.parseInt(templates[IX_FLIP_INTERVAL]);
				if ( i > 0 ) {
					mFlipIntervalOverride = i;
				}
			} catch( Exception e ) {
				
			}
		}
	}
	
	public void onCreate( DisplayableActivity context, Bundle state ) {
		super.onCreate( context, state );
		
		Log.d(TAG,"onCreate(): " + getItem().toString() );
		
		// Only the first call fills the list. Later items reuse the drawables loaded through that
		// first context's resources.
		if ( promoProgressFooters.size() == 0 ) {
			// initialize the collection of images we will use based on the number of 'centers' we are rendering.
			// for now, hard code it at 5

			promoProgressFooters.add( context.getResources().getDrawable(R.drawable.slide_dots_1) );
			promoProgressFooters.add( context.getResources().getDrawable(R.drawable.slide_dots_2) );
			promoProgressFooters.add( context.getResources().getDrawable(R.drawable.slide_dots_3) );
			promoProgressFooters.add( context.getResources().getDrawable(R.drawable.slide_dots_4) );
			promoProgressFooters.add( context.getResources().getDrawable(R.drawable.slide_dots_5) );
		}
		
		checkFlipIntervalOverride();
	}
	
    public int getViewType() {
    	return LAYOUT_ID;
    }

	public View getView(int position, View convertView, ViewGroup parent) {
		Log.d(TAG,"getView()");

		View row = convertView;
		ViewHolder holder;
		if (row == null) {
			LayoutInflater inflater = getContext().getLayoutInflater();
			row = inflater.inflate(LAYOUT_ID, null);
			holder = new ViewHolder( row );
		} else {
			holder = (ViewHolder) row.getTag();
			// A recycled row without a holder tag gets one now, and the holder's constructor tags
			// the row with it.
			if ( holder == null ) {
				holder = new ViewHolder( row );
			}
		}

		holder.populateFrom(this, position);
		return (row);
	}
	
	public static class Factory extends PageItemFactory {

		@Override
		public void createPageItem(Page page, Item item,
				PageItemContainer container, Intent extras) {
			container.addPageItem(page, item, new PromoBannerItem(page, item) );
		}
	}
	
	static class ViewHolder {

		PromoBannerItem mPageItem = null;
		ViewFlipper mFlipper;
		ImageView mFooter;
		int mPosition;

		ViewHolder( View row ) {
			row.setTag( this );
			mFlipper = (ViewFlipper)row.findViewById( R.id.flipper );
			mFooter = (ImageView)row.findViewById( R.id.footer );
		}
		
		void populateFrom( PromoBannerItem pageItem, int position ) {
			mPageItem = pageItem;
			mPosition = position;
			// Without an override, the flipper keeps the interval from its layout or from an
			// earlier binding of this recycled row.
			if ( pageItem.mFlipIntervalOverride > 0 ) {
				mFlipper.setFlipInterval(pageItem.mFlipIntervalOverride);
			}
			// Each binding starts the footer on the first dot image. The animation listener below
			// moves it on as children flip in.
			mFooter.setImageDrawable(promoProgressFooters.get(0));
			
			Vector<BannerSubItem> biv = BannerSubItem.getVector( pageItem.itemKey() );
			
			addVectorToFlipper(biv, mFlipper);
			
			// The flipper layout must declare an in-animation, or this is null. Each binding
			// replaces the listener set by the previous one.
			Animation a = mFlipper.getInAnimation();
			a.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationEnd(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationStart(Animation animation) {
					int ix = mFlipper.getDisplayedChild();
					// Only five dot images exist. With seven sub-items, children 5 and 6 show no
					// footer and log a notice instead.
					if ( ix < promoProgressFooters.size() ) {
						mFooter.setImageDrawable(promoProgressFooters.get(ix));
					} else {
						Log.i(TAG,"More images than progress dot indicators..." + (ix + 1) + " of " + mFlipper.getChildCount() );
						mFooter.setImageDrawable( null );
					}
				}
				
			});
		}
	
		private void addVectorToFlipper( Vector<BannerSubItem> biv, ViewFlipper flipper ) {
			// Counts the children filled so far. After the loop it is the first index to be
			// removed.
			int flipperIx = 0;
			if ( biv != null ) {
				Iterator<BannerSubItem> iter = biv.iterator();
				while ( iter.hasNext() ) {

					// Reuses the child at the same index when there is one, so rebinding with the
					// same number of sub-items adds no views.
					ImageView iv = (ImageView) flipper.getChildAt(flipperIx++);
					if ( iv == null ) {
            	 		// create a new image view inside the child view.
            	 		iv = (ImageView)mPageItem.getContext().getLayoutInflater().inflate(R.layout.ent_banner_image, null);
            	 		flipper.addView(iv);
					}

    				BannerSubItem bsi = iter.next();
					Image image = bsi.getItem().getImage();
					if ( image != null ) {
						Bitmap bitmap = image.getBitmap();
						if (bitmap != null) {
							mPageItem.setImageView( iv, bitmap, R.drawable.promo_banner_pressed );
							decorateImageView( iv, bsi );

						} else {
							// A sub-item with no image or no bitmap still takes a slot. It shows
							// the default banner and has no click handler.
							undecorateImageView( iv );
						}
					} else {
						undecorateImageView( iv );
					}
				}
    	    }

			removeRemainingFlipperImages( flipperIx );
	}
	
		private void decorateImageView( ImageView iv, BannerSubItem bsi ) {
			iv.setTag( bsi );
			iv.setOnClickListener( new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Reports the banner's row position and item. It then launches from the
					// sub-item that was kept in the view's tag.
					mPageItem.getContext().reportItemClicked( mPosition, mPageItem.getItem() );
					
			         // On the page with id "zone_ent_music", a ContentLauncherDialog is shown for
			         // the sub-item instead of running its action directly.
			         if( mPageItem.getPage().getId().equals("zone_ent_music") ){
			        	 ContentLauncherDialog d = ContentLauncherDialog.newInstance(mPageItem.getContext(), (PageItem) v.getTag(),mPosition);
			        	 d.show( mPageItem.getContext().getSupportFragmentManager(), "content_launcher_dialog_layout");
			         } else{
						BannerSubItem bsi = (BannerSubItem) v.getTag();
						Action.instance().doAction( v.getContext(), bsi.createActionParams() );
			         }		
				}
			});
		}
		
		private void undecorateImageView( ImageView iv ) {
			iv.setImageDrawable( mPageItem.getContext().getResources().getDrawable( R.drawable.ent_banner_default ));
			iv.setTag( null );
			iv.setOnClickListener( null );
		}

		private void removeRemainingFlipperImages( int startIx ) {
			// With no sub-items, child 0 is kept or created and set to the default image, so the
			// flipper never ends up empty. Removal then starts at index 1.
			if ( startIx == 0 ) {
				// keep at least one child in the flipper
				ImageView iv = (ImageView) mFlipper.getChildAt(0);
				if ( iv == null ) {
        	 		// create a new image view inside the child view.
        	 		iv = (ImageView)mPageItem.getContext().getLayoutInflater().inflate(R.layout.ent_banner_image, null);
        	 		mFlipper.addView( iv );
        	 	}
				undecorateImageView(iv);
				startIx++;
			}

			int maxIx = mFlipper.getChildCount();
			// Removes from the end backwards so the indexes still to be removed stay valid. For
			// example, 6 children with startIx 4 remove child 5, then child 4.
			for ( int ix = maxIx - 1; ix >= startIx; ix-- ) {
				mFlipper.removeViewAt(ix);
			}
		}
	}
}
