// Stand-in for achartengine's point style: how the points of a line series are marked.
package org.achartengine.chart;

/**
 * The mark drawn at each point of a line series.
 */
public enum PointStyle {
    /**
     * Only two styles here; achartengine also has X, TRIANGLE, SQUARE and DIAMOND.
     */
    POINT, CIRCLE
}
