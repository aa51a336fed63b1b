/*
 * Plain value pair built by FilterPreset.knots and passed to LightFilterHelper.fillSplineLut.
 */
package com.bramerel.collage.musically.grid.lightfilter;

/**
 * One knot of a tone curve: input level x (0..255) and the output level y it maps to.
 */
public class ControlPoint {

	int x;
	float y;

	public ControlPoint(int x, float y) {
		this.x = x;
		this.y = y;
	}
}
