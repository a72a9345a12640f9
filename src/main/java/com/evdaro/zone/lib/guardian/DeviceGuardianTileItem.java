/*
 * Provides a page tile showing the device's protection state. The factory builds it from a page
 * item, and onCreate uses the item template and the eligible bundle count to make it a rectangle
 * or square tile and to register it for view, lifecycle, account and protection updates. getView
 * inflates one view, caches it, and refreshes its protection icon from the Protection instance on
 * every call. Account and protection changes that arrive while the tile is paused are stored as
 * flags and replayed in onResume, where a content refresh takes precedence over a view update.
 */
package com.evdaro.zone.lib.guardian;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evdaro.zone.lib.core.DisplayableActivity;
import com.evdaro.zone.lib.core.PageItemContainer;
import com.evdaro.zone.lib.core.PageItemFactory;
import com.evdaro.zone.lib.core.TileItem;
import com.evdaro.zone.lib.core.TiledPageActivity;
import com.evdaro.zone.lib.core.action.Params;
import com.evdaro.zone.lib.core.data.AccountData;
import com.evdaro.zone.lib.core.data.BundlesData;
import com.evdaro.zone.lib.core.data.Image;
import com.evdaro.zone.lib.core.data.Item;
import com.evdaro.zone.lib.core.data.Page;
import com.evdaro.zone.lib.core.data.UserViewable;
import com.evdaro.zone.lib.guardian.protection.Protection;
import com.evdaro.zone.lib.guardian.protection.ProtectionInfo;
import com.evdaro.zone.lib.guardian.protection.ProtectionListener;

import java.util.ArrayList;

public class DeviceGuardianTileItem extends TileItem implements AccountData.Listener,
ProtectionListener 
{
	static public final String ITEM_TYPE = "device_guardian_tile";
	
	static public class Factory extends PageItemFactory
	{
		@Override
		public void createPageItem(Page page, Item item, PageItemContainer container, Intent extras) 
		{
			container.addPageItem(page, item, new DeviceGuardianTileItem(page, item));
		}
	}

	/**
	 * Layout chosen in onCreate and also returned as the view type. It stays -1 when the template
	 * does not match, and getView may switch it to the right-aligned square layout.
	 */
	private int         mLayoutId     = -1;
	private TiledPageActivity  mContext    = null;
	/**
	 * Inflated once and reused on every getView call; convertView is not used.
	 */
	private View        mCachedView   = null;
	/**
	 * True between onResume and onPause; decides whether change notifications act at once or are
	 * deferred.
	 */
	private boolean     mIsActive     = false;
	private boolean     mUpdateView   = false;
	private boolean     mUpdateContent= false;
	/**
	 * Assigned only when the tile registers, so it stays null for non-matching templates; the icon
	 * and action code check for null.
	 */
	private Protection  mProtection   = null;


	protected DeviceGuardianTileItem(Page page, Item iInitialData) {
		super(page, iInitialData);
	}

	@Override
	public TiledPageActivity getContext() {
		return mContext;
	}
	

	@Override
	public void onCreate(DisplayableActivity activity, final Bundle savedInstanceState) {
		super.onCreate(activity, savedInstanceState);
		// Only a TiledPageActivity can host the tile; otherwise mContext stays null and nothing is
		// registered.
		if (activity instanceof TiledPageActivity) {
			boolean addListener = false;
			final String template = this.getItem().getTemplate();
			mContext = (TiledPageActivity)activity;
			AccountData accountData = AccountData.instance(mContext);
			int eligibleBundleCount = BundlesData.instance().getEligibleBundleCount(accountData);
			// Rectangle needs no eligible bundles and template "re:individual"; square needs at
			// least one and "sq:family". Any other mix, e.g. count 2 with "re:individual", leaves
			// the tile unregistered with layout -1.
			if (eligibleBundleCount == 0 && "re:individual".equals(template)) {
				this.setShape(Shape.RECTANGLE);
				mLayoutId = R.layout.device_guardian_rectangle;
				addListener = true;
			}
			else
				if (eligibleBundleCount > 0 && "sq:family".equals(template)) {
					this.setShape(Shape.SQUARE);
					mLayoutId = R.layout.device_guardian_square_left;
					addListener = true;
				}
			
				// Both listeners added here are removed again in onDestroy.
				if (addListener) {
					mProtection =  Protection.instance(activity);
					activity.addToView(this);
					activity.addToLifecycle(this);
					AccountData.addListener(this);					
					mProtection.addListener(this);
				}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		mIsActive = true;
		
		// A pending content refresh covers a pending view update, so both flags are cleared before
		// the whole content is reloaded.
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
		mIsActive = false;
		super.onPause();
	}
	
	@Override
	public void onDestroy() {
		AccountData.removeListener(this);
		// Protection is assigned only for matching templates, so it may be null here.
		if (mProtection!=null)
		  mProtection.removeListener(this);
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
			// The layout is fixed on first inflation; later calls with another position or sign
			// reuse the cached view.
			if (mCachedView == null) {
				// negative positions request the right-aligned layout
				if (position < 0){
					mLayoutId = R.layout.device_guardian_square_right;
					// E.g. position -3 inflates the right layout and passes 3 to setImage.
					position = -position;
				}
				mCachedView = context.getLayoutInflater().inflate(mLayoutId, null);
				ImageView image = (ImageView)mCachedView.findViewById(R.id.image1);
				setImage(image, position, getContext().getResources().getDrawable(R.drawable.btn_menu_pressed_sq), R.drawable.btn_menu_default_sq);
			}
			break;
		case RECTANGLE:
			if (mCachedView == null) {
				mCachedView = context.getLayoutInflater().inflate(mLayoutId, null);
				ImageView image = (ImageView)mCachedView.findViewById(R.id.image1);
				setImage(image, position, getContext().getResources().getDrawable(R.drawable.btn_menu_pressed_rec), R.drawable.btn_menu_default_rec);
			}
			break;
		default:
			break;
		}
		
		
		//update the protection state
		if (mCachedView != null) {
			// The icon is refreshed on every call, not just at inflation, so updateItemView picks
			// up protection changes.
			ImageView mIcon = (ImageView)mCachedView.findViewById(R.id.protection_icon);
			if (mIcon != null) {
				switch (getShape())
				{
				 case SQUARE:
					 setProtectionInfoSquare(mIcon);
					 break;
				 case RECTANGLE:
					 setProtectionInfoRectangle(mIcon);
					 break;
				}
			}
			
		}
		return mCachedView;
	}
	
	private void setProtectionInfoSquare(ImageView mIcon) {
		final Context context = getContext();
		// The unprotected drawable is the default when there is no protection info.
		int id = R.drawable.sq_device_guardian_unprotected;
		Bitmap bitmap = null;
		ProtectionInfo info = mProtection!=null?mProtection.getInstalledPackageInfo():null;
				
		if (info != null) {
			// For package com.example.app the key becomes sq_device_guardian_com_example_app; a
			// page item whose template is "sq:" plus that key may supply a bitmap, which is tried
			// first.
			final  String protectedItemKey = getProtectedResourceName("sq_device_guardian_", info.getPackageName());
			final Item item = findItem("sq:" + protectedItemKey);
			if (item != null) {
				final Image image = item.getImage();
				if (image != null) {
					bitmap = image.getBitmap();
				}
			}
			if (bitmap != null) {
				mIcon.setImageBitmap(bitmap);
				id = 0;
			}
			else
				id = context.getResources().getIdentifier(protectedItemKey, "drawable", context.getPackageName());
		}

		// id is 0 when the bitmap was already applied or no drawable matched; either way the icon
		// is not set from a resource.
		if (id != 0){
			mIcon.setImageResource(id);
		}
	}
	
	private void setProtectionInfoRectangle(ImageView mIcon) {
		final Context context = getContext();
		// Same resolution as the square variant, using the "re_" prefix and "re:" template, e.g.
		// re_device_guardian_com_example_app.
		int id = R.drawable.re_device_guardian_unprotected;
		Bitmap bitmap = null;
		ProtectionInfo info = mProtection!=null?mProtection.getInstalledPackageInfo():null;
				
		if (info != null) {
			final  String protectedItemKey = getProtectedResourceName("re_device_guardian_", info.getPackageName());
			final Item item = findItem("re:" + protectedItemKey);
			if (item != null) {
				final Image image = item.getImage();
				if (image != null) {
					bitmap = image.getBitmap();
				}
			}
			if (bitmap != null) {
				mIcon.setImageBitmap(bitmap);
				id = 0;
			}
			else
				id = context.getResources().getIdentifier(protectedItemKey, "drawable", context.getPackageName());
		}
		
		if (id != 0){
			mIcon.setImageResource(id);
		}	
	}

	/**
	 * Returns the first page item whose template equals name exactly, or null when none matches.
	 */
	private Item findItem(final String name) {
		final ArrayList<Item> items = this.getPage().getItems();
		
		for (final Item item : items) {
			if (name.equals(item.getTemplate())) {
				return item;
			}
		}
		
		return null;
	}
	
	private String getProtectedResourceName(String prefix, String packageName) {
		final StringBuilder builder = new StringBuilder(prefix);
	
		// Dots become underscores, since Android resource names cannot contain dots.
		builder.append(packageName.replace(".", "_"));
		return builder.toString();
	}


	@Override
	public Params createActionParams(UserViewable item) {
		Params params = null;
		// When a protection package is known, the action targets that app by package name;
		// otherwise the base class builds the params.
		if (mProtection!=null && mProtection.getInstalledPackageInfo()!=null)
			params = new Params("app", mProtection.getInstalledPackageInfo().getPackageName(), null, null, null);
		else
			params = super.createActionParams(item);
		
		return params;
	}


	@Override
	public void accountDataUpdated(AccountData accountData) {
		// Active tiles reload the page content at once; paused ones defer it to onResume.
		if (mIsActive) {
			getContext().refreshContent(true, null);
		}
		else
			mUpdateContent = true;
		
	}

	@Override
	public void updateFailed() {
		// do nothing
		
	}


	@Override
	public void onProtectionChange(ProtectionInfo info) {
		// Only this tile's view is redrawn, which reruns getView and its icon update.
		if (mIsActive) {
			getContext().updateItemView(this);
		}
		else
			mUpdateView = true;
	}

}
