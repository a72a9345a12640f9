/*
 * Shows a page's items as views stacked in a LinearLayout inside an ObservableScrollView, with one
 * anchor item moved into a separate sticky_view overlay. Items are gathered through addToView and
 * turned into views only in refreshView, where a disabled EmptyView holds the anchor's slot in the
 * list. onWindowFocusChanged sizes that placeholder to match the sticky view. onScrollChanged runs
 * on every scroll and global layout: it slides the sticky view along with the placeholder until it
 * reaches the top, then pins it there. The activity also supplies its page id to the search view.
 */
package com.evdaro.zone.lib.core;

import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import com.evdaro.zone.lib.core.androidex.ZoneSearchView;
import com.evdaro.zone.lib.util.EmptyView;
import com.evdaro.zone.lib.util.Messaging;

import java.util.ArrayList;

import org.apache.log4j.Logger;

/**
 * The default implementation of a page with scrollview container.
 *
 */
public class ScrollViewPageActivity extends PageActivity implements ObservableScrollView.Callbacks,
		ZoneSearchView.SearchContextDataSupplier {
	private Logger log = Logger.getLogger(ScrollViewPageActivity.class);

	public static final String PAGE_TYPE = "page_scroll_view";
	private LinearLayout mCustomPage = null;
	private ObservableScrollView mObservableScrollView = null;
	/**
	 * Index of the anchor row used by the sticky positioning. It is only set when a row is an
	 * anchor, so it stays 0 if none ever was.
	 */
	private int mAnchorItem = 0;
	private ArrayList<DisplayableItem> mDisplayItems = new ArrayList<DisplayableItem>();

	@Override
	public void addToView(DisplayableItem item) {
		log.debug("addToView()");
		// Only records the item; its view is built later, in refreshView.
		mDisplayItems.add(item);
	}

	@Override
	public void scrollToBottom() {
		// Posted to the view's message queue, so it runs on the UI thread. It only makes the last
		// child visible and does not change the scroll position.
		mCustomPage.post(new Runnable() {
			@Override
			public void run() {
				View lastChild = mCustomPage.getChildAt(mCustomPage.getChildCount() - 1);
				if (lastChild != null) {
					lastChild.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	@Override
	public void scrollToPosition(final int index) {
		mCustomPage.post(new Runnable() {
			@Override
			public void run() {
				mCustomPage.getChildAt(index).setVisibility(View.VISIBLE);
			}
		});
	}

	@Override
	public void remove(DisplayableItem item, boolean notifyParent) {
		// Only the list changes; the row's view stays until the next refreshView.
		mDisplayItems.remove(item);
	}

	@Override
	protected void refreshView() {
		if (log.isDebugEnabled()) {
			log.debug("refreshView(): pageId = " + getPageId() + "; number of items for page = "
					+ mDisplayItems.size());
		}
		// With nothing to show, the page reports an error and closes itself.
		if (mDisplayItems.isEmpty()) {
			Messaging.showError(this, "No items to display.");
			log.debug("No items to display, pageId=" + getPageId());
			finish();
		} else {
			// Both containers are emptied first, so a repeated refresh does not duplicate rows.
			mCustomPage.removeAllViews();
			LinearLayout ll = (LinearLayout) findViewById(R.id.sticky_view);
			ll.removeAllViews();

			for (int i = 0; i < mDisplayItems.size(); i++) {
				DisplayableItem item = mDisplayItems.get(i);
				String listType = item.getUserViewableItem().getTemplate();
				boolean anchorRow = true;
				if (listType == null) {
					anchorRow = false;
				} else {
					// Any template containing "!anchor", such as "list!anchor", makes the row an
					// anchor; a null template never does.
					anchorRow = listType.indexOf("!anchor") >= 0;
				}

				if (anchorRow) {
					mAnchorItem = i;
					log.debug("Adding to sticky view = [" + i + "] " + item.getUserViewableItem().getTitle());
					View nv = item.getView(i, null, mCustomPage);
					ll.addView(nv);

					// Placeholder keeps the anchor's slot in the scrolling list
					EmptyView tv = new EmptyView(this);
					// The placeholder is disabled so it does not react to input;
					// onWindowFocusChanged gives it its size.
					tv.setEnabled(false);
					mCustomPage.addView(tv);
				} else {
					View v = item.getView(i, null, mCustomPage);
					log.debug("Adding to view = " + item.getUserViewableItem().getTitle());

					mCustomPage.addView(v);
				}
			}
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		LinearLayout ll = (LinearLayout) findViewById(R.id.sticky_view);
		View v = ll.getChildAt(0);
		if (v != null) {
			View innerWhiteView = mCustomPage.getChildAt(mAnchorItem);
			// The placeholder takes the anchor's measured size, so the rows below leave room for
			// the overlaid sticky view. getWidth and getHeight are 0 before layout, which is why
			// the sizes are read here.
			innerWhiteView.setLayoutParams(new LinearLayout.LayoutParams(v.getWidth(), v.getHeight()));
		}
	}

	@Override
	protected void clearView() {
		if (mDisplayItems != null) {
			mDisplayItems.clear();
		} else {
			mDisplayItems = new ArrayList<DisplayableItem>();
		}
	}

	@Override
	public void onDestroy() {
		log.debug("Scrollview OnDestroy DEFAULT page=" + getPageId());
		super.onDestroy();
		clearView();
		mCustomPage = null;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		log.debug("onCreate()");

		// The layout must provide custom_page, custom_page_container and sticky_view, with the
		// view types these casts expect.
		setContentView(R.layout.scroll_view_activity);

		mCustomPage = (LinearLayout) findViewById(R.id.custom_page);
		mObservableScrollView = (ObservableScrollView) findViewById(R.id.custom_page_container);
		mObservableScrollView.setCallbacks(this);

		// Re-runs the sticky positioning after every layout pass, so the overlay follows rows
		// whose size changes without any scrolling.
		mCustomPage.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				onScrollChanged();
			}
		});
		refreshContent(false, savedInstanceState);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean retVal = super.onCreateOptionsMenu(menu);
		Log.i("SCROLLVIEW PAGE", "on create options: page id is - " + getPageId());
		mZoneSearchView.setSearchContextDataSupplier(this);
		// Only these two page ids get a search manager initialised with true; other pages only
		// change the hint.
		if ("zone_dis_main".equals(getPageId())) {
			mZoneSearchView.initializeSearchManager(menu, true);
			mZoneSearchView.setQueryHint(R.string.search_apps);

		} else if ("zone_games_main".equals(getPageId())) {
			mZoneSearchView.initializeSearchManager(menu, true);
			mZoneSearchView.setQueryHint(R.string.search_games);
		} else {

			mZoneSearchView.setQueryHint(R.string.search_music);

		}
		return retVal;
	}

	/**
	 * Keeps the sticky view at the anchor item's position, pinned to the top
	 * once the anchor scrolls past it.
	 */
	@Override
	public void onScrollChanged() {
		View v = findViewById(R.id.sticky_view);
		// Example: with the anchor's top at 300 and scrollY 120, the sticky view sits at 180. At
		// scrollY 400 the difference is -100, and max clamps it to 0, pinning the view to the top.
		v.setTranslationY(Math.max(0, mCustomPage.getChildAt(mAnchorItem).getTop() - mObservableScrollView.getScrollY()));

	}

	@Override
	public void onResume() {
		Log.e("ScrollViewActivity.onResume()", "pageId=" + getPageId());
		log.debug("ScrollViewActivity.onResume(), pageId=" + getPageId());
		// Refreshes on each resume before super.onResume, collapses the search view, and shows the
		// page title once a page is loaded.
		refreshContent(false, null);
		mZoneSearchView.collapseActionView();
		if (getPage() != null)
			mZoneActionBar.setActionBarTitle(getPage().getTitle());
		super.onResume();
	}

	@Override
	public void updateItemView(DisplayableItem item) {
		// Only invalidates the item; the index is computed just for the debug log.
		item.invalidateView();
		int ix = mDisplayItems.indexOf(item);
		if (log.isDebugEnabled()) {
			log.debug("updateItemView(): ix = " + ix);
		}
	}

	@Override
	public Bundle getContextData() {
		// The search view gets this page_id back through SearchContextDataSupplier.
		Bundle bundle = new Bundle();
		bundle.putString("page_id", getPageId());
		return bundle;
	}
}
