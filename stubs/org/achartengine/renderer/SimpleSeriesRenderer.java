// Stand-in for achartengine's series renderer: the colour of one series or pie slice.
package org.achartengine.renderer;

import android.graphics.Color;

/**
 * How one series is drawn.
 */
public class SimpleSeriesRenderer {
    private int mColor = Color.BLUE;

    public int getColor() {
        return mColor;
    }

    public void setColor(int color) {
        mColor = color;
    }
}
