package com.evdaro.psdg.android.eggs;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

/**
 * An OnTouchListener to register taps on a screen to see if they match
 * a pattern.  This OnTouchListener is very basic and contains a special
 * bucket configuration as maintained so that the pattern is one line, left
 * to right.  Taps at or below the y barrier reset the pattern.
 *  
 *
 */
public class MultiTapTouchListener implements View.OnTouchListener
{
	/**
	 * The number of buckets matched in order so far, from 0 up to mBuckets.length - 1.
	 */
	private int mTapStage = 0;
	private int[] mBuckets;
	private Runnable mTarget;
	private int mYBarrier;
	private Activity mActivity;
	private DisplayMetrics mMetrics;
	
	/**
	 * 
	 * @param numberOfSquares The number of squares that will replicate your touches.
	 * 		The number of touches will be the same number as squares. This equates to
	 * 		the number of buckets
	 * @param activity Activity is what is needed to access the Display information
	 * @param target Runnable to invoke if the number of touches matches the number passed in for 
	 * 			<tt>numberOfSquares</tt>
	 * 
	 */
	public MultiTapTouchListener(int numberOfSquares, Activity activity, Runnable target)
	{
		// Default barrier of 90, compared against the touch y position in pixels.
		this(numberOfSquares, activity, target, 90);
	}
	
	/**
	 * 
	 * @param numberOfSquares The number of squares that will replicate your touches.
	 * 		The number of touches will be the same number as squares. This equates to
	 * 		the number of buckets
	 * @param activity Activity is what is needed to access the Display information
	 * @param target Runnable to invoke if the number of touches matches the number passed in for 
	 * 			<tt>numberOfSquares</tt>
	 * @param barrier Where the bar should be placed
	 */
	public MultiTapTouchListener(int numberOfSquares, Activity activity, Runnable target, int barrier)
	{
		// must be same number of taps as buckets
		mYBarrier = barrier;
		mActivity = activity;
		mTarget = target;
		mMetrics = new DisplayMetrics();
		mActivity.getWindowManager().getDefaultDisplay().getMetrics(mMetrics);
		mBuckets = new int[numberOfSquares];
		// Integer division, so any leftover pixels on the right fall outside every bucket.
		// Example: width 481 and 3 squares give segments of 160 and right edges 160, 320 and 480.
		// A value of 0 for numberOfSquares throws ArithmeticException.
		int segmentWidth = mMetrics.widthPixels / numberOfSquares;
		for(int x = 0; x < numberOfSquares; x++)
		{
			mBuckets[x] = (x + 1) * segmentWidth;
		}
	}
	
	/**
	 * clear existing counter
	 */
	public void clear()
	{
		mTapStage = 0;
	}
		
	/**
	 * overwrite to set something else
	 * 
	 * @param target	Set the runnable target after it has been defined for
	 * 		some reason
	 */
	void setTarget(Runnable target)
	{
		mTarget = target;
	}

	/*
	 * (non-Javadoc)
	 * @see android.view.View.OnTouchListener#onTouch(android.view.View, android.view.MotionEvent)
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		if (event.getAction() == MotionEvent.ACTION_DOWN)
		{
			if (event.getY() < mYBarrier)
			{
				int index = 0;
				int x = (int) event.getX();
				// Counts the right edges at or left of x. Example: with edges 160, 320 and 480, x
				// = 200 gives index 1. A tap in the leftover strip gives index == mBuckets.length,
				// which always resets.
				for(int temp = 0; temp < mBuckets.length && x >= mBuckets[temp]; temp++, index++)
				{
				}

				// Only the next bucket in order advances the stage. Repeating the bucket just
				// matched keeps the stage, and any other bucket resets it.
				if(index == mTapStage)
				{
					mTapStage++;
				}
				else if(index != (mTapStage - 1))
				{
					mTapStage = 0;
				}

				if(mTapStage == mBuckets.length)
				{
					// Reset before running the target, so the pattern has to be tapped again in
					// full to fire again.
					mTapStage = 0;
					mTarget.run();
				}
			}
			else
			{
				mTapStage = 0;
			}
		}

		// The event is never consumed, so the view's own touch handling still runs.
		return false;
	}
}
