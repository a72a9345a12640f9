/*
 * Scales a bitmap to a wanted size. calculateSrcRect picks the part of the source to draw,
 * calculateDstRect picks the size of the result, and createScaledBitmap draws the first onto a new
 * bitmap of the second. CROP keeps the result at the wanted size and cuts the source. FIT keeps
 * the whole source and shrinks one side of the result.
 */
package com.evdaro.zone.lib.entertainment;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Scales banner bitmaps to a wanted size. The source is drawn once, filtered, onto a new bitmap.
 */
public class ScalingUtilities {

    /**
     * CROP fills the whole wanted size and cuts off what does not fit; FIT keeps the whole image
     * and may give a smaller bitmap along one side.
     */
    public static enum ScalingLogic {
        CROP, FIT
    }

    /**
     * Returns a new bitmap of the source scaled to dstWidth x dstHeight under the given logic. The
     * source bitmap is left as it is.
     */
    public static Bitmap createScaledBitmap(Bitmap unscaledBitmap, int dstWidth, int dstHeight,
            ScalingLogic scalingLogic) {
        Rect srcRect = calculateSrcRect(unscaledBitmap.getWidth(), unscaledBitmap.getHeight(),
                dstWidth, dstHeight, scalingLogic);
        Rect dstRect = calculateDstRect(unscaledBitmap.getWidth(), unscaledBitmap.getHeight(),
                dstWidth, dstHeight, scalingLogic);
        Bitmap scaledBitmap = Bitmap.createBitmap(dstRect.width(), dstRect.height(),
                Config.ARGB_8888);
        Canvas canvas = new Canvas(scaledBitmap);
        // The filter flag smooths the image while srcRect is stretched or shrunk into dstRect.
        canvas.drawBitmap(unscaledBitmap, srcRect, dstRect, new Paint(Paint.FILTER_BITMAP_FLAG));

        return scaledBitmap;
    }

    /**
     * For CROP, the centred part of the source that has the wanted aspect ratio; for FIT, the
     * whole source.
     */
    private static Rect calculateSrcRect(int srcWidth, int srcHeight, int dstWidth,
            int dstHeight, ScalingLogic scalingLogic) {
        if (scalingLogic == ScalingLogic.CROP) {
            final float srcAspect = (float) srcWidth / (float) srcHeight;
            final float dstAspect = (float) dstWidth / (float) dstHeight;

            // Example: a 400x200 source cut for 100x100 has aspect 2 against 1. It keeps a
            // 200-wide strip from x 100 to 300 at full height.
            if (srcAspect > dstAspect) {
                final int srcRectWidth = (int) (srcHeight * dstAspect);
                final int srcRectLeft = (srcWidth - srcRectWidth) / 2;
                return new Rect(srcRectLeft, 0, srcRectLeft + srcRectWidth, srcHeight);
            } else {
                // A source taller than wanted keeps its full width and a centred band whose height
                // gives the wanted aspect.
                final int srcRectHeight = (int) (srcWidth / dstAspect);
                final int srcRectTop = (srcHeight - srcRectHeight) / 2;
                return new Rect(0, srcRectTop, srcWidth, srcRectTop + srcRectHeight);
            }
        }
        return new Rect(0, 0, srcWidth, srcHeight);
    }

    /**
     * For FIT, the largest rectangle of the source's aspect ratio inside the wanted size; for
     * CROP, the wanted size itself. Never smaller than 1x1.
     */
    private static Rect calculateDstRect(int srcWidth, int srcHeight, int dstWidth,
            int dstHeight, ScalingLogic scalingLogic) {
        if (scalingLogic == ScalingLogic.FIT) {
            final float srcAspect = (float) srcWidth / (float) srcHeight;
            final float dstAspect = (float) dstWidth / (float) dstHeight;

            // Example: a 400x200 source fitted into 100x100 is wider, so the result is 100x50. A
            // 200x400 source gives 50x100.
            if (srcAspect > dstAspect) {
                // Math.max keeps each side at least 1. Very small sizes could otherwise round down
                // to 0, and Bitmap.createBitmap rejects a zero width or height.
                return new Rect(0, 0, Math.max(1, dstWidth),
                        Math.max(1, (int) (dstWidth / srcAspect)));
            } else {
                return new Rect(0, 0, Math.max(1, (int) (dstHeight * srcAspect)),
                        Math.max(1, dstHeight));
            }
        }
        return new Rect(0, 0, Math.max(1, dstWidth), Math.max(1, dstHeight));
    }
}
