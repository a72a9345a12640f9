package com.evdaro.zone.lib.selfcare.core.art;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Data for a cubic line chart. Series are kept as three parallel lists of titles, X arrays and Y
 * arrays, where index i of each belongs to the same line.
 */
public class CubeLineChartData extends ChartData {
	public static final String CUBIC_NAME = "SelfCare Cube Line Chart";
	public static final String CUBIC_DESC = "Trending SelfCare Cube Line data";
	public static final String CHART_LINE_DEFAULT = "Line";
	private static Logger log = Logger.getLogger(CubeLineChartData.class);
	private String mTitleX = "X axis";
	private String mTitleY = "Y axis";
	private double mMinX = 0;
	private double mMaxX = 0;
	private double mMinY = 0;
	private double mMaxY = 0;
	private int mAxesColor = Color.LTGRAY;
	private int mLabelsColor = Color.LTGRAY;
	private List<String> mTitles = new ArrayList<String>();
	private List<double[]> mValuesX = new ArrayList<double[]>();
	private List<double[]> mValuesY = new ArrayList<double[]>();
	private List<ChartDataPoint> mAxisLabelsX = new ArrayList<ChartDataPoint>();
	private List<ChartDataPoint> mAxisLabelsY = new ArrayList<ChartDataPoint>();

	public CubeLineChartData() {
		// NAME and DESC resolve to the ChartData constants, not to CUBIC_NAME or CUBIC_DESC.
		mName = NAME;
		mDesc = DESC;
	}

	public CubeLineChartData(String name, String desc) {
		setName(name);
		setDesc(desc);
	}

	/**
	 * @param titles
	 *            the list of titles to set
	 */
	public void setTitles(List<String> titles) {
		// Stores the caller's list by reference. Null is accepted, and addTitle later replaces it
		// with a new list.
		mTitles = titles;
	}

	/**
	 * @param titles
	 *            the array of titles to set
	 */
	public void setTitles(String[] titles) {
		// Copies the array into a new list; null leaves an empty list.
		mTitles = new ArrayList<String>();
		if (titles != null) {
			for (int x = 0; x < titles.length; x++) {
				mTitles.add(titles[x]);
			}
		}
	}

	/**
	 * Adds the specified title to the array
	 * 
	 * @param title
	 *            the title to add
	 */
	public void addTitle(String title) {
		if (mTitles == null) {
			mTitles = new ArrayList<String>();
		}
		// Null titles are not added. addLine never passes null, which keeps titles aligned with
		// the value arrays.
		if (title != null) {
			mTitles.add(title);
		}
	}

	/**
	 * @return the titles as a List
	 */
	public List<String> getTitles() {
		return mTitles;
	}

	/**
	 * @return the titles as an Array
	 */
	public String[] getTitlesArray() {
		// Falls back to a single ChartData.NAME title, so callers always get at least one entry.
		if (mTitles != null && mTitles.size() > 0) {
			return mTitles.toArray(new String[0]);
		} else {
			return new String[] { NAME };
		}
	}

	/**
	 * @return the first title in the array
	 */
	public String getTitle() {
		// Returns null, not the fallback name, when no titles are set.
		if (mTitles != null && mTitles.size() > 0) {
			return mTitles.get(0);
		} else {
			return null;
		}
	}

	/**
	 * @param titleX
	 *            the titleX to set
	 */
	public void setTitleX(String titleX) {
		mTitleX = titleX;
	}

	/**
	 * @return the titleX
	 */
	public String getTitleX() {
		return mTitleX;
	}

	/**
	 * @param titleY
	 *            the titleY to set
	 */
	public void setTitleY(String titleY) {
		mTitleY = titleY;
	}

	/**
	 * @return the titleY
	 */
	public String getTitleY() {
		return mTitleY;
	}

	/**
	 * @param minX
	 *            the minX to set
	 */
	public void setMinX(double minX) {
		mMinX = minX;
	}

	/**
	 * @return the minX
	 */
	public double getMinX() {
		return mMinX;
	}

	/**
	 * @param maxX
	 *            the maxX to set
	 */
	public void setMaxX(double maxX) {
		mMaxX = maxX;
	}

	/**
	 * @return the maxX
	 */
	public double getMaxX() {
		return mMaxX;
	}

	/**
	 * @param minY
	 *            the minY to set
	 */
	public void setMinY(double minY) {
		mMinY = minY;
	}

	/**
	 * @return the minY
	 */
	public double getMinY() {
		return mMinY;
	}

	/**
	 * @param maxY
	 *            the maxY to set
	 */
	public void setMaxY(double maxY) {
		mMaxY = maxY;
	}

	/**
	 * @return the maxY
	 */
	public double getMaxY() {
		return mMaxY;
	}

	/**
	 * @param axesColor
	 *            the axesColor to set
	 */
	public void setAxesColor(int axesColor) {
		mAxesColor = axesColor;
	}

	/**
	 * @return the axesColor
	 */
	public int getAxesColor() {
		return mAxesColor;
	}

	/**
	 * @param labelsColor
	 *            the labelsColor to set
	 */
	public void setLabelsColor(int labelsColor) {
		mLabelsColor = labelsColor;
	}

	/**
	 * @return the labelsColor
	 */
	public int getLabelsColor() {
		return mLabelsColor;
	}

	/**
	 * @param valuesX
	 *            the valuesX list to set
	 */
	public void setValuesX(List<double[]> valuesX) {
		mValuesX = valuesX;
	}

	/**
	 * @param valuesX
	 *            the array of values for the x axis to set (one entry only!)
	 */
	public void addValuesX(double[] valuesX) {
		// Each call appends one whole series; null is ignored.
		if (valuesX != null) {
			if (mValuesX == null) {
				mValuesX = new ArrayList<double[]>();
			}
			mValuesX.add(valuesX);
		}
	}

	/**
	 * @return the valuesX as a List
	 */
	public List<double[]> getValuesX() {
		return mValuesX;
	}

	/**
	 * @param valuesY
	 *            the valuesY list to set
	 */
	public void setValuesY(List<double[]> valuesY) {
		mValuesY = valuesY;
	}

	/**
	 * @param valuesY
	 *            the array of values for the y axis to set (one entry only!)
	 */
	public void addValuesY(double[] valuesY) {
		if (valuesY != null) {
			if (mValuesY == null) {
				mValuesY = new ArrayList<double[]>();
			}
			mValuesY.add(valuesY);
		}
	}

	/**
	 * @return the valuesY as a List
	 */
	public List<double[]> getValuesY() {
		return mValuesY;
	}

	/**
	 * Sets the list of custom axis labels for the X axis
	 * 
	 * @param axisLabelsX
	 *            the list of custom axis labels to set
	 */
	public void setAxisLabelsX(List<ChartDataPoint> axisLabelsX) {
		// Null is ignored and keeps the current labels. Otherwise the caller's list is kept by
		// reference.
		if (axisLabelsX != null) {
			if (mAxisLabelsX == null) {
				mAxisLabelsX = new ArrayList<ChartDataPoint>();
			}
			mAxisLabelsX = axisLabelsX;
		}
	}

	/**
	 * Adds a custom axis label to the X axis
	 * 
	 * @param tickX
	 *            the x tick value for the label to add
	 * @param labelX
	 *            the custom axis label to add
	 */
	public void addAxisLabelX(double tickX, String labelX) {
		// Only X and its label are set. Y stays 0 and is not read for X labels.
		ChartDataPoint dp = new ChartDataPoint();
		dp.setValueX(tickX);
		dp.setLabelX(labelX);
		mAxisLabelsX.add(dp);
	}

	/**
	 * Adds a custom axis label to the X axis
	 * 
	 * @param axisLabelX
	 *            the custom axis label to add
	 */
	public void addAxisLabelX(ChartDataPoint axisLabelX) {
		// Null is accepted here; setCustomLabelsX skips null entries.
		mAxisLabelsX.add(axisLabelX);
	}

	/**
	 * @return the custom axis labels list for the x axis
	 */
	public List<ChartDataPoint> getAxisLabelsX() {
		return mAxisLabelsX;
	}

	/**
	 * Sets the list of custom axis labels for the Y axis
	 * 
	 * @param axisLabelsY
	 *            the list of custom axis labels to set
	 */
	public void setAxisLabelsY(List<ChartDataPoint> axisLabelsY) {
		if (axisLabelsY != null) {
			if (mAxisLabelsY == null) {
				mAxisLabelsY = new ArrayList<ChartDataPoint>();
			}
			mAxisLabelsY = axisLabelsY;
		}
	}

	/**
	 * Adds a custom axis label to the Y axis
	 * 
	 * @param tickY
	 *            the y tick value for the label to add
	 * @param labelY
	 *            the custom axis label to add
	 */
	public void addAxisLabelY(double tickY, String labelY) {
		ChartDataPoint dp = new ChartDataPoint();
		dp.setValueY(tickY);
		dp.setLabelY(labelY);
		mAxisLabelsY.add(dp);
	}

	/**
	 * Adds a custom axis label to the Y axis
	 * 
	 * @param axisLabelY
	 *            the custom axis label to add
	 */
	public void addAxisLabelY(ChartDataPoint axisLabelY) {
		mAxisLabelsY.add(axisLabelY);
	}

	/**
	 * @return the custom axis labels list for the axis
	 */
	public List<ChartDataPoint> getAxisLabelsY() {
		return mAxisLabelsY;
	}

	/**
	 * Adds a line series based on the values in the points array list
	 * 
	 * @param title
	 *            the title to assign to the line series
	 * @param dpList
	 *            the data point values to use for the line series
	 */
	public void addLine(String title, ArrayList<ChartDataPoint> dpList) {
		// A null or empty list adds nothing, not even a title. The title and both value arrays are
		// appended together so series indices stay aligned. The min and max bounds are not
		// updated.
		if (dpList != null && dpList.size() > 0) {
			if (title != null) {
				this.addTitle(title);
			} else {
				this.addTitle(CHART_LINE_DEFAULT);
			}
			// The arrays are sized to the full list while null points are skipped, so trailing
			// slots keep 0.0. For example, three points with a null in the middle give {x1, x3,
			// 0}.
			double[] xAxisVal = new double[dpList.size()];
			double[] yAxisVal = new double[dpList.size()];
			int xCtr = 0;
			int yCtr = 0;
			Iterator<ChartDataPoint> itr = dpList.iterator();
			ChartDataPoint obj = null;
			while (itr.hasNext()) {
				obj = itr.next();
				if (obj != null) {
					xAxisVal[xCtr++] = obj.getValueX();
					yAxisVal[yCtr++] = obj.getValueY();
				}
			}
			this.addValuesX(xAxisVal);
			this.addValuesY(yAxisVal);
		}
	}
}
