/*
 * Animates a list view's height by rewriting its layout params on each frame, and decides in the
 * constructor whether to open or close. The constructor measures the full height and, when
 * opening, sets the height to 0 and shows the view before the first frame. At the end the height
 * returns to WRAP_CONTENT and either the view is hidden or, if moveExpandViewToScreenView was
 * called, the ScrollView scrolls to show it.
 */
package com.evdaro.zone.lib.util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ScrollView;

/**
 * Opens a hidden list view by growing its height from nothing to its full height, or closes a
 * shown one by shrinking it to nothing and hiding it. Start it on the list view.
 */
public class ListExpandAnimation extends Animation {

	private ScrollView mScrollView;
	private View mExpandView;
	private boolean mExpand;
	private int mFullHeight;
	private boolean mMoveToScreenView = false;
	private boolean mSmoothScroll = false;
	/**
	 * Makes the end work run only once, since frames at time 1 can arrive more than once.
	 */
	private boolean mEnded = false;

	/**
	 * @param scrollView the scroll view that holds the list view
	 * @param context the context the animation runs in
	 * @param expandView the list view to open or close
	 * @param duration the duration in milliseconds
	 */
	public ListExpandAnimation(ScrollView scrollView, Context context, View expandView, int duration) {
		mScrollView = scrollView;
		mExpandView = expandView;
		setDuration(duration);

		// Opens when the view is hidden or has no height yet, and closes otherwise.
		mExpand = expandView.getVisibility() != View.VISIBLE || expandView.getHeight() == 0;

		// The width is capped at the parent's and the height left free, so the measured height is
		// all the list wants.
		int widthSpec = View.MeasureSpec.makeMeasureSpec(
				((View) expandView.getParent()).getWidth(), View.MeasureSpec.AT_MOST);
		int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		expandView.measure(widthSpec, heightSpec);
		mFullHeight = mExpand ? expandView.getMeasuredHeight() : expandView.getHeight();

		if (mExpand) {
			expandView.getLayoutParams().height = 0;
			expandView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Once the list view is open, scroll the scroll view so that the whole list view is on
	 * screen.
	 * @param smoothScroll true to scroll smoothly, false to jump
	 */
	public void moveExpandViewToScreenView(boolean smoothScroll) {
		mMoveToScreenView = true;
		mSmoothScroll = smoothScroll;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		super.applyTransformation(interpolatedTime, t);

		ViewGroup.LayoutParams params = mExpandView.getLayoutParams();
		if (interpolatedTime < 1.0f) {
			float shown = mExpand ? interpolatedTime : 1.0f - interpolatedTime;
			// For example, with a full height of 400 at time 0.25, an opening view is 100 high and
			// a closing one 300.
			params.height = (int) (mFullHeight * shown);
			mExpandView.requestLayout();
		} else if (!mEnded) {
			mEnded = true;
			params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			if (mExpand) {
				if (mMoveToScreenView) {
					// Posted so the scroll runs after the layout requested below, once the final
					// height is known.
					mScrollView.post(new Runnable() {
						@Override
						public void run() {
							moveToScreenView();
						}
					});
				}
			} else {
				mExpandView.setVisibility(View.GONE);
			}
			mExpandView.requestLayout();
		}
	}

	@Override
	public boolean willChangeBounds() {
		return true;
	}

	/**
	 * Scrolls down just enough to show the bottom of the list view, but never past its top.
	 */
	private void moveToScreenView() {
		int top = 0;
		View v = mExpandView;
		while (v != null && v != mScrollView) {
			top += v.getTop();
			v = (v.getParent() instanceof View) ? (View) v.getParent() : null;
		}
		int bottom = top + mExpandView.getHeight();
		int visibleBottom = mScrollView.getScrollY() + mScrollView.getHeight();
		if (bottom > visibleBottom) {
			// For example, top 500, bottom 900 and a 600-high scroll view give min(500, 300) =
			// 300, which puts the list's bottom at the screen's bottom; a list taller than the
			// screen stops at its top instead.
			int y = Math.min(top, bottom - mScrollView.getHeight());
			if (mSmoothScroll) {
				mScrollView.smoothScrollTo(0, y);
			} else {
				mScrollView.scrollTo(0, y);
			}
		}
	}
}
