// Stand-in for achartengine's XY dataset: the lines of one chart.
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The series of an XY chart, in the order of their renderers.
 */
public class XYMultipleSeriesDataset {
    private final List<XYSeries> mSeries = new ArrayList<XYSeries>();

    public void addSeries(XYSeries series) {
        mSeries.add(series);
    }

    public int getSeriesCount() {
        return mSeries.size();
    }

    public XYSeries getSeriesAt(int index) {
        return mSeries.get(index);
    }
}
