package com.evdaro.zone.lib.selfcare.core.art;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * Builds achartengine GraphicalView objects for pie charts and cubic line charts, either from a
 * CubeLineChartData or from fixed placeholder data.
 */
public class GraphicalViewFactory extends AbstractSelfCareChart {

	public static final int[] DEFAULT_MARGINS = { 40, 60, 80, 40 };// top,left, bottom,right

	/* Cubic Chart chart data object */
	public ChartData mChartData;

	public ChartData getChartData() {
		return mChartData;
	}

	public void setChartData(ChartData chartData) {
		mChartData = chartData;
	}

	/**
	 * Falls back to the ChartData defaults when no chart data is set.
	 */
	public String getName() {
		return (mChartData != null) ? mChartData.getName() : ChartData.NAME;
	}

	public String getDesc() {
		return (mChartData != null) ? mChartData.getDesc() : ChartData.DESC;
	}

	/**
	 * Returns a pie chart in a <code>GraphicalView</code> format.
	 * 
	 * @param context
	 *            the application context
	 * @param categories
	 *            the category labels
	 * @param values
	 *            the values for each of the categories
	 * @param colors
	 *            the colors for the categories
	 * @return the graphical view object
	 */
	public GraphicalView getPieChart(Context context, String[] categories, double[] values, int[] colors) {
		// The dataset title is fixed to "Selfcare". Zoom buttons are always shown, whatever the
		// chart data says.
		DefaultRenderer renderer = buildCategoryRenderer(colors);
		renderer.setZoomButtonsVisible(true);
		renderer.setZoomEnabled(true);
		renderer.setChartTitleTextSize(24);
		return ChartFactory.getPieChartView(context, buildCategoryDataset("Selfcare", categories, values), renderer);
	}

	/**
	 * Returns a sample pie chart in a <code>GraphicalView</code> format.
	 * 
	 * @param context
	 *            the application context
	 * @return the graphical view object
	 */
	public GraphicalView getPieChart(Context context) {
		// Sample chart: five fixed colors, one for each of the five fixed slice values.
		int[] colors = new int[] { Color.BLUE, Color.GREEN, Color.MAGENTA, Color.YELLOW, Color.CYAN };
		DefaultRenderer renderer = buildCategoryRenderer(colors);
		renderer.setZoomButtonsVisible(true);
		renderer.setZoomEnabled(true);
		renderer.setChartTitleTextSize(20);
		return ChartFactory.getPieChartView(context, buildCategoryDataset("Project budget", new double[] { 12, 14, 11,
				10, 19 }), renderer);
	}

	/**
	 * Returns a cubic view chart in a <code>GraphicalView</code> format, filled with default
	 * placeholder data.
	 * 
	 * @param context
	 *            the application context
	 * @return the graphical view object
	 */
	public GraphicalView getCubicChart(Context context) {
		// Placeholder data: two titles, each paired by index with a one-point series at (0, 0).
		final String[] titles = new String[] { "Current Power Usage", "Historical Power Usage" };
		final List<double[]> currValX = new ArrayList<double[]>();
		final List<double[]> currValY = new ArrayList<double[]>();
		currValX.add(new double[] { 0 });
		currValX.add(new double[] { 0 });
		currValY.add(new double[] { 0 });
		currValY.add(new double[] { 0 });

		// One color and one point style per placeholder title.
		int[] colors = new int[] { Color.rgb(255, 255, 0), Color.rgb(28, 148, 195) };
		PointStyle[] styles = new PointStyle[] { PointStyle.POINT, PointStyle.POINT };
		XYMultipleSeriesRenderer renderer = buildRenderer(colors, styles);
		// Fills every point marker. The cast assumes each series renderer is an XYSeriesRenderer.
		int length = renderer.getSeriesRendererCount();
		for (int i = 0; i < length; i++) {
			((XYSeriesRenderer) renderer.getSeriesRendererAt(i)).setFillPoints(true);
		}
		CubeLineChartData chartData = defaultChartData();
		initializeCommonXYRenderer(renderer, chartData);
		// 0.33 is the curve smoothness argument.
		return ChartFactory.getCubeLineChartView(context, buildDataset(titles, currValX, currValY), renderer,
				(float) 0.33);
	}

	/**
	 * Returns a cubic view chart in a <code>GraphicalView</code> format. This cubic view chart displays
	 * an entity's (such as a device) line series data.
	 * 
	 * @param context
	 *            the application context
	 * @param chartData
	 *            the data object should contain all properties to create a chart that will be displayed
	 * @return the graphical view object
	 */
	public GraphicalView getCubicChart(Context context, CubeLineChartData chartData) {
		// Null chart data falls back to the placeholder chart.
		if (chartData != null) {
			// Styling comes from the chart's colors and styles. Titles and value lists come from
			// the same object, index-aligned by series.
			XYMultipleSeriesRenderer renderer = buildRenderer(chartData.getColors(), chartData.getStyles());
			int length = renderer.getSeriesRendererCount();
			for (int i = 0; i < length; i++) {
				((XYSeriesRenderer) renderer.getSeriesRendererAt(i)).setFillPoints(true);
				((XYSeriesRenderer) renderer.getSeriesRendererAt(i)).setLineWidth(4f);
			}
			initializeCommonXYRenderer(renderer, chartData);
			return ChartFactory.getCubeLineChartView(
					context,
					buildDataset(chartData.getTitlesArray(), chartData.getValuesX(), chartData.getValuesY()),
					renderer, (float) 0.33);
		} else {
			return getCubicChart(context);
		}
	}

	/**
	 * Axis setup for the placeholder chart: X from 0 to 8, Y from 0 to 110, gray axes and labels.
	 */
	private CubeLineChartData defaultChartData() {
		CubeLineChartData chartData = new CubeLineChartData();
		chartData.setName("Power Usage Chart (No data available at this time)");
		chartData.setTitleX("Hour of Day");
		chartData.setTitleY("Battery Level (%)");
		chartData.setMinX(0);
		chartData.setMaxX(8);
		chartData.setMinY(0);
		chartData.setMaxY(110);
		chartData.setAxesColor(Color.LTGRAY);
		chartData.setLabelsColor(Color.LTGRAY);
		return chartData;
	}

	/**
	 * Initializes the graphical view object's environment. Typically called prior to building the
	 * cubic line XYChart, this method will initialize the common renderer data.
	 * 
	 * @param renderer
	 *            the XYChart renderer to initialize
	 * @param chartData
	 *            the chart data object containing the chart properties
	 */
	protected void initializeCommonXYRenderer(XYMultipleSeriesRenderer renderer, CubeLineChartData chartData) {

		// chartData is dereferenced without a null check, so callers must pass a non-null object.
		setChartSettings(renderer, chartData.getName(), chartData.getTitleX(), chartData.getTitleY(),
				chartData.getMinX(), chartData.getMaxX(), chartData.getMinY(), chartData.getMaxY(),
				chartData.getAxesColor(), chartData.getLabelsColor());
		renderer.setZoomButtonsVisible(chartData.areZoomButtonsVisible());
		renderer.setPanLimits(chartData.getPanLimits());
		renderer.setZoomLimits(chartData.getZoomLimits());
		// Default tick counts. These must be set before the custom label calls below, which reset
		// them to 0 when text labels exist.
		renderer.setXLabels(12);
		renderer.setYLabels(10);
		renderer.setShowGrid(true);
		renderer.setXLabelsAlign(Paint.Align.CENTER);
		renderer.setYLabelsAlign(Paint.Align.RIGHT);
		renderer.setMargins(DEFAULT_MARGINS);
		renderer.setApplyBackgroundColor(true);
		// The plot background and the margins use the same dark gray, so the chart area has no
		// visible border.
		renderer.setBackgroundColor(Color.rgb(34, 34, 34));
		renderer.setMarginsColor(Color.rgb(34, 34, 34));
		renderer.setFitLegend(true);
		setCustomLabelsX(renderer, chartData);
		setCustomLabelsY(renderer, chartData);
	}

	/**
	 * Sets the custom axis labels for the X axis, if any custom labels are defined
	 * 
	 * @param renderer
	 *            the renderer object to draw labels on
	 * @param chartData
	 *            the chart data object containing the chart properties, including axis labels
	 */
	public void setCustomLabelsX(XYMultipleSeriesRenderer renderer, CubeLineChartData chartData) {
		// Does nothing when the renderer, the chart data or the label list is null. Only points
		// with a non-empty X label are added, placed at their X value.
		if (renderer != null && chartData != null) {
			List<ChartDataPoint> axisLabelsX = chartData.getAxisLabelsX();
			if (axisLabelsX != null) {
				boolean clearLabels = false;
				String labelX = null;
				ChartDataPoint labelPointX = null;
				Iterator<ChartDataPoint> itr = axisLabelsX.iterator();
				while (itr.hasNext()) {
					labelPointX = itr.next();
					if (labelPointX != null) {
						labelX = labelPointX.getLabelX();
						if (labelX != null && labelX.length() > 0) {
							renderer.addXTextLabel(labelPointX.getValueX(), labelX);
							clearLabels = true;
						}
					}
				}
				// Hides the numeric X labels only when at least one text label was added;
				// otherwise the earlier count stays.
				if (clearLabels) {
					renderer.setXLabels(0);
				}
			}
		}
	}

	/**
	 * Sets the custom axis labels for the Y axis, if any custom labels are defined
	 * 
	 * @param renderer
	 *            the renderer object to draw labels on
	 * @param chartData
	 *            the chart data object containing the chart properties, including axis labels
	 */
	public void setCustomLabelsY(XYMultipleSeriesRenderer renderer, CubeLineChartData chartData) {
		// Same as setCustomLabelsX, but uses each point's Y value and Y label.
		if (renderer != null && chartData != null) {
			List<ChartDataPoint> axisLabelsY = chartData.getAxisLabelsY();
			if (axisLabelsY != null) {
				boolean clearLabels = false;
				String labelY;
				ChartDataPoint labelPointY;
				Iterator<ChartDataPoint> itr = axisLabelsY.iterator();
				while (itr.hasNext()) {
					labelPointY = itr.next();
					if (labelPointY != null) {
						labelY = labelPointY.getLabelY();
						if (labelY != null && labelY.length() > 0) {
							renderer.addYTextLabel(labelPointY.getValueY(), labelY);
							clearLabels = true;
						}
					}
				}
				if (clearLabels) {
					renderer.setYLabels(0);
				}
			}
		}
	}

}
