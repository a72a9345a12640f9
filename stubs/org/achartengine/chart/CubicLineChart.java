// Stand-in for achartengine's cubic line chart: each series as a smoothed line in its renderer's colour, on titled axes.
package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;

import java.util.Map;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * Lines are cubic curves through the points; smoothness scales the control points (0 gives straight segments).
 */
public class CubicLineChart extends AbstractChart {
    private final XYMultipleSeriesDataset mDataset;
    private final XYMultipleSeriesRenderer mRenderer;
    private final float mSmoothness;
    private double mMinX, mMaxX, mMinY, mMaxY;
    private float mLeft, mTop, mRight, mBottom;

    public CubicLineChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer, float smoothness) {
        mDataset = dataset;
        mRenderer = renderer;
        mSmoothness = smoothness;
    }

    @Override
    public void draw(Canvas canvas, int x, int y, int width, int height, Paint paint) {
        paint.setAntiAlias(true);
        int[] margins = mRenderer.getMargins();
        mTop = y + margins[0];
        mLeft = x + margins[1];
        mBottom = y + height - margins[2];
        mRight = x + width - margins[3];
        paint.setStyle(Paint.Style.FILL);
        if (mRenderer.isApplyBackgroundColor()) {
            paint.setColor(mRenderer.getMarginsColor());
            canvas.drawRect(x, y, x + width, y + height, paint);
            paint.setColor(mRenderer.getBackgroundColor());
            canvas.drawRect(mLeft, mTop, mRight, mBottom, paint);
        }
        computeRange();
        drawTitle(canvas, mRenderer, x, y, width, paint);
        drawAxes(canvas, paint);
        for (int i = 0; i < mDataset.getSeriesCount(); i++) {
            int renderers = mRenderer.getSeriesRendererCount();
            SimpleSeriesRenderer renderer = renderers > 0 ? mRenderer.getSeriesRendererAt(i % renderers) : null;
            drawSeries(canvas, mDataset.getSeriesAt(i), renderer, paint);
            paint.setStyle(Paint.Style.FILL);
            paint.setTextAlign(Paint.Align.LEFT);
            paint.setTextSize(LABEL_TEXT_SIZE);
            float lx = mLeft + i * (mRight - mLeft) / Math.max(1, mDataset.getSeriesCount());
            canvas.drawText(String.valueOf(mDataset.getSeriesAt(i).getTitle()), lx, y + height - LABEL_TEXT_SIZE / 2,
                    paint);
        }
    }

    private void computeRange() {
        mMinX = mRenderer.getXAxisMin();
        mMaxX = mRenderer.getXAxisMax();
        mMinY = mRenderer.getYAxisMin();
        mMaxY = mRenderer.getYAxisMax();
        double[] data = { Double.MAX_VALUE, -Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE };
        for (int i = 0; i < mDataset.getSeriesCount(); i++) {
            XYSeries series = mDataset.getSeriesAt(i);
            for (int k = 0; k < series.getItemCount(); k++) {
                data[0] = Math.min(data[0], series.getX(k));
                data[1] = Math.max(data[1], series.getX(k));
                data[2] = Math.min(data[2], series.getY(k));
                data[3] = Math.max(data[3], series.getY(k));
            }
        }
        mMinX = Double.isNaN(mMinX) ? data[0] : mMinX;
        mMaxX = Double.isNaN(mMaxX) ? data[1] : mMaxX;
        mMinY = Double.isNaN(mMinY) ? data[2] : mMinY;
        mMaxY = Double.isNaN(mMaxY) ? data[3] : mMaxY;
        if (!(mMaxX > mMinX)) {
            mMaxX = mMinX + 1;
        }
        if (!(mMaxY > mMinY)) {
            mMaxY = mMinY + 1;
        }
    }

    private PointF toScreen(double x, double y) {
        return new PointF((float) (mLeft + (x - mMinX) / (mMaxX - mMinX) * (mRight - mLeft)),
                (float) (mBottom - (y - mMinY) / (mMaxY - mMinY) * (mBottom - mTop)));
    }

    private void drawAxes(Canvas canvas, Paint paint) {
        paint.setTextSize(LABEL_TEXT_SIZE);
        paint.setStrokeWidth(1);
        int xLabels = mRenderer.getXLabels();
        for (int i = 0; i <= xLabels && xLabels > 0; i++) {
            double value = mMinX + i * (mMaxX - mMinX) / xLabels;
            drawXLabel(canvas, value, format(value), paint);
        }
        for (Map.Entry<Double, String> label : mRenderer.getXTextLabels().entrySet()) {
            drawXLabel(canvas, label.getKey(), label.getValue(), paint);
        }
        int yLabels = mRenderer.getYLabels();
        for (int i = 0; i <= yLabels && yLabels > 0; i++) {
            double value = mMinY + i * (mMaxY - mMinY) / yLabels;
            drawYLabel(canvas, value, format(value), paint);
        }
        for (Map.Entry<Double, String> label : mRenderer.getYTextLabels().entrySet()) {
            drawYLabel(canvas, label.getKey(), label.getValue(), paint);
        }
        paint.setColor(mRenderer.getAxesColor());
        canvas.drawLine(mLeft, mBottom, mRight, mBottom, paint);
        canvas.drawLine(mLeft, mTop, mLeft, mBottom, paint);
        paint.setColor(mRenderer.getLabelsColor());
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(mRenderer.getXTitle(), (mLeft + mRight) / 2, mBottom + 3 * LABEL_TEXT_SIZE, paint);
        canvas.save();
        canvas.rotate(-90, mLeft - 3 * LABEL_TEXT_SIZE, (mTop + mBottom) / 2);
        canvas.drawText(mRenderer.getYTitle(), mLeft - 3 * LABEL_TEXT_SIZE, (mTop + mBottom) / 2, paint);
        canvas.restore();
    }

    private void drawXLabel(Canvas canvas, double value, String text, Paint paint) {
        if (value < mMinX || value > mMaxX) {
            return;
        }
        float at = toScreen(value, mMinY).x;
        if (mRenderer.isShowGrid()) {
            paint.setColor(mRenderer.getAxesColor() & 0x66ffffff);
            canvas.drawLine(at, mTop, at, mBottom, paint);
        }
        paint.setColor(mRenderer.getLabelsColor());
        paint.setTextAlign(mRenderer.getXLabelsAlign());
        canvas.drawText(text, at, mBottom + LABEL_TEXT_SIZE * 1.2f, paint);
    }

    private void drawYLabel(Canvas canvas, double value, String text, Paint paint) {
        if (value < mMinY || value > mMaxY) {
            return;
        }
        float at = toScreen(mMinX, value).y;
        if (mRenderer.isShowGrid()) {
            paint.setColor(mRenderer.getAxesColor() & 0x66ffffff);
            canvas.drawLine(mLeft, at, mRight, at, paint);
        }
        paint.setColor(mRenderer.getLabelsColor());
        paint.setTextAlign(mRenderer.getYLabelsAlign());
        canvas.drawText(text, mLeft - 4, at + LABEL_TEXT_SIZE / 3, paint);
    }

    private static String format(double value) {
        return value == Math.rint(value) ? String.valueOf((long) value) : String.format("%.1f", value);
    }

    private void drawSeries(Canvas canvas, XYSeries series, SimpleSeriesRenderer renderer, Paint paint) {
        int count = series.getItemCount();
        if (count == 0) {
            return;
        }
        PointF[] points = new PointF[count];
        for (int k = 0; k < count; k++) {
            points[k] = toScreen(series.getX(k), series.getY(k));
        }
        XYSeriesRenderer xyRenderer = renderer instanceof XYSeriesRenderer ? (XYSeriesRenderer) renderer : null;
        if (renderer != null) {
            paint.setColor(renderer.getColor());
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(xyRenderer != null ? xyRenderer.getLineWidth() : 1);
        Path path = new Path();
        path.moveTo(points[0].x, points[0].y);
        for (int k = 0; k + 1 < count; k++) {
            PointF before = points[Math.max(0, k - 1)];
            PointF from = points[k];
            PointF to = points[k + 1];
            PointF after = points[Math.min(count - 1, k + 2)];
            path.cubicTo(from.x + (to.x - before.x) * mSmoothness / 2, from.y + (to.y - before.y) * mSmoothness / 2,
                    to.x - (after.x - from.x) * mSmoothness / 2, to.y - (after.y - from.y) * mSmoothness / 2,
                    to.x, to.y);
        }
        canvas.drawPath(path, paint);
        boolean circles = xyRenderer != null && xyRenderer.getPointStyle() == PointStyle.CIRCLE;
        paint.setStyle(xyRenderer != null && xyRenderer.isFillPoints() ? Paint.Style.FILL : Paint.Style.STROKE);
        for (PointF point : points) {
            if (circles) {
                canvas.drawCircle(point.x, point.y, 3 + paint.getStrokeWidth(), paint);
            } else {
                canvas.drawPoint(point.x, point.y, paint);
            }
        }
    }
}
