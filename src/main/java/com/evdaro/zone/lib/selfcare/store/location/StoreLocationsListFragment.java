/*
 * Keeps a button bar on screen with a store list beneath it that opens and closes, tracked by the
 * single flag mListExpanded. The list button toggles between openListContainer and
 * closeListContainer; both set the flag first and then change visibility, optionally with a
 * vertical slide. The store and filter adapters come in from outside through their setters, and
 * showFilterDialog hands the filter adapter held at the moment of the tap to a new dialog each
 * time. Other code, such as the search box, reads isListExpanded and closes the list through
 * closeListContainer.
 */
package com.evdaro.zone.lib.selfcare.store.location;

import android.app.ListFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.evdaro.zone.lib.selfcare.R;
import com.evdaro.zone.lib.selfcare.adapters.FilterListAdapter;
import com.evdaro.zone.lib.selfcare.adapters.StoreListAdapter;
import com.evdaro.zone.lib.selfcare.fragments.FilterListDialogFragment;
import com.evdaro.zone.lib.selfcare.fragments.ListDialogFragment;
import com.evdaro.zone.lib.selfcare.utils.Constants;

/**
 * Store list of the map screen. A button bar stays on screen; its list button opens and closes the
 * list of stores below it, and its edit button opens the filter dialog.
 */
public class StoreLocationsListFragment extends ListFragment {

	/**
	 * Tag under which the filter dialog is shown in the fragment manager.
	 */
	private static final String FILTER_DIALOG_TAG = "filter_dialog";

	private View mListContainer;
	private FilterListAdapter mFilterListAdapter;
	/**
	 * Starts false, so the first tap on the list button always opens the list.
	 */
	private boolean mListExpanded = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.store_list_fragment, container, false);
		mListContainer = v.findViewById(R.id.listContainer);

		v.findViewById(R.id.listButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (mListExpanded) {
					closeListContainer(true);
				} else {
					openListContainer(true);
				}
			}
		});
		v.findViewById(R.id.editButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showFilterDialog();
			}
		});
		return v;
	}

	public void setStoreListAdapter(StoreListAdapter adapter) {
		// Setting the adapter again also redraws the list after a filter pass.
		setListAdapter(adapter);
	}

	public void setFilterListAdapter(FilterListAdapter adapter) {
		mFilterListAdapter = adapter;
	}

	public boolean isListExpanded() {
		return mListExpanded;
	}

	protected void openListContainer(boolean animate) {
		mListExpanded = true;
		mListContainer.setVisibility(View.VISIBLE);
		if (animate) {
			// Starts one full own height below and slides up to its place, so the list rises from
			// under the bar.
			mListContainer.startAnimation(slideAnimation(1.0f, 0.0f));
		}
	}

	/**
	 * Hides the list, leaving the button bar; with animate the list slides down first.
	 */
	public void closeListContainer(boolean animate) {
		// The flag is cleared before the slide starts, so a tap during the slide reopens the list
		// rather than closing it again.
		mListExpanded = false;
		if (animate) {
			Animation slide = slideAnimation(0.0f, 1.0f);
			slide.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// The list may have been opened again while it slid down.
					if (!mListExpanded) {
						mListContainer.setVisibility(View.GONE);
					}
				}
			});
			mListContainer.startAnimation(slide);
		} else {
			mListContainer.setVisibility(View.GONE);
		}
	}

	/**
	 * Builds a vertical-only slide whose Y offsets are fractions of the container's own height,
	 * with X fixed at 0; for example, 0 to 1 moves it down by its full height.
	 */
	private Animation slideAnimation(float fromY, float toY) {
		Animation slide = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, fromY,
				Animation.RELATIVE_TO_SELF, toY);
		slide.setDuration(Constants.LIST_ANIMATION_DURATION);
		return slide;
	}

	protected void showFilterDialog() {
		ListDialogFragment dialog = ListDialogFragment.newInstance(R.string.filter_stores_title,
				FilterListDialogFragment.class);
		dialog.setListAdapter(mFilterListAdapter);
		dialog.show(getFragmentManager(), FILTER_DIALOG_TAG);
	}
}
