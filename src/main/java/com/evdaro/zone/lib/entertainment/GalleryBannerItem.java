/*
 * Renders a banner page item as a horizontal Gallery of sub-items, with a title and subtitle that
 * describe the one currently selected. The item builds one GalleryAdapter in onCreate. Each
 * getView call reuses or inflates a row and binds it through a ViewHolder that the row keeps as
 * its tag. The holder looks up the sub-item list by itemKey, the first template. It uses that list
 * both to pick the starting selection and, in its listeners, to map a gallery position to a
 * BannerSubItem. onCreate must run before getView, because the holder hands the adapter created
 * there to the gallery.
 */
package com.evdaro.zone.lib.entertainment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.TextView;

import com.evdaro.zone.lib.core.DisplayableActivity;
import com.evdaro.zone.lib.core.PageItem;
import com.evdaro.zone.lib.core.PageItemContainer;
import com.evdaro.zone.lib.core.PageItemFactory;
import com.evdaro.zone.lib.core.action.Action;
import com.evdaro.zone.lib.core.data.Item;
import com.evdaro.zone.lib.core.data.Page;
import com.evdaro.zone.sprint.dev.R;

import java.util.Vector;

public class GalleryBannerItem extends BannerItem {
	static public final String ITEM_TYPE = "ent_gallery_banner";
	private static final String TAG = "GalleryBannerItem";
	
	/**
	 * The layout resource id doubles as the view type that getViewType returns.
	 */
	private static int LAYOUT_ID = R.layout.gallery_banner_layout;
	
	/**
	 * Created once per item in onCreate and set on the gallery of every row bound to this item.
	 */
	private GalleryAdapter mGalleryAdapter;

    public GalleryBannerItem(Page page, Item item) {
        super(page, item);
        setLayoutId(LAYOUT_ID);
    }
    
    public void onCreate( DisplayableActivity context, Bundle state ) {
    	super.onCreate( context, state );
    	
    	Log.d(TAG,"onCreate(): " + getItem().toString() );
    	
    	mGalleryAdapter = new GalleryAdapter( this );
    }
    
    public int getViewType() {
    	return LAYOUT_ID;
    }

	public View getView(int position, View convertView, ViewGroup parent) {
		Log.d(TAG,"getView()");

		View row = convertView;
		ViewHolder holder;
		// A null convertView leaves nothing to recycle. The row is inflated, and the ViewHolder
		// constructor stores itself as the row's tag.
		if (row == null) {
			LayoutInflater inflater = getContext().getLayoutInflater();
			row = inflater.inflate(LAYOUT_ID, null);
			holder = new ViewHolder( row );
		} else {
			holder = (ViewHolder) row.getTag();
			// A recycled view that carries no holder tag gets one now, so populateFrom always has
			// its views looked up.
			if ( holder == null ) {
				holder = new ViewHolder( row );
			}
		}

		holder.populateFrom(this, position);
		return (row);
	}
	
	/**
	 * The first template is the key under which BannerSubItem.getVector finds this banner's
	 * sub-item list.
	 */
	public String itemKey() {
		return getTemplates()[0];
	}
	
	static class ViewHolder {
		private Gallery mGallery;
		
		TextView mFeaturedTitle;
		TextView mFeaturedSubTitle;
		
		/**
		 * Set by populateFrom. The listeners read the item and row position from here, so a
		 * recycled row reports for whichever item it was bound to last.
		 */
		GalleryBannerItem mPageItem = null;
		int mPosition = -1;
		
		ViewHolder( View row ) {
			row.setTag( this);
			
			mGallery = (Gallery) row.findViewById( R.id.gallery );
			
			mFeaturedTitle = (TextView) row.findViewById( R.id.featured_title );
			mFeaturedSubTitle = (TextView) row.findViewById( R.id.featured_subtitle );
		}

		void populateFrom(GalleryBannerItem pageItem, int position) {
			mPageItem = pageItem;
			mPosition = position; 

			// With fling callbacks off, only the item the gallery settles on fires onItemSelected,
			// so the title is not rewritten for every item passed during a fling.
			mGallery.setCallbackDuringFling(false);
			mGallery.setOnItemSelectedListener( mGalleryItemSelected );
			mGallery.setOnItemClickListener( mGalleryItemClickListener );
			mGallery.setAdapter( pageItem.mGalleryAdapter );
			mGallery.setHorizontalFadingEdgeEnabled(true);
			mGallery.setFadingEdgeLength(75);
			
			Vector<BannerSubItem> v = BannerSubItem.getVector( pageItem.itemKey() );
			// Starts on the middle sub-item, taking the lower of the two middles when the count is
			// even: 4 items select index 1 and 5 items select index 2. An absent or empty list
			// leaves the selection alone.
			if ( v != null && v.size() > 0 ) {
				if ( v.size() % 2 == 0 ) 
					mGallery.setSelection(v.size() / 2 - 1);
				else
					mGallery.setSelection(v.size() / 2);
			}
		}

		//
		//  Event handler for handling the scrolling of the gallery.
		//
		AdapterView.OnItemSelectedListener mGalleryItemSelected = new AdapterView.OnItemSelectedListener() {
			
			@Override
			public void onItemSelected(AdapterView<?> av, View v, int position, long id) {
				// The selected gallery position is used directly as an index into the sub-item
				// list for this item's key.
				Vector<BannerSubItem> bv = BannerSubItem.getVector( mPageItem.itemKey() );
				
				if ( bv != null && bv.size() > 0 ) {
					BannerSubItem bsi = bv.elementAt(position);
					
					if ( bsi != null ) {
						mFeaturedTitle.setText(bsi.getItem().getTitle());
						// Selecting the title view lets it run a marquee for a long title if its
						// layout asks for one.
						mFeaturedTitle.setSelected(true);
						mFeaturedSubTitle.setText( bsi.getItem().getText());
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> av) {
			}
			
		};

		//
		//  Event handler for handling clicks on the gallery. 
		//
		AdapterView.OnItemClickListener	mGalleryItemClickListener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The click is reported with the banner's row position and the banner item, not
				// the clicked sub-item. The sub-item's own action is then run through the shared
				// Action instance.
				mPageItem.getContext().reportItemClicked( mPosition, mPageItem.getItem() );
				Vector<BannerSubItem> bv = BannerSubItem.getVector( mPageItem.itemKey() );
				
				if ( bv != null && bv.size() > 0 ) {
					BannerSubItem bsi = bv.elementAt(position);
					if ( bsi != null ) {
						Action.instance().doAction( mPageItem.getContext(), bsi.createActionParams() );
					}
				}
			}
		};
		
		PageItem getPageItem() {
			return mPageItem;
		}
	}



	/**
	 * Builds one GalleryBannerItem for each page item handed to it and adds it to the container.
	 */
	public static class Factory extends PageItemFactory {
		@Override
		public void createPageItem(Page page, Item item, PageItemContainer container, Intent extras) {
			container.addPageItem(page, item, new GalleryBannerItem(page, item) );
		}
	}
}
