// Stand-in for achartengine's chart base: a chart draws itself into a rectangle of a canvas.
package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Paint;

import org.achartengine.renderer.DefaultRenderer;

/**
 * A chart that GraphicalView draws.
 */
public abstract class AbstractChart {
    /** Text size of labels and legends, in pixels. */
    protected static final float LABEL_TEXT_SIZE = 12;

    public abstract void draw(Canvas canvas, int x, int y, int width, int height, Paint paint);

    /**
     * The chart title, centred at the top of the rectangle.
     */
    protected void drawTitle(Canvas canvas, DefaultRenderer renderer, int x, int y, int width, Paint paint) {
        String title = renderer.getChartTitle();
        if (title != null && title.length() > 0) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(renderer.getLabelsColor());
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(renderer.getChartTitleTextSize());
            canvas.drawText(title, x + width / 2f, y + renderer.getChartTitleTextSize(), paint);
        }
    }
}
