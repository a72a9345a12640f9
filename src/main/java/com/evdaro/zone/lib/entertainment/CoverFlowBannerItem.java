/*
 * Shows a banner as a horizontal cover-flow of sub-items, with a title and subtitle under it that
 * follow the current selection. onCreate builds one CoverFlowAdapter per banner, and getView binds
 * a new or recycled layout through a ViewHolder. The sub-items come from BannerSubItem.getVector,
 * keyed by itemKey, the banner's first template. The selection and click listeners both index into
 * that same vector by the position the widget reports. A click first reports the banner's list
 * position, then runs the chosen sub-item's action.
 */
package com.evdaro.zone.lib.entertainment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.evdaro.zone.lib.core.DisplayableActivity;
import com.evdaro.zone.lib.core.PageItem;
import com.evdaro.zone.lib.core.PageItemContainer;
import com.evdaro.zone.lib.core.PageItemFactory;
import com.evdaro.zone.lib.core.action.Action;
import com.evdaro.zone.lib.core.data.Item;
import com.evdaro.zone.lib.core.data.Page;
import com.evdaro.zone.lib.entertainment.widget.CoverFlow;
import com.evdaro.zone.sprint.dev.R;

import java.util.Vector;

public class CoverFlowBannerItem extends BannerItem {
     
	public static final String ITEM_TYPE = "ent_coverflow_banner";

	private static final String TAG = "CoverFlowBannerItem";

	private static int LAYOUT_ID = R.layout.coverflow_banner_layout;

	private CoverFlowAdapter mCoverFlowAdapter;
	
	public CoverFlowBannerItem(Page page, Item item) {
		super(page, item);
		setLayoutId(LAYOUT_ID);
	}

	@Override
	public void onCreate(DisplayableActivity context, Bundle savedState) {
		super.onCreate(context, savedState);
		Log.d(TAG, "onCreate(): " + getItem().toString());
		// The adapter must exist before getView runs, because populateFrom hands it to the widget
		// on every bind.
		mCoverFlowAdapter = new CoverFlowAdapter(this);
	}

	@Override
	public int getViewType() {
		// The layout id doubles as the view type, so views inflated from this layout are the ones
		// expected back as convertView.
		return LAYOUT_ID;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup layout) {
		Log.d(TAG, "getView()");
		View v = convertView;
		ViewHolder holder = null;

		if (v == null) {
			v = getContext().getLayoutInflater().inflate(LAYOUT_ID, null);
			holder = new ViewHolder(v);
		} else {
			holder = (ViewHolder) v.getTag();
			// A reused view without a holder tag gets a fresh holder, which finds the child views
			// again and tags itself onto the view.
			if (holder == null) {
				holder = new ViewHolder(v);
			}
		}

		holder.populateFrom(this, position);

		return v;
	}
    
    public String itemKey() {
         // Key for looking up this banner's sub-items; only the first template is used.
         return getTemplates()[0];
    }
    

	static class ViewHolder {
		TextView mFeaturedTitle;
		TextView mFeaturedSubTitle;
		CoverFlowBannerItem mPageItem = null;
		/**
		 * List position of the banner itself, set on each bind; this is distinct from the sub-item
		 * position the listeners receive.
		 */
		int mPosition = -1;
		
		/**
		 * Created once per holder and reused across binds; it reads mPageItem at call time, so it
		 * follows whichever banner the view was last bound to.
		 */
		AdapterView.OnItemSelectedListener mCoverFlowItemSelected = new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Vector<BannerSubItem> bv = BannerSubItem.getVector(mPageItem.itemKey());
                // A missing or empty vector leaves the title and subtitle unchanged.
                if(bv != null && bv.size() > 0) {
                    BannerSubItem bsi = bv.elementAt(position);
                    if(bsi!=null){
                    mFeaturedTitle.setText(bsi.getItem().getTitle());
                    // Selecting the title lets a single-line marquee title scroll, if the layout
                    // enables marquee.
                    mFeaturedTitle.setSelected(true);
                    mFeaturedSubTitle.setText(bsi.getItem().getText());
                    }
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
		};

		AdapterView.OnItemClickListener mCoverFlowItemClickListener = new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Reported with the banner's list position, before any sub-item action runs.
				mPageItem.getContext().reportItemClicked(mPosition, mPageItem.getItem());
                Vector<BannerSubItem> bv = BannerSubItem.getVector(mPageItem.itemKey());
                if(bv != null && bv.size() > 0) {
                	BannerSubItem bsi = bv.elementAt(position);
                	if(bsi != null) {
	                	Action.instance().doAction(mPageItem.getContext(), bsi.createActionParams());
                	}
                }
			}

		};

		ViewHolder(View v) {
			v.setTag(this);
			mCoverFlow = (CoverFlow) v.findViewById(R.id.coverflow);
			mFeaturedTitle = (TextView) v.findViewById(R.id.featured_title);
			mFeaturedSubTitle = (TextView) v.findViewById(R.id.featured_subtitle);
		}

		private CoverFlow mCoverFlow;

		void populateFrom(CoverFlowBannerItem pageItem, int position) {
			mPageItem = pageItem;
			mPosition = position;
			// Asks the widget not to report selections while flinging, so the title updates once
			// the strip settles rather than for each item passed.
			mCoverFlow.setCallbackDuringFling(false);
			mCoverFlow.setOnItemSelectedListener(mCoverFlowItemSelected);
			mCoverFlow.setOnItemClickListener(mCoverFlowItemClickListener);
			mCoverFlow.setAdapter(pageItem.mCoverFlowAdapter);
			mCoverFlow.setHorizontalFadingEdgeEnabled(true);
			mCoverFlow.setFadingEdgeLength(75);
            
            // start with the middle sub item selected
            Vector<BannerSubItem> v = BannerSubItem.getVector(pageItem.itemKey());
            if(v != null && v.size() > 0){
                if ( v.size() % 2 == 0 ){
                    // Even counts pick the lower of the two middle items: 4 sub-items select index
                    // 1 (4/2 - 1), while 5 select index 2 (5/2).
                    mCoverFlow.setSelection(v.size()/2 - 1);
                } else{
                    mCoverFlow.setSelection(v.size()/2);
                }
            }
                
		}

		PageItem getPageItem() {
			return mPageItem;
		}

	}
    
    public static class Factory extends PageItemFactory {
        public void createPageItem(Page page, Item item, PageItemContainer recipient, Intent intent) {
        	recipient.addPageItem(page, item, new CoverFlowBannerItem(page, item));
        }
    }
}
