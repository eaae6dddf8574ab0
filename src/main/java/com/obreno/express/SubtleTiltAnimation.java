package com.obreno.express;

import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * A short, slight tilt toward one quadrant of the view: 0 top left, 1 top right, 2 bottom left,
 * 3 bottom right. The view turns a few degrees around the pivot and leans a few pixels toward
 * that corner.
 */
public class SubtleTiltAnimation extends Animation {
	
	private static final float DEGREES = 3f;
	private static final float SHIFT = 6f;
	
	private float pivotX;
	private float pivotY;
	private float dirX;
	private float dirY;
	
	public SubtleTiltAnimation(float pivotX, float pivotY, int quadrant) {
		this.pivotX = pivotX;
		this.pivotY = pivotY;
		this.dirX = quadrant % 2 == 0 ? -1f : 1f;
		this.dirY = quadrant < 2 ? -1f : 1f;
	}
	
	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		t.getMatrix().setRotate(dirX * dirY * -DEGREES * interpolatedTime, pivotX, pivotY);
		t.getMatrix().postTranslate(dirX * SHIFT * interpolatedTime, dirY * SHIFT * interpolatedTime);
	}
}
