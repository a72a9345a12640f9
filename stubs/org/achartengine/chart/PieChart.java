// Stand-in for achartengine's pie chart: one slice per category in its renderer's colour, labelled with its name.
package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import org.achartengine.model.CategorySeries;
import org.achartengine.renderer.DefaultRenderer;

/**
 * Slice i takes the colour of series renderer i (cycling when there are fewer renderers).
 */
public class PieChart extends AbstractChart {
    private final CategorySeries mDataset;
    private final DefaultRenderer mRenderer;

    public PieChart(CategorySeries dataset, DefaultRenderer renderer) {
        mDataset = dataset;
        mRenderer = renderer;
    }

    @Override
    public void draw(Canvas canvas, int x, int y, int width, int height, Paint paint) {
        paint.setAntiAlias(true);
        drawTitle(canvas, mRenderer, x, y, width, paint);
        double total = 0;
        for (int i = 0; i < mDataset.getItemCount(); i++) {
            total += mDataset.getValue(i);
        }
        int[] margins = mRenderer.getMargins();
        int top = y + margins[0];
        int left = x + margins[1];
        int right = x + width - margins[3];
        int bottom = y + height - margins[2];
        float radius = Math.min(right - left, bottom - top) * 0.35f;
        float cx = (left + right) / 2f;
        float cy = (top + bottom) / 2f;
        RectF oval = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);
        int renderers = mRenderer.getSeriesRendererCount();
        float start = 0;
        for (int i = 0; i < mDataset.getItemCount() && total > 0 && radius > 0; i++) {
            float sweep = (float) (mDataset.getValue(i) / total * 360);
            paint.setStyle(Paint.Style.FILL);
            if (renderers > 0) {
                paint.setColor(mRenderer.getSeriesRendererAt(i % renderers).getColor());
            }
            canvas.drawArc(oval, start, sweep, true, paint);
            double middle = Math.toRadians(start + sweep / 2);
            float lx = cx + (float) Math.cos(middle) * (radius + LABEL_TEXT_SIZE);
            float ly = cy + (float) Math.sin(middle) * (radius + LABEL_TEXT_SIZE);
            paint.setColor(mRenderer.getLabelsColor());
            paint.setTextSize(LABEL_TEXT_SIZE);
            paint.setTextAlign(lx < cx ? Paint.Align.RIGHT : Paint.Align.LEFT);
            canvas.drawText(mDataset.getCategory(i), lx, ly, paint);
            start += sweep;
        }
    }
}
