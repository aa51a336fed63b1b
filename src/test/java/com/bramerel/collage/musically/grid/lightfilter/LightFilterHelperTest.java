/*
 * Tests the colour-curve and effect engine used by the filter presets. The spline tests build
 * 256-entry lookup tables from control points and check identity, zero curvature and clamping. The
 * adjustment tests run a small flat or gradient bitmap through applyAdjustment and renderPlasma2.
 * The last test loads every preset through the helper and checks that all 49 give different
 * pixels.
 */
package com.bramerel.collage.musically.grid.lightfilter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import animefacechanger.avatar.face.swap.R;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LightFilterHelperTest {

	/**
	 * Curves are 256-entry tables indexed by a channel value. NONE maps everything to 0, SAME is
	 * the identity, INVERT maps v to 255 - v and HALF maps v to v / 2 (integer division, so
	 * HALF[155] is 77).
	 */
	private static final int[] NONE = new int[256];
	private static final int[] SAME = new int[256];
	private static final int[] INVERT = new int[256];
	private static final int[] HALF = new int[256];

	static {
		for (int i = 0; i < 256; i++) {
			SAME[i] = i;
			INVERT[i] = 255 - i;
			HALF[i] = i / 2;
		}
	}

	/**
	 * The gradient stays inside 0..255 for the sizes used here. At size 12, x * 21 reaches at most
	 * 231 and 250 - (x + y) * 10 falls no lower than 250 - 220 = 30.
	 */
	private static Bitmap image(int size, boolean gradient) {
		Bitmap bmp = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		for (int y = 0; y < size; y++) {
			for (int x = 0; x < size; x++) {
				bmp.setPixel(x, y, gradient ? Color.rgb(x * 21, y * 21, 250 - (x + y) * 10) : Color.rgb(10, 100, 200));
			}
		}
		return bmp;
	}

	private static int[] pixels(Bitmap bmp) {
		int[] px = new int[bmp.getWidth() * bmp.getHeight()];
		bmp.getPixels(px, 0, bmp.getWidth(), 0, 0, bmp.getWidth(), bmp.getHeight());
		return px;
	}

	/**
	 * The two other table slots always get the identity curve and the remaining numeric arguments
	 * are fixed. The region covers the whole bitmap from (0, 0) to its width and height.
	 */
	private static void adjust(Bitmap bmp, int[] zlut, int[] glut, int qlut, float shade, float alpha) {
		LightFilterHelper.applyAdjustment(bmp, zlut, SAME, glut, SAME, qlut, 0, 0, 1, 0, 0, 0, 0, 20, shade, 0.5f, 0,
				0, 0, bmp.getWidth(), bmp.getHeight(), alpha);
	}

	@Test
	public void splineLutIsIdentityClampedAndFlatOutsideTheKnots() {
		int[] lut = new int[256];
		LightFilterHelper.fillSplineLut(new ControlPoint[] {new ControlPoint(0, 0), new ControlPoint(255, 255)}, lut);
		for (int i = 0; i < 256; i++) {
			assertEquals(i, lut[i]);
		}
		// Collinear knots give a straight line, so every second derivative is zero.
		assertArrayEquals(new double[3], LightFilterHelper.splineSecondDerivatives(new ControlPoint(0, 0),
				new ControlPoint(100, 100), new ControlPoint(255, 255)), 1e-9);
		double[] k = LightFilterHelper.splineSecondDerivatives(new ControlPoint(0, 0), new ControlPoint(128, 200),
				new ControlPoint(255, 255));
		// For three knots with natural ends, the middle second derivative is 3 * (right slope -
		// left slope) / total span. Here that is 3 * (55/127 - 200/128) / 255.
		assertEquals((55 / 127.0 - 200 / 128.0) * 3 / 255, k[1], 1e-9);

		LightFilterHelper.fillSplineLut(new ControlPoint[] {new ControlPoint(50, -20), new ControlPoint(120, 128),
				new ControlPoint(200, 300)}, lut);
		// The first knot's -20 is clamped to 0, and the curve stays flat at that value up to x =
		// 50.
		for (int i = 0; i <= 50; i++) {
			assertEquals(0, lut[i]);
		}
		assertEquals(128, lut[120]);
		// The curve rises toward 300 and is clamped at 255 well before the last knot at 200. Past
		// that knot it holds flat, so every entry from 190 up is 255.
		for (int i = 190; i < 256; i++) {
			assertEquals(255, lut[i]);
		}
	}

	@Test
	public void loadReadsAPresetFileOverTheDefaults() {
		FilterPreset preset = FilterPreset.load(RuntimeEnvironment.getApplication(), R.raw.cfr);
		assertEquals(1, preset.qLutApply);
		assertEquals(52, preset.zLut[64]);
		assertEquals(135, preset.yLut[128]);
		assertEquals(200, preset.gLut[200]);
		assertEquals(30, preset.bLut[0]);
		assertEquals(0.3f, preset.vibrance, 0);
		assertEquals(60, preset.vignetteRadius);
		assertEquals(0.6f, preset.vignetteFade, 0);
		assertEquals(1, preset.gamut, 0);
		assertEquals(1, preset.getAlpha(), 0);
	}

	@Test
	public void engineAppliesCurvesAlphaVignetteAndPlasma() {
		Bitmap bmp = image(4, false);
		// The expected pixel follows from INVERT on every channel, with HALF then applied to
		// green. Red is 255 - 10 = 245, green is (255 - 100) / 2 = 77 and blue is 255 - 200 = 55.
		adjust(bmp, INVERT, HALF, 1, 0, 1);
		assertEquals(Color.rgb(245, 77, 55), bmp.getPixel(1, 2));
		// With alpha 0 the all-zero curves leave the pixel untouched. With qlut 0 they have no
		// effect at full alpha either, so (245, 77, 55) survives both calls.
		adjust(bmp, NONE, NONE, 1, 0, 0);
		adjust(bmp, NONE, NONE, 0, 0, 1);
		assertEquals(Color.rgb(245, 77, 55), bmp.getPixel(3, 3));

		bmp = image(9, false);
		// The centre of the 9x9 image keeps its colour while both corners darken, blue dropping
		// from 200 to below 100.
		adjust(bmp, NONE, NONE, 0, 0.8f, 1);
		assertEquals(Color.rgb(10, 100, 200), bmp.getPixel(4, 4));
		assertTrue(Color.blue(bmp.getPixel(0, 0)) < 100);
		assertTrue(Color.blue(bmp.getPixel(8, 8)) < 100);

		bmp = image(9, true);
		int[] before = pixels(bmp);
		// An amount of 0 in the sixth argument leaves every pixel unchanged. At 0.5 the pixels
		// change, but green never decreases.
		LightFilterHelper.renderPlasma2(bmp, 0, 0, 1, 1, 2, 0, 1, 2);
		assertArrayEquals(before, pixels(bmp));
		LightFilterHelper.renderPlasma2(bmp, 0, 0, 1, 1, 2, 0.5f, 1, 2);
		int[] after = pixels(bmp);
		assertFalse(Arrays.equals(before, after));
		for (int i = 0; i < before.length; i++) {
			assertTrue(Color.green(after[i]) >= Color.green(before[i]));
		}
	}

	@Test
	public void all49PresetsGivePairwiseDifferentPictures() {
		LightFilterHelper helper = new LightFilterHelper(RuntimeEnvironment.getApplication());
		assertEquals(49, helper.filters.size());
		int[][] results = new int[50][];
		Bitmap original = image(12, true);
		results[49] = pixels(original);
		for (int i = 0; i < 49; i++) {
			Bitmap copy = original.copy(Bitmap.Config.ARGB_8888, true);
			helper.applyFilterAt(copy, i);
			results[i] = pixels(copy);
		}
		// The original sits in the last slot, so each preset is also compared with it.
		for (int i = 0; i < 50; i++) {
			for (int j = i + 1; j < 50; j++) {
				assertFalse(i + " vs " + j, Arrays.equals(results[i], results[j]));
			}
		}
	}
}
