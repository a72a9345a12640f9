package com.evdaro.zone.lib.selfcare.core.art;

import android.graphics.Color;

import java.util.ArrayList;

import org.achartengine.chart.PointStyle;

/**
 * Base for chart data objects. It holds the name, description, line colors, point styles,
 * zoom-button visibility and pan/zoom limits. Subclasses decide how addLine stores a series.
 */
public abstract class ChartData implements ISelfCareChart {
	/**
	 * Hides ISelfCareChart.NAME and DESC, so unqualified NAME and DESC here and in subclasses mean
	 * these values.
	 */
	public static final String NAME = "SelfCare Chart";
	public static final String DESC = "Trending SelfCare data";
	public static final int[] COLOR_CHOICES = new int[] { Color.CYAN, Color.MAGENTA, Color.GRAY, Color.GREEN,
			Color.BLUE };
	/**
	 * Four limit values handed to the renderer. Instances share these arrays until a setter
	 * replaces them, so writing into a returned array changes the default for every instance.
	 */
	public static final double[] DEFAULT_PAN_LIMITS = new double[] { -10, 26, -10, 110 };
	public static final double[] DEFAULT_ZOOM_LIMITS = new double[] { -10, 26, -10, 110 };

	/* General properties */
	protected String mName;
	protected String mDesc;
	protected boolean mZoomButtonsVisible = true;
	protected double[] mPanLimits = DEFAULT_PAN_LIMITS;
	protected double[] mZoomLimits = DEFAULT_ZOOM_LIMITS;

	// Line colors
	protected int[] mColors = new int[] { Color.CYAN };

	// Point styles
	protected PointStyle[] mStyles = new PointStyle[] { PointStyle.CIRCLE };

	public ChartData() {
		mName = NAME;
		mDesc = DESC;
	}

	public ChartData(String name, String desc) {
		setName(name);
		setDesc(desc);
	}

	/**
	 * @param name
	 *            the name to set
	 */
	public void setName(String name) {
		mName = name;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return mName;
	}

	/**
	 * @param desc
	 *            the description to set
	 */
	public void setDesc(String desc) {
		mDesc = desc;
	}

	/**
	 * @return the description
	 */
	public String getDesc() {
		return mDesc;
	}

	/**
	 * @return the colors to use
	 */
	public int[] getColors() {
		return mColors;
	}

	/**
	 * @param colors
	 *            the colors list to set
	 */
	public void setColors(int[] colors) {
		mColors = colors;
	}

	/**
	 * @return the styles
	 */
	public PointStyle[] getStyles() {
		return mStyles;
	}

	/**
	 * @param styles
	 *            the list of point styles to set
	 */
	public void setStyles(PointStyle[] styles) {
		mStyles = styles;
	}

	/**
	 * @return the zoom buttons visibility
	 */
	public boolean areZoomButtonsVisible() {
		return mZoomButtonsVisible;
	}

	/**
	 * @param zoomButtonsVisible
	 *            the zoom buttons visibility to set
	 */
	public void setZoomButtonsVisible(boolean zoomButtonsVisible) {
		mZoomButtonsVisible = zoomButtonsVisible;
	}

	/**
	 * @return the array with all the minimum x/y
	 */
	public double[] getPanLimits() {
		return mPanLimits;
	}

	/**
	 * @param panLimits
	 *            the array with all the minimum x/y to set (pan)
	 */
	public void setPanLimits(double[] panLimits) {
		mPanLimits = panLimits;
	}

	/**
	 * @return the array with all the zoom x/y limits
	 */
	public double[] getZoomLimits() {
		return mZoomLimits;
	}

	/**
	 * @param zoomLimits
	 *            the array with all the zoom x/y limits to set
	 */
	public void setZoomLimits(double[] zoomLimits) {
		mZoomLimits = zoomLimits;
	}

	/**
	 * Returns the first numColors palette entries, e.g. 3 gives CYAN, MAGENTA, GRAY. Negative
	 * gives just CYAN and 0 gives an empty array. More than five returns COLOR_CHOICES itself
	 * rather than a new array.
	 */
	public static int[] getDefaultColors(int numColors) {
		int[] colors;
		if (numColors < 0) {
			colors = new int[] { Color.CYAN };
		} else if (numColors > COLOR_CHOICES.length) {
			colors = COLOR_CHOICES;
		} else {
			colors = new int[numColors];
			for (int i = 0; i < numColors && i < COLOR_CHOICES.length; i++) {
				colors[i] = COLOR_CHOICES[i];
			}
		}
		return colors;
	}

	public abstract void addLine(String title, ArrayList<ChartDataPoint> points);

}
