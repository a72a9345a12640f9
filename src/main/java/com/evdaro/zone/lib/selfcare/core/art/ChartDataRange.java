package com.evdaro.zone.lib.selfcare.core.art;

import java.util.ArrayList;

/**
 * Minimum and maximum X and Y over a list of points. A null list leaves all four bounds at 0.
 */
public class ChartDataRange {

	private double mMinValX = 0;
	private double mMaxValX = 0;
	private double mMinValY = 0;
	private double mMaxValY = 0;

	public ChartDataRange(ArrayList<ChartDataPoint> dpList) {
		populateRangeValues(dpList);
	}

	/**
	 * @param minValX
	 *            the minimum x value in the range
	 */
	public void setMinValX(double minValX) {
		mMinValX = minValX;
	}

	/**
	 * @return the minimum x value in the range
	 */
	public double getMinValX() {
		return mMinValX;
	}

	/**
	 * @param maxValX
	 *            the maximum x value to set
	 */
	public void setMaxValX(double maxValX) {
		this.mMaxValX = maxValX;
	}

	/**
	 * @return the maximum x value in the range
	 */
	public double getMaxValX() {
		return mMaxValX;
	}

	/**
	 * @param minValY
	 *            the minimum Y value to set
	 */
	public void setMinValY(double minValY) {
		this.mMinValY = minValY;
	}

	/**
	 * @return the minimum Y value in the range
	 */
	public double getMinValY() {
		return mMinValY;
	}

	/**
	 * @param maxValY
	 *            the maximum Y value to set
	 */
	public void setMaxValY(double maxValY) {
		this.mMaxValY = maxValY;
	}

	/**
	 * @return the maximum Y value in the range
	 */
	public double getMaxValY() {
		return mMaxValY;
	}

	/**
	 * Analyzes the passed in data point list to determine the minimum/maximum values
	 * 
	 * @param dpList
	 *            the data point list to perform analysis on
	 */
	public void populateRangeValues(ArrayList<ChartDataPoint> dpList) {
		if (dpList != null) {
			double currValX = 0;
			double currValY = 0;
			// Seeds the minimums with the current epoch time and the maximums with its negative,
			// so any point within that magnitude replaces them. An empty list keeps these seeds,
			// leaving each minimum above its maximum.
			mMinValX = System.currentTimeMillis();
			mMinValY = mMinValX;
			mMaxValX = mMinValX * -1;
			mMaxValY = mMaxValX;
			for (ChartDataPoint dp : dpList) {
				currValX = dp.getValueX();
				currValY = dp.getValueY();
				if (currValX < mMinValX) {
					mMinValX = currValX;
				}
				if (currValX > mMaxValX) {
					mMaxValX = currValX;
				}
				if (currValY < mMinValY) {
					mMinValY = currValY;
				}
				if (currValY > mMaxValY) {
					mMaxValY = currValY;
				}
			}
		}
	}
}
