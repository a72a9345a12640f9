package com.evdaro.zone.lib.guardian;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdaro.zone.lib.core.DisplayableActivity;
import com.evdaro.zone.lib.core.PageActivity;
import com.evdaro.zone.lib.core.PageItemContainer;
import com.evdaro.zone.lib.core.PageItemFactory;
import com.evdaro.zone.lib.core.TileItem;
import com.evdaro.zone.lib.core.TiledPageActivity;
import com.evdaro.zone.lib.core.action.Action;
import com.evdaro.zone.lib.core.data.AccountData;
import com.evdaro.zone.lib.core.data.BundlesData;
import com.evdaro.zone.lib.core.data.Image;
import com.evdaro.zone.lib.core.data.Item;
import com.evdaro.zone.lib.core.data.Page;
import com.evdaro.zone.lib.core.data.UserViewable;
import com.evdaro.zone.lib.guardian.protection.Protection;
import com.evdaro.zone.lib.guardian.protection.ProtectionInfo;

/**
 * Tile showing the installed security app. With the two-panel layout, the left panel opens the
 * Family Guardian item and the right panel runs this item's own action. It listens for account
 * data changes so it can refresh itself.
 */
public class GuardianTileItem extends TileItem implements AccountData.Listener {

	/**
	 * Item type of the guardian tile
	 */
	public static final String ITEM_TYPE = "guardian_tile";

	/** Selection state for dual-panel mode */
	private static enum Selection {
		NONE, LEFT, RIGHT
	}

	private int mLayoutId = -1;

	private TiledPageActivity mContext = null;

	private Item mFamilyGuardianItem = null;

	private View mCachedView = null;

	private boolean mIsActive = false;
	private boolean mUpdateView = false;
	private boolean mUpdateContent = false;
	private ProtectionInfo mProtectionInfo = null;

	@Override
	public TiledPageActivity getContext() {
		return mContext;
	}

	/**
	 * The template is split on ':', and the part after the first ':' picks the partner tile. For a
	 * template "x:abc", the partner is a "tile_link" item whose template starts with "sq:abc". If
	 * several items match, the last one wins. With no ':' there is no partner, so the single-panel
	 * layout is used.
	 */
	protected GuardianTileItem(Page page, Item item) {
		super(page, item);
		setShape(Shape.RECTANGLE);
		String[] templates = item.getTemplate().split(":");
		if (templates.length > 1) {
			/*
			 * Find the Family Guardian item
			 */
			String familyGuardianTemplate = "sq:" + templates[1];
			for (Item i : page.getItems()) {
				if ("tile_link".equals(i.getType())) {
					String otherTemplate = i.getTemplate();
					if (otherTemplate.startsWith(familyGuardianTemplate)) {
						mFamilyGuardianItem = i;
					}
				}
			}
		}
	}

	@Override
	public void onCreate(DisplayableActivity context, Bundle savedInstanceState) {
		super.onCreate(context, savedInstanceState);
		// Any other context type leaves the layout id at -1 and the item is never added to the
		// view or the lifecycle.
		if (context instanceof TiledPageActivity) {
			mContext = (TiledPageActivity) context;
			// Cache the protection info
			mProtectionInfo = Protection.instance(getContext()).getInstalledPackageInfo();
			// Removed again in onDestroy.
			AccountData.addListener(this);
			AccountData ad = AccountData.instance(mContext);
			// Show both panels only if there is a Family Guardian item and an eligible bundle
			int bundleCount = BundlesData.instance().getEligibleBundleCount(ad);
			// Both conditions are needed for two panels. The layout is chosen once, so a later
			// change in bundles only shows after the item is created again.
			if (mFamilyGuardianItem != null && bundleCount > 0) {
				mLayoutId = R.layout.guardian_tile2;
			} else {
				mLayoutId = R.layout.guardian_tile1;
			}

			// Make sure the item shows up!
			context.addToView(this);
			context.addToLifecycle(this);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		mIsActive = true;
		// A content refresh covers a view update, so both flags are cleared together.
		if (mUpdateContent) {
			mUpdateContent = mUpdateView = false;
			getContext().refreshContent(true, null);
		} else if (mUpdateView) {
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
		super.onDestroy();
	}

	@Override
	public int getViewType() {
		return mLayoutId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		PageActivity context = getContext();
		// The view is built once and kept; convertView is ignored. Only the security app line
		// below is set again on each call.
		if (mCachedView == null) {

			if (mLayoutId == R.layout.guardian_tile2) {
				mCachedView = setDoubleImage(position);
			} else {
				mCachedView = setSingleImage(position);
			}
		}

		if (mCachedView != null) {
			TextView tv = (TextView) mCachedView.findViewById(R.id.line2_right);
			if (tv != null) {
				// Show the installed security app name, or the not installed status
				String appName = mProtectionInfo != null ? mProtectionInfo.getAppName() :  context
							.getString(R.string.not_installed_status);
				tv.setText(Html.fromHtml(context.getString(
						R.string.guardian_tile_security_app_label, appName)));
			}
		}
		return mCachedView;
	}

	/**
	 * Builds the one-panel tile. A missing image falls back to the default drawable. An empty
	 * title falls back to the "my device" string.
	 */
	protected View setSingleImage(int position) {
		View layout = getContext().getLayoutInflater().inflate(mLayoutId, null);

		// Set up the tile image and panel
		Bitmap bm = null;
		UserViewable uv = getUserViewableItem();
		Image img = uv.getImage();
		if (img != null) {
			bm = img.getBitmap();
		}
		ImageView iv = (ImageView) layout.findViewById(R.id.image1);
		if (bm != null) {
			iv.setImageBitmap(bm);
		} else {
			iv.setImageResource(R.drawable.btn_menu_default_rec);
		}

		TextView tv = (TextView) layout.findViewById(R.id.line1_right);
		if (tv != null) {
			String title = uv.getTitle();
			if (Util.isEmptyString(title)) {
				title = getContext().getString(R.string.guardian_tile_my_device);
			}
			tv.setText(Html.fromHtml(title));
		}
		final ImageView alphaView = (ImageView) layout.findViewById(R.id.alphaMask);

		layout.setOnClickListener(new TileListener(position, this));
		// The mask shows while pressed and hides on up or cancel. Returning false lets the click
		// listener still fire.
		layout.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					alphaView.setVisibility(View.VISIBLE);
					break;
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_UP:
					alphaView.setVisibility(View.INVISIBLE);
					break;
				default:
					break;
				}
				return false;
			}
		});
		return layout;
	}

	/**
	 * Callers must ensure mFamilyGuardianItem is non-null; onCreate selects this layout only when
	 * it is.
	 */
	protected View setDoubleImage(int position) {

		PageActivity context = getContext();
		View layout = context.getLayoutInflater().inflate(mLayoutId, null);

		// Set up the Family Guardian image and panel
		Bitmap bm = null;
		Image img = mFamilyGuardianItem.getImage();
		if (img != null) {
			bm = img.getBitmap();
		}
		ImageView iv = (ImageView) layout.findViewById(R.id.image1);
		if (bm != null) {
			iv.setImageBitmap(bm);
		} else {
			iv.setImageResource(R.drawable.btn_menu_default_rec);
		}

		TextView tv = (TextView) layout.findViewById(R.id.line1_right);
		if (tv != null) {
			String title = getItem().getTitle();
			if (Util.isEmptyString(title)) {
				title = getContext().getString(R.string.guardian_tile_my_device);
			}
			tv.setText(Html.fromHtml(title));
		}

		tv = (TextView) layout.findViewById(R.id.line1_left);
		if (tv != null) {
			String title = mFamilyGuardianItem.getTitle();
			if (Util.isEmptyString(title)) {
				title = getContext().getString(R.string.guardian_tile_my_family);
			}
			tv.setText(Html.fromHtml(title));
		}

		tv = (TextView) layout.findViewById(R.id.line2_left);
		if (tv != null) {
			String text = mFamilyGuardianItem.getText();
			// A null text becomes empty before it is passed to Html.fromHtml.
			if (text == null) {
				text = "";
			}
			tv.setText(Html.fromHtml(text));
		}

		final View leftPanel = layout.findViewById(R.id.left_panel);
		View rightPanel = layout.findViewById(R.id.right_panel);
		ImageView alphaView = (ImageView) layout.findViewById(R.id.alphaMask);
		// The listener's constructor already attaches itself to both panels, so the calls below
		// repeat that.
		TouchClickListener listener = new TouchClickListener(position, leftPanel, rightPanel,
				alphaView);

		leftPanel.setOnTouchListener(listener);
		leftPanel.setOnClickListener(listener);

		rightPanel.setOnTouchListener(listener);
		rightPanel.setOnClickListener(listener);

		return layout;
	}

	/**
	 * Records which panel a press started on. A click fires only while that selection still
	 * stands.
	 */
	private class TouchClickListener implements View.OnClickListener, View.OnTouchListener {

		private Drawable mTransparent;
		private Drawable mLeft;
		private Drawable mRight;
		private int mPosition;
		private View mLeftPanel;
		private View mRightPanel;
		private ImageView mAlphaMask;
		private Selection mSelection = Selection.NONE;

		public TouchClickListener(int position, View leftPanel, View rightPanel, ImageView alphaMask) {
			mPosition = position;
			mLeftPanel = leftPanel;
			mLeftPanel.setOnTouchListener(this);
			mLeftPanel.setOnClickListener(this);
			mRightPanel = rightPanel;
			mRightPanel.setOnTouchListener(this);
			mRightPanel.setOnClickListener(this);

			Resources res = getContext().getResources();
			mAlphaMask = alphaMask;
			mTransparent = res.getDrawable(R.drawable.transparent);
			mLeft = res.getDrawable(R.drawable.btn_menu_pressed_rec_left);
			mLeft.setLevel(5000);
			mRight = res.getDrawable(R.drawable.btn_menu_pressed_rec_right);
			mRight.setLevel(5000);

			mAlphaMask.setImageDrawable(mTransparent);
		}

		public boolean onTouch(View v, MotionEvent event) {
			Selection selectedView;
			if (v == mLeftPanel) {
				selectedView = Selection.LEFT;
			} else if (v == mRightPanel) {
				selectedView = Selection.RIGHT;
			} else {
				selectedView = Selection.NONE;
			}

			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mSelection = selectedView;
				switch (selectedView) {
				case LEFT:
					mAlphaMask.setImageDrawable(mLeft);
					mAlphaMask.getDrawable().setLevel(5000);
					break;
				case RIGHT:
					mAlphaMask.setImageDrawable(mRight);
					mAlphaMask.getDrawable().setLevel(5000);
					break;
				default:
					mAlphaMask.setImageDrawable(mTransparent);
					break;
				}
				break;
			// CANCEL and OUTSIDE fall through to clear the mask as well. UP keeps the selection so
			// that onClick, which comes after UP, can read it.
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_OUTSIDE:
				mSelection = Selection.NONE;
			case MotionEvent.ACTION_UP:
				mAlphaMask.setImageDrawable(mTransparent);
				break;
			case MotionEvent.ACTION_MOVE:
			case MotionEvent.ACTION_POINTER_DOWN:
				// If the event's panel differs from the pressed one, the press is dropped and the
				// later click does nothing.
				if (mSelection != Selection.NONE && selectedView != mSelection) {
					// Action moved out of the selection. Deselect.
					mSelection = Selection.NONE;
					mAlphaMask.setImageDrawable(mTransparent);
				}
				break;
			}
			// Returning false leaves click handling to the view.
			return false;
		}

		public void onClick(View v) {
			// With NONE, the click is ignored.
			switch (mSelection) {
			case LEFT:
				getContext().reportItemClicked(mPosition, mFamilyGuardianItem);
				Action.instance().doAction(getContext(), createActionParams(mFamilyGuardianItem));
				break;
			case RIGHT:
				getContext().reportItemClicked(mPosition, getUserViewableItem());
				Action.instance().doAction(getContext(), createActionParams());
				break;
			}
		}
	}

	public static class Factory extends PageItemFactory {

		public void createPageItem(Page page, Item item, PageItemContainer parent, Intent data) {
			parent.addPageItem(page, item, new GuardianTileItem(page, item));
		}
	}

	@Override
	public void updateFailed() {
	}

	@Override
	public void accountDataUpdated(AccountData context) {
		// While paused, the refresh is deferred to onResume through mUpdateContent.
		if (mIsActive) {
			getContext().refreshContent(true, null);
		} else {
			mUpdateContent = true;
		}
	}
}
