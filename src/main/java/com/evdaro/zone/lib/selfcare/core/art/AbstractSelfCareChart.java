/*
 * Helpers for subclasses that turn arrays into achartengine models. buildDataset and buildRenderer
 * make the matching data and styling for XY charts, setChartSettings sets the titles, axis ranges
 * and colors, and the category builders do the same for pie charts. Series and their renderers
 * pair up by index, so titles, colors and styles must come in the same order.
 */
package com.evdaro.zone.lib.selfcare.core.art;

import java.util.List;

import org.achartengine.chart.PointStyle;
import org.achartengine.model.CategorySeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * Base of the self care charts: builds the achartengine datasets and renderers that the pie and
 * cubic line charts are drawn from.
 */
public abstract class AbstractSelfCareChart implements ISelfCareChart {

	/**
	 * Builds an XY dataset with one series per title. The X and Y value lists are index-aligned
	 * with the titles.
	 * 
	 * @param titles
	 *            the series titles
	 * @param xValues
	 *            the X values of each series
	 * @param yValues
	 *            the Y values of each series
	 * @return the XY multiple dataset
	 */
	protected XYMultipleSeriesDataset buildDataset(String[] titles, List<double[]> xValues, List<double[]> yValues) {
		XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
		// Needs at least titles.length entries in both lists, and empty titles give an empty
		// dataset. Each Y array must be at least as long as its X array; extra Y values are
		// ignored.
		for (int i = 0; i < titles.length; i++) {
			XYSeries series = new XYSeries(titles[i]);
			double[] xV = xValues.get(i);
			double[] yV = yValues.get(i);
			for (int k = 0; k < xV.length; k++) {
				// Example: X {1, 2, 3} with Y {5, 7, 6} adds the points (1, 5), (2, 7) and (3, 6)
				// to that series.
				series.add(xV[k], yV[k]);
			}
			dataset.addSeries(series);
		}
		return dataset;
	}

	/**
	 * Builds an XY renderer with one series renderer per color, each drawn with the point style of
	 * the same index.
	 * 
	 * @param colors
	 *            the series colors
	 * @param styles
	 *            the series point styles
	 * @return the XY multiple series renderer
	 */
	protected XYMultipleSeriesRenderer buildRenderer(int[] colors, PointStyle[] styles) {
		XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
		// The series count follows colors, so styles needs at least as many entries; extra styles
		// go unused.
		for (int i = 0; i < colors.length; i++) {
			// Each color gets a fresh series renderer, so settings on one series do not affect
			// another.
			XYSeriesRenderer r = new XYSeriesRenderer();
			r.setColor(colors[i]);
			r.setPointStyle(styles[i]);
			renderer.addSeriesRenderer(r);
		}
		return renderer;
	}

	/**
	 * Sets the titles, the axis ranges and the colors of an XY renderer.
	 * 
	 * @param renderer
	 *            the renderer to set the properties to
	 * @param title
	 *            the chart title
	 * @param xTitle
	 *            the title for the X axis
	 * @param yTitle
	 *            the title for the Y axis
	 * @param xMin
	 *            the minimum value on the X axis
	 * @param xMax
	 *            the maximum value on the X axis
	 * @param yMin
	 *            the minimum value on the Y axis
	 * @param yMax
	 *            the maximum value on the Y axis
	 * @param axesColor
	 *            the axes color
	 * @param labelsColor
	 *            the labels color
	 */
	protected void setChartSettings(XYMultipleSeriesRenderer renderer, String title, String xTitle, String yTitle,
			double xMin, double xMax, double yMin, double yMax, int axesColor, int labelsColor) {
		renderer.setChartTitle(title);
		renderer.setXTitle(xTitle);
		renderer.setYTitle(yTitle);
		renderer.setXAxisMin(xMin);
		renderer.setXAxisMax(xMax);
		renderer.setYAxisMin(yMin);
		renderer.setYAxisMax(yMax);
		renderer.setAxesColor(axesColor);
		renderer.setLabelsColor(labelsColor);
	}

	/**
	 * Builds a category series with numbered categories, one for each value.
	 * 
	 * @param title
	 *            the series title
	 * @param values
	 *            the values
	 * @return the category series
	 */
	protected CategorySeries buildCategoryDataset(String title, double[] values) {
		CategorySeries series = new CategorySeries(title);
		// Example: title "Usage" with values {3, 5} gives the categories "Usage 1" and "Usage 2",
		// numbered from 1. Empty values give a series with no categories.
		for (int k = 0; k < values.length; k++) {
			series.add(title + " " + (k + 1), values[k]);
		}
		return series;
	}

	/**
	 * Builds a category series, each value under the category label of the same index.
	 * 
	 * @param title
	 *            the series title
	 * @param categories
	 *            the category labels
	 * @param values
	 *            the values
	 * @return the category series
	 */
	protected CategorySeries buildCategoryDataset(String title, String[] categories, double[] values) {
		CategorySeries series = new CategorySeries(title);
		// The loop follows values, so categories needs at least as many labels; extra labels are
		// ignored.
		for (int k = 0; k < values.length; k++) {
			series.add(categories[k], values[k]);
		}
		return series;
	}

	/**
	 * Builds a category renderer with one series renderer per color.
	 * 
	 * @param colors
	 *            the colors
	 * @return the category renderer
	 */
	protected DefaultRenderer buildCategoryRenderer(int[] colors) {
		DefaultRenderer renderer = new DefaultRenderer();
		// One renderer per color, in the order given. An empty array gives a renderer with no
		// series renderers.
		for (int color : colors) {
			SimpleSeriesRenderer r = new SimpleSeriesRenderer();
			r.setColor(color);
			renderer.addSeriesRenderer(r);
		}
		return renderer;
	}
}
