/*
 * Applies named photo filter presets to bitmaps through native code, and builds the 256-entry tone
 * curves those presets use. buildFilterList loads the presets from raw resources in a fixed order,
 * and applyFilterAt picks one by that order. applyFilter passes the preset's fields to two native
 * routines on the same bitmap. fillSplineLut turns curve knots into a lookup table, using second
 * derivatives from splineSecondDerivatives.
 */
package com.bramerel.collage.musically.grid.lightfilter;

import android.content.Context;
import android.graphics.Bitmap;

import animefacechanger.avatar.face.swap.R;

import java.util.ArrayList;

public class LightFilterHelper {

	ArrayList<FilterPreset> filters;

	static {
		// Runs when the class is first loaded, before any native method here can be called.
		System.loadLibrary("lightfilter");
	}

	public LightFilterHelper(Context context) {
		filters = buildFilterList(context);
	}

	static native void applyAdjustment(Bitmap bmp, int[] zlut, int[] ylut,
			int[] glut, int[] blut, int qlutapply, int hlapply, int eqpapply,
			float gamut, float smoothness, float fpower, float elasticity,
			float vibrance, int vignetteRadius, float vignetteShade,
			float vignetteFade, float vignetteBrightness, int x0, int y0,
			int x1, int y1, float alpha);

	static native void renderPlasma2(Bitmap bmp, int x0, int y0, float scalex,
			float scaley, int numRepeat, float f, float accuracy, int accuracy2);

	public static ArrayList<FilterPreset> buildFilterList(Context context) {
		// List order is the index used by applyFilterAt. Inserting or reordering a line shifts
		// every later position; there are 49 entries, so valid positions are 0 to 48.
		ArrayList<FilterPreset> filters = new ArrayList<FilterPreset>();
		filters.add(FilterPreset.load(context, R.raw.autumn));
		filters.add(FilterPreset.load(context, R.raw.basic));
		filters.add(FilterPreset.load(context, R.raw.cp0));
		filters.add(FilterPreset.load(context, R.raw.basicgreen));
		filters.add(FilterPreset.load(context, R.raw.basicwarm));
		filters.add(FilterPreset.load(context, R.raw.bluehdr));
		filters.add(FilterPreset.load(context, R.raw.cporiginal));
		filters.add(FilterPreset.load(context, R.raw.pink));
		filters.add(FilterPreset.load(context, R.raw.retrox));
		filters.add(FilterPreset.load(context, R.raw.cfr));
		filters.add(FilterPreset.load(context, R.raw.darkhdr));
		filters.add(FilterPreset.load(context, R.raw.deneysel));
		filters.add(FilterPreset.load(context, R.raw.depblue));
		filters.add(FilterPreset.load(context, R.raw.dx));
		filters.add(FilterPreset.load(context, R.raw.bluehdr2));
		filters.add(FilterPreset.load(context, R.raw.cmylmz));
		filters.add(FilterPreset.load(context, R.raw.pink2));
		filters.add(FilterPreset.load(context, R.raw.elegant));
		filters.add(FilterPreset.load(context, R.raw.hdrsimple));
		filters.add(FilterPreset.load(context, R.raw.retro1));
		filters.add(FilterPreset.load(context, R.raw.greenx));
		filters.add(FilterPreset.load(context, R.raw.weirdo));
		filters.add(FilterPreset.load(context, R.raw.retrosepia));
		filters.add(FilterPreset.load(context, R.raw.gangam));
		filters.add(FilterPreset.load(context, R.raw.hhdrx));
		filters.add(FilterPreset.load(context, R.raw.interest));
		filters.add(FilterPreset.load(context, R.raw.nostalgic));
		filters.add(FilterPreset.load(context, R.raw.retro4));
		filters.add(FilterPreset.load(context, R.raw.vignette));
		filters.add(FilterPreset.load(context, R.raw.old1));
		filters.add(FilterPreset.load(context, R.raw.old2));
		filters.add(FilterPreset.load(context, R.raw.old3));
		filters.add(FilterPreset.load(context, R.raw.old4));
		filters.add(FilterPreset.load(context, R.raw.old5));
		filters.add(FilterPreset.load(context, R.raw.bw));
		filters.add(FilterPreset.load(context, R.raw.bw2));
		filters.add(FilterPreset.load(context, R.raw.bw3));
		filters.add(FilterPreset.load(context, R.raw.bw4));
		filters.add(FilterPreset.load(context, R.raw.bw5));
		filters.add(FilterPreset.load(context, R.raw.bw6));
		filters.add(FilterPreset.load(context, R.raw.bw8));
		filters.add(FilterPreset.load(context, R.raw.bw9));
		filters.add(FilterPreset.load(context, R.raw.bw10));
		filters.add(FilterPreset.load(context, R.raw.us1));
		filters.add(FilterPreset.load(context, R.raw.us2));
		filters.add(FilterPreset.load(context, R.raw.painty));
		filters.add(FilterPreset.load(context, R.raw.paint));
		filters.add(FilterPreset.load(context, R.raw.cartt));
		filters.add(FilterPreset.load(context, R.raw.acaip));
		return filters;
	}

	public void applyFilterAt(Bitmap bitmap, int position) {
		// A position outside the list throws IndexOutOfBoundsException.
		applyFilter(bitmap, filters.get(position));
	}

	public static void applyFilter(Bitmap bitmap, FilterPreset preset) {
		// The plasma pass runs first, and the adjustment pass gets the same bitmap afterwards.
		renderPlasma2(bitmap, preset.plasmaX0, preset.plasmaY0, preset.plasmaScaleX, preset.plasmaScaleY, preset.plasmaRepeat,
				preset.plasmaFactor, preset.plasmaAccuracy, preset.plasmaAccuracy2);
		// The region runs from the offset to size plus offset. For example, a 640x480 bitmap with
		// offset (10, 5) gives corners (10, 5) and (650, 485).
		applyAdjustment(bitmap, preset.zLut, preset.yLut, preset.gLut, preset.bLut, preset.qLutApply, preset.hlApply, preset.eqpApply, preset.gamut, preset.smoothness, preset.fPower, preset.elasticity, preset.vibrance, preset.vignetteRadius, preset.vignetteShade, preset.vignetteFade, preset.vignetteBrightness, preset.offsetX, preset.offsetY, bitmap.getWidth()
				+ preset.offsetX, bitmap.getHeight() + preset.offsetY, preset.getAlpha());
	}

	// Fills a 256-entry lookup table from a cubic spline through the knots,
	// holding the end values flat outside the knot range.
	public static void fillSplineLut(ControlPoint[] knots, int[] lut) {
		// Knots are expected sorted by x, with x in 0..255. With one knot the loop below never
		// runs and lut is left as it was.
		final double[] k = splineSecondDerivatives(knots);
		for (int i = 0; i < knots.length - 1; i++) {
			final ControlPoint p1 = knots[i];
			final ControlPoint p2 = knots[i + 1];

			// For knots (30, 40) and (200, 220), entries 0 to 29 all become 40.
			if (i == 0 && p1.x > 0) {
				for (int x = 0; x < p1.x; x++) {
					if (x < 256) {
						lut[x] = Math.round(p1.y);
						if (lut[x] < 0) {
							lut[x] = 0;
						}
						if (lut[x] > 255) {
							lut[x] = 255;
						}
					}
				}
			}

			// Each segment uses the cubic form in t, with h as the segment width and k as the
			// second derivatives. With knots (0, 0) and (255, 255), k is all zeros, so y equals x
			// and entries 0 to 254 become 0 to 254.
			for (int x = p1.x; x < p2.x; x++) {
				double t = (x - p1.x) / (double) (p2.x - p1.x);
				double tp = 1 - t;
				double h = (p2.x - p1.x);
				double y = tp * p1.y + t * p2.y + h * h / 6.0
						* ((tp * tp * tp - tp) * k[i] + (t * t * t - t) * k[i + 1]);
				if (x < 256) {
					lut[x] = (int) Math.round(y);
					if (lut[x] < 0) {
						lut[x] = 0;
					}
					if (lut[x] > 255) {
						lut[x] = 255;
					}
				}
			}

			// The last segment stops before p2.x, so this also writes p2.x itself, for example
			// lut[255] = 255 in the identity case.
			if (i == knots.length - 2 && p2.x < 256) {
				for (int x = p2.x; x < 256; x++) {
					if (x < 256) {
						lut[x] = Math.round(p2.y);
						if (lut[x] < 0) {
							lut[x] = 0;
						}
						if (lut[x] > 255) {
							lut[x] = 255;
						}
					}
				}
			}
		}
	}

	// Solves the tridiagonal system of a natural cubic spline for the
	// second derivatives at each knot.
	public static double[] splineSecondDerivatives(final ControlPoint... knots) {
		// An empty array throws when b[0] is written below. Interior knots need strictly
		// increasing x, because slopes divide by the x gaps.
		final int n = knots.length;
		final double[][] b = new double[n][3];
		final double[] rhs = new double[n];

		// The first and last rows are identity rows with right-hand side 0, so the end second
		// derivatives are zero, which is the natural spline.
		b[0][1] = 1;
		for (int i = 1; i < n - 1; i++) {
			b[i][0] = (knots[i].x - knots[i - 1].x) / 6.0;
			b[i][1] = (knots[i + 1].x - knots[i - 1].x) / 3.0;
			b[i][2] = (knots[i + 1].x - knots[i].x) / 6.0;
			// The difference between the slope of the next segment and that of the previous
			// segment.
			rhs[i] = (knots[i + 1].y - knots[i].y)
					/ (knots[i + 1].x - knots[i].x)
					- (knots[i].y - knots[i - 1].y)
					/ (knots[i].x - knots[i - 1].x);
		}

		b[n - 1][1] = 1;

		// Forward elimination clears the subdiagonal, so row i depends only on rows after it.
		for (int i = 1; i < n; i++) {
			double mult = b[i][0] / b[i - 1][1];
			b[i][1] -= mult * b[i - 1][2];
			b[i][0] = 0;
			rhs[i] -= mult * rhs[i - 1];
		}

		// The subdiagonal is already zero, so this pass leaves the diagonal unchanged and only
		// folds the superdiagonal into rhs.
		for (int i = n - 2; i >= 0; i--) {
			double mult = b[i][2] / b[i + 1][1];
			b[i][1] -= mult * b[i + 1][0];
			b[i][2] = 0;
			rhs[i] -= mult * rhs[i + 1];
		}

		final double[] k = new double[n];
		for (int i = 0; i < n; i++) {
			// Only the diagonal is left, so each second derivative is rhs divided by it.
			k[i] = rhs[i] / b[i][1];
		}

		return k;
	}
}
