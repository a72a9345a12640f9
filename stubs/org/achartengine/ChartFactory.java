// Stand-in for achartengine's chart factory: builds the views of pie and cubic line charts.
package org.achartengine;

import android.content.Context;

import org.achartengine.chart.CubicLineChart;
import org.achartengine.chart.PieChart;
import org.achartengine.model.CategorySeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

/**
 * Makes a GraphicalView for a dataset and its renderer.
 */
public final class ChartFactory {

    private ChartFactory() {
    }

    /**
     * Counts go unchecked here; achartengine throws IllegalArgumentException for a null or
     * mismatched dataset and renderer.
     */
    public static GraphicalView getPieChartView(Context context, CategorySeries dataset, DefaultRenderer renderer) {
        return new GraphicalView(context, new PieChart(dataset, renderer));
    }

    public static GraphicalView getCubeLineChartView(Context context, XYMultipleSeriesDataset dataset,
            XYMultipleSeriesRenderer renderer, float smoothness) {
        return new GraphicalView(context, new CubicLineChart(dataset, renderer, smoothness));
    }
}
