/*
 * Draws a Gallery's children as turned covers. With static transformations enabled, the Gallery
 * asks getChildStaticTransformation about each child, which sets an angle from the child's
 * distance to the centre. transformCover then turns that angle into a 3D matrix using the shared
 * Camera.
 */
package com.evdaro.zone.lib.entertainment.widget;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;

/**
 * Gallery that shows its children as covers: the centred child faces the viewer, and the others
 * turn away and recede the farther they are from the centre.
 */
public class CoverFlow extends Gallery {

	/** Angle, in degrees, of a child one full child width or more away from the centre. */
	private static final int MAX_ROTATION_ANGLE = 60;

	/** Depth, in camera units, a child at the full angle is pushed back. */
	private static final int MAX_ZOOM = 120;

	private final Camera mCamera = new Camera();

	public CoverFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Makes the Gallery ask getChildStaticTransformation for every child it draws.
		setStaticTransformationsEnabled(true);
	}

	@Override
	protected boolean getChildStaticTransformation(View child, Transformation t) {
		// The centre of the content area, between the paddings.
		int coverFlowCenter = (getWidth() - getPaddingLeft() - getPaddingRight()) / 2
				+ getPaddingLeft();
		int childCenter = child.getLeft() + child.getWidth() / 2;
		int childWidth = child.getWidth();

		t.clear();
		t.setTransformationType(Transformation.TYPE_MATRIX);

		int rotationAngle = 0;
		// A child of zero width, or one exactly at the centre, stays flat at 0 degrees; the width
		// check also prevents a division by zero.
		if (childWidth > 0 && childCenter != coverFlowCenter) {
			// Example: a 200-pixel-wide child centred 100 pixels left of the centre turns by
			// 100/200 * 60 = 30 degrees. A child 300 pixels away is clamped to 60.
			rotationAngle = (int) (((float) (coverFlowCenter - childCenter) / childWidth)
					* MAX_ROTATION_ANGLE);
			if (rotationAngle > MAX_ROTATION_ANGLE) {
				rotationAngle = MAX_ROTATION_ANGLE;
			} else if (rotationAngle < -MAX_ROTATION_ANGLE) {
				rotationAngle = -MAX_ROTATION_ANGLE;
			}
		}
		transformCover(child, t, rotationAngle);
		return true;
	}

	/**
	 * Turns the child about its vertical centre line by the angle and pushes it back in
	 * proportion to the angle.
	 */
	private void transformCover(View child, Transformation t, int rotationAngle) {
		Matrix matrix = t.getMatrix();
		int width = child.getWidth();
		int height = child.getHeight();

		// save and restore leave the shared Camera unchanged for the next child.
		mCamera.save();
		// At 30 degrees, the child moves back 120 * 30 / 60 = 60 units.
		mCamera.translate(0.0f, 0.0f, (float) MAX_ZOOM * Math.abs(rotationAngle)
				/ MAX_ROTATION_ANGLE);
		mCamera.rotateY(rotationAngle);
		mCamera.getMatrix(matrix);
		mCamera.restore();

		// Moves the child's centre to the origin before the camera matrix and back after it, so
		// the child turns about its own centre.
		matrix.preTranslate(-(width / 2.0f), -(height / 2.0f));
		matrix.postTranslate(width / 2.0f, height / 2.0f);
	}
}
