// Stand-in for achartengine's XY series: the points of one line.
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A titled list of (x, y) points in the order they were added.
 */
public class XYSeries {
    private final String mTitle;
    private final List<double[]> mPoints = new ArrayList<double[]>();

    public XYSeries(String title) {
        mTitle = title;
    }

    public void add(double x, double y) {
        mPoints.add(new double[] { x, y });
    }

    public String getTitle() {
        return mTitle;
    }

    public int getItemCount() {
        return mPoints.size();
    }

    public double getX(int index) {
        return mPoints.get(index)[0];
    }

    public double getY(int index) {
        return mPoints.get(index)[1];
    }
}
