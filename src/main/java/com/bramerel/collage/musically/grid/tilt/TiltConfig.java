/*
 * Mutable value object for the tilt effect whose public fields are read by TiltView when drawing
 * and written by its touch handler and controller.
 */
package com.bramerel.collage.musically.grid.tilt;

/**
 * The tilt mode and its focus. The focus is kept relative to the image (0..1), so the same config
 * maps the view and the full-size photo: centerX and centerY are fractions of the width and height,
 * size is a fraction of the shorter side (the circle's radius, or half the band's height).
 */
public class TiltConfig {

	/**
	 * The defaults give a radial focus at the centre with a radius of a quarter of the shorter
	 * side, e.g. 100 px on a 400x600 image.
	 */
	public TiltMode mode = TiltMode.RADIAL;
	public float centerX = 0.5f;
	public float centerY = 0.5f;
	public float size = 0.25f;

	public TiltConfig() {
	}

	/**
	 * Copies the object field by field, so TiltView can move its own focus without changing the
	 * config the caller passed in.
	 */
	public TiltConfig(TiltConfig other) {
		mode = other.mode;
		centerX = other.centerX;
		centerY = other.centerY;
		size = other.size;
	}

	/**
	 * The index is the position of the mode's button in TiltFragment.modeButtons.
	 */
	public enum TiltMode {
		NONE(0), RADIAL(1), LINEAR(2);

		private final int index;

		TiltMode(int index) {
			this.index = index;
		}

		public int getIndex() {
			return index;
		}
	}
}
