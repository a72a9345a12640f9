// Stand-in for achartengine's XY series renderer: line width and point marks of one line.
package org.achartengine.renderer;

import org.achartengine.chart.PointStyle;

/**
 * How one line of an XY chart is drawn.
 */
public class XYSeriesRenderer extends SimpleSeriesRenderer {
    private PointStyle mPointStyle = PointStyle.POINT;
    private boolean mFillPoints;
    private float mLineWidth = 1f;

    public PointStyle getPointStyle() {
        return mPointStyle;
    }

    public void setPointStyle(PointStyle style) {
        mPointStyle = style;
    }

    public boolean isFillPoints() {
        return mFillPoints;
    }

    public void setFillPoints(boolean fill) {
        mFillPoints = fill;
    }

    public float getLineWidth() {
        return mLineWidth;
    }

    public void setLineWidth(float width) {
        mLineWidth = width;
    }
}
