// Stand-in for achartengine's chart renderer: title, colours, margins and the series renderers of a chart.
package org.achartengine.renderer;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

/**
 * Settings of a whole chart; one series renderer per series or slice.
 */
public class DefaultRenderer {
    private final List<SimpleSeriesRenderer> mRenderers = new ArrayList<SimpleSeriesRenderer>();
    private String mChartTitle = "";
    private float mChartTitleTextSize = 15;
    private int mAxesColor = Color.LTGRAY;
    private int mLabelsColor = Color.LTGRAY;
    private int mBackgroundColor = Color.BLACK;
    private boolean mApplyBackgroundColor;
    private boolean mShowGrid;
    private int[] mMargins = new int[] { 20, 30, 10, 20 };
    private boolean mZoomEnabled = true;
    private boolean mZoomButtonsVisible;
    private boolean mFitLegend;

    public void addSeriesRenderer(SimpleSeriesRenderer renderer) {
        mRenderers.add(renderer);
    }

    public int getSeriesRendererCount() {
        return mRenderers.size();
    }

    public SimpleSeriesRenderer getSeriesRendererAt(int index) {
        return mRenderers.get(index);
    }

    public String getChartTitle() {
        return mChartTitle;
    }

    public void setChartTitle(String title) {
        mChartTitle = title;
    }

    public float getChartTitleTextSize() {
        return mChartTitleTextSize;
    }

    public void setChartTitleTextSize(float size) {
        mChartTitleTextSize = size;
    }

    public int getAxesColor() {
        return mAxesColor;
    }

    public void setAxesColor(int color) {
        mAxesColor = color;
    }

    public int getLabelsColor() {
        return mLabelsColor;
    }

    public void setLabelsColor(int color) {
        mLabelsColor = color;
    }

    public int getBackgroundColor() {
        return mBackgroundColor;
    }

    public void setBackgroundColor(int color) {
        mBackgroundColor = color;
    }

    public boolean isApplyBackgroundColor() {
        return mApplyBackgroundColor;
    }

    public void setApplyBackgroundColor(boolean apply) {
        mApplyBackgroundColor = apply;
    }

    public boolean isShowGrid() {
        return mShowGrid;
    }

    public void setShowGrid(boolean showGrid) {
        mShowGrid = showGrid;
    }

    /**
     * @return top, left, bottom, right margins in pixels
     */
    public int[] getMargins() {
        return mMargins;
    }

    public void setMargins(int[] margins) {
        mMargins = margins;
    }

    /**
     * Only stored, with no effect here; achartengine turns touch zooming on or off by it.
     */
    public void setZoomEnabled(boolean enabled) {
        mZoomEnabled = enabled;
    }

    /**
     * Only stored here; achartengine shows zoom buttons on the chart by it.
     */
    public void setZoomButtonsVisible(boolean visible) {
        mZoomButtonsVisible = visible;
    }

    /**
     * Only stored here; achartengine makes the legend fit its items by it.
     */
    public void setFitLegend(boolean fit) {
        mFitLegend = fit;
    }
}
