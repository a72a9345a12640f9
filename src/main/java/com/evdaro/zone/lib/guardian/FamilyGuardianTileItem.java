/*
 * Provides a square family tile that appears only when the account has at least one eligible
 * bundle and the item template is "sq:family". onCreate registers it for view, lifecycle and
 * account-data updates, and getView inflates and caches a single view. Account changes received
 * while the tile is paused are stored as a flag, and onResume then triggers a full content
 * refresh.
 */
package com.evdaro.zone.lib.guardian;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evdaro.zone.lib.core.DisplayableActivity;
import com.evdaro.zone.lib.core.PageItemContainer;
import com.evdaro.zone.lib.core.PageItemFactory;
import com.evdaro.zone.lib.core.TileItem;
import com.evdaro.zone.lib.core.TiledPageActivity;
import com.evdaro.zone.lib.core.data.AccountData;
import com.evdaro.zone.lib.core.data.BundlesData;
import com.evdaro.zone.lib.core.data.Item;
import com.evdaro.zone.lib.core.data.Page;

public class FamilyGuardianTileItem extends TileItem implements AccountData.Listener  {
	static public final String ITEM_TYPE = "family_guardian_tile";
	
	static public class Factory extends PageItemFactory
	{	
		@Override
		public void createPageItem(Page page, Item item, PageItemContainer container, Intent extras) 
		{
			container.addPageItem(page, item, new FamilyGuardianTileItem(page, item));
		}
	}

	/**
	 * Left layout set in onCreate; -1 means the tile was not set up. getView may switch it to the
	 * right layout.
	 */
	private int         mLayoutId     = -1;
	private TiledPageActivity  mContext    = null;
	/**
	 * Inflated once and reused; convertView is not used.
	 */
	private View        mCachedView   = null;
	/**
	 * True between onResume and onPause; controls whether account changes act now or wait.
	 */
	private boolean     mIsActive     = false;
	private boolean     mUpdateView   = false;
	private boolean     mUpdateContent= false;


	protected FamilyGuardianTileItem(Page page, Item iInitialData) {
		super(page, iInitialData);
	}

	@Override
	public TiledPageActivity getContext() {
		return mContext;
	}
	

	@Override
	public void onCreate(DisplayableActivity activity, final Bundle savedInstanceState) {
		super.onCreate(activity, savedInstanceState);
		// Hosts other than TiledPageActivity leave mContext null and register nothing.
		if (activity instanceof TiledPageActivity) {
			boolean addListener = false;
			final String template = this.getItem().getTemplate();
			mContext = (TiledPageActivity)activity;
			AccountData accountData = AccountData.instance(mContext);
			
			// E.g. a count of 0, or any template other than "sq:family", leaves the tile
			// unregistered.
			if (BundlesData.instance().getEligibleBundleCount(accountData) > 0 && "sq:family".equals(template)) {
					this.setShape(Shape.SQUARE);
					mLayoutId = R.layout.family_guardian_square_left;
					addListener = true;
				}
			
				if (addListener) {
					activity.addToView(this);
					activity.addToLifecycle(this);
					AccountData.addListener(this);					
				}
		}
	}


	@Override
	public void onResume() {
		super.onResume();
		mIsActive = true;
	
		
		// A pending content refresh clears both flags before reloading the content.
		if (mUpdateContent) {
			mUpdateView = mUpdateContent = false;
			getContext().refreshContent(true, null);
			
		}
		else if (mUpdateView) {
			mUpdateView = false;
			getContext().updateItemView(this);
		}
	}

	@Override
	public void onPause() {
		// From here until the next onResume, account changes are only recorded.
		mIsActive = false;
		super.onPause();
	}


	@Override
	public void onDestroy() {
		AccountData.removeListener(this);
		super.onDestroy();
	}

	
	@Override
	public int getViewType() {
		return mLayoutId;
		
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TiledPageActivity context = getContext();
		switch (getShape())
		{
		case SQUARE:
			if (mCachedView == null) {
				// negative positions request the right-aligned layout
				if (position < 0){
					mLayoutId = R.layout.family_guardian_square_right;
					// E.g. -2 selects the right layout and passes 2 to setImage.
					position = -position;
				}
				mCachedView = context.getLayoutInflater().inflate(mLayoutId, null);
				ImageView image = (ImageView)mCachedView.findViewById(R.id.image1);
				setImage(image, position, getContext().getResources().getDrawable(R.drawable.btn_menu_pressed_sq), R.drawable.btn_menu_default_sq);
			}
			break;

		default:
			break;
		}
		
		
		if (mCachedView != null) {
			ImageView mIcon = (ImageView)mCachedView.findViewById(R.id.protection_icon);
		}
		return mCachedView;
	}


	@Override
	public void accountDataUpdated(AccountData accountData) {
		// Active tiles refresh at once; paused ones set a flag that onResume handles.
		if (mIsActive) {
			getContext().refreshContent(true, null);
		}
		else
			mUpdateContent = true;
		
	}

	/**
	 * Failed account updates trigger no refresh or flag.
	 */
	@Override
	public void updateFailed() {
	}
}
