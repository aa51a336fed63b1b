/*
 * load reads a raw resource line by line into a fresh preset whose field initializers are the
 * defaults. Each recognised key overwrites one field. Curve keys are turned into ControlPoint
 * arrays by knots and written into the 256-entry tables by LightFilterHelper.fillSplineLut.
 * Unknown keys and lines without '=' are skipped, and a repeated key keeps its last value. A
 * malformed number throws NumberFormatException out of load, so one bad line fails the whole
 * preset.
 */
package com.bramerel.collage.musically.grid.lightfilter;

import android.content.Context;

import java.util.Scanner;

/**
 * The values of one filter, read from a res/raw text file of key=value lines. Keys are the field
 * names below; the curves z (all channels), y (red), g (green) and b (blue) are given as knots,
 * "x,y" pairs separated by spaces, e.g. {@code z=0,0 64,50 255,255}. Keys a file leaves out keep
 * the defaults, which leave a picture unchanged.
 */
public class FilterPreset {

	int plasmaX0;
	int plasmaY0;
	float plasmaScaleX = 1;
	float plasmaScaleY = 1;
	int plasmaRepeat = 1;
	float plasmaFactor;
	float plasmaAccuracy;
	int plasmaAccuracy2 = 1;
	/**
	 * Each table maps an input level 0..255 to an output level, and starts as lut[i] = i.
	 */
	int[] zLut = identity();
	int[] yLut = identity();
	int[] gLut = identity();
	int[] bLut = identity();
	int qLutApply;
	int hlApply;
	int eqpApply;
	float gamut = 1;
	float smoothness;
	float fPower;
	float elasticity;
	float vibrance;
	int vignetteRadius;
	float vignetteShade;
	float vignetteFade;
	float vignetteBrightness;
	int offsetX;
	int offsetY;
	private float alpha = 1;

	public static FilterPreset load(Context context, int rawId) {
		FilterPreset preset = new FilterPreset();
		// UTF-8 is named explicitly, so parsing does not depend on the device's default charset.
		Scanner scanner = new Scanner(context.getResources().openRawResource(rawId), "UTF-8");
		while (scanner.hasNextLine()) {
			// Trimming keeps leading spaces and a trailing carriage return out of the key and the
			// value.
			String line = scanner.nextLine().trim();
			int eq = line.indexOf('=');
			if (eq < 0) {
				continue;
			}
			String key = line.substring(0, eq).trim();
			// The line is split at the first '=', so a value may itself contain '='.
			String value = line.substring(eq + 1).trim();
			switch (key) {
			// The preset's own table is handed to fillSplineLut along with the knots.
			case "z": LightFilterHelper.fillSplineLut(knots(value), preset.zLut); break;
			case "y": LightFilterHelper.fillSplineLut(knots(value), preset.yLut); break;
			case "g": LightFilterHelper.fillSplineLut(knots(value), preset.gLut); break;
			case "b": LightFilterHelper.fillSplineLut(knots(value), preset.bLut); break;
			case "plasmaX0": preset.plasmaX0 = Integer.parseInt(value); break;
			case "plasmaY0": preset.plasmaY0 = Integer.parseInt(value); break;
			case "plasmaScaleX": preset.plasmaScaleX = Float.parseFloat(value); break;
			case "plasmaScaleY": preset.plasmaScaleY = Float.parseFloat(value); break;
			case "plasmaRepeat": preset.plasmaRepeat = Integer.parseInt(value); break;
			case "plasmaFactor": preset.plasmaFactor = Float.parseFloat(value); break;
			case "plasmaAccuracy": preset.plasmaAccuracy = Float.parseFloat(value); break;
			case "plasmaAccuracy2": preset.plasmaAccuracy2 = Integer.parseInt(value); break;
			case "qLutApply": preset.qLutApply = Integer.parseInt(value); break;
			case "hlApply": preset.hlApply = Integer.parseInt(value); break;
			case "eqpApply": preset.eqpApply = Integer.parseInt(value); break;
			case "gamut": preset.gamut = Float.parseFloat(value); break;
			case "smoothness": preset.smoothness = Float.parseFloat(value); break;
			case "fPower": preset.fPower = Float.parseFloat(value); break;
			case "elasticity": preset.elasticity = Float.parseFloat(value); break;
			case "vibrance": preset.vibrance = Float.parseFloat(value); break;
			case "vignetteRadius": preset.vignetteRadius = Integer.parseInt(value); break;
			case "vignetteShade": preset.vignetteShade = Float.parseFloat(value); break;
			case "vignetteFade": preset.vignetteFade = Float.parseFloat(value); break;
			case "vignetteBrightness": preset.vignetteBrightness = Float.parseFloat(value); break;
			case "offsetX": preset.offsetX = Integer.parseInt(value); break;
			case "offsetY": preset.offsetY = Integer.parseInt(value); break;
			case "alpha": preset.alpha = Float.parseFloat(value); break;
			}
		}
		// Closing the Scanner also closes the raw resource stream it wraps.
		scanner.close();
		return preset;
	}

	public float getAlpha() {
		return alpha;
	}

	// "0,0 64,50 255,255" -> knots (0, 0), (64, 50), (255, 255).
	private static ControlPoint[] knots(String value) {
		// value is already trimmed, so the split yields no empty leading element. An empty value
		// yields one empty pair, which fails to parse.
		String[] pairs = value.split("\\s+");
		ControlPoint[] knots = new ControlPoint[pairs.length];
		for (int i = 0; i < pairs.length; i++) {
			String[] xy = pairs[i].split(",");
			// x must be an integer, while y may be fractional, as in 64,50.5. A pair without a
			// comma has no xy[1] and throws ArrayIndexOutOfBoundsException.
			knots[i] = new ControlPoint(Integer.parseInt(xy[0]), Float.parseFloat(xy[1]));
		}
		return knots;
	}

	private static int[] identity() {
		int[] lut = new int[256];
		for (int i = 0; i < 256; i++) {
			lut[i] = i;
		}
		return lut;
	}
}
