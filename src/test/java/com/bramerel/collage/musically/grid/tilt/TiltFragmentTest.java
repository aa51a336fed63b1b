/*
 * Robolectric tests of TiltFragment and TiltView. The fragment gets a red photo, a blue blurred
 * copy, a config that may be null and a callback, and is then attached so its mode buttons can be
 * clicked and its TiltView's config read back. The static render is checked by colour: red where
 * the focus keeps the photo sharp, blue where the blurred copy shows through.
 */
package com.bramerel.collage.musically.grid.tilt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.AppCompatActivity;

import animefacechanger.avatar.face.swap.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TiltFragmentTest {

	private Bitmap solid(int color) {
		// 200 by 100, so the shorter side is 100 and render's radius comes to 25.
		Bitmap bitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		return bitmap;
	}

	private TiltFragment start(TiltConfig config, TiltFragment.TiltCallback listener) {
		AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
		TiltFragment fragment = new TiltFragment();
		fragment.setBitmaps(solid(Color.RED), solid(Color.BLUE));
		fragment.setTiltConfig(config);
		fragment.setListener(listener);
		// commitNow creates the view before it returns, so the buttons can be found at once.
		activity.getSupportFragmentManager().beginTransaction()
				.add(android.R.id.content, fragment).commitNow();
		return fragment;
	}

	/** Only the button at index shows the pressed colour; the others keep their selector. */
	private void assertMarked(TiltFragment fragment, int index) {
		// Indices follow the clicks below: 0 is none, 1 radial, 2 linear.
		for (int i = 0; i < 3; i++) {
			assertEquals("button " + i, i == index,
					fragment.modeButtons[i].getBackground() instanceof ColorDrawable);
		}
	}

	@Test
	public void modeButtonsSwitchTheModeAndMarkThatButtonAlone() {
		final TiltConfig[] applied = new TiltConfig[1];
		// No config is given, so the view starts in radial mode.
		TiltFragment fragment = start(null, new TiltFragment.TiltCallback() {
			@Override
			public void onApply(TiltConfig config) {
				applied[0] = config;
			}

			@Override
			public void onCancel() {
			}
		});
		assertEquals(TiltConfig.TiltMode.RADIAL, fragment.tiltView.controller.config.mode);
		assertMarked(fragment, 1);

		fragment.getView().findViewById(R.id.tilt_button_linear).performClick();
		assertEquals(TiltConfig.TiltMode.LINEAR, fragment.tiltView.controller.config.mode);
		assertMarked(fragment, 2);
		fragment.getView().findViewById(R.id.tilt_button_none).performClick();
		assertEquals(TiltConfig.TiltMode.NONE, fragment.tiltView.controller.config.mode);
		assertMarked(fragment, 0);
		fragment.getView().findViewById(R.id.tilt_ok).performClick();
		// OK passes the fragment's current config to onApply.
		assertEquals(TiltConfig.TiltMode.NONE, applied[0].mode);

		// A given config decides the first mode and mark; the view works on a copy of it.
		TiltConfig given = new TiltConfig();
		given.mode = TiltConfig.TiltMode.LINEAR;
		fragment = start(given, null);
		assertMarked(fragment, 2);
		fragment.getView().findViewById(R.id.tilt_button_radial).performClick();
		assertMarked(fragment, 1);
		assertEquals(TiltConfig.TiltMode.LINEAR, given.mode);
		// With no listener, OK does nothing.
		fragment.getView().findViewById(R.id.tilt_ok).performClick();
	}

	@Test
	public void renderKeepsTheFocusSharpAndBlursOutside() {
		Bitmap photo = solid(Color.RED);
		Bitmap blurred = solid(Color.BLUE);
		TiltConfig config = new TiltConfig();
		// 0.25 of 200 puts the focus at x 50; the default centre gives y 50 on the 100-pixel
		// height.
		config.centerX = 0.25f;

		// Focus at (50, 50), radius a quarter of the shorter side: 25 pixels.
		Bitmap radial = TiltView.render(photo, blurred, config);
		assertEquals(200, radial.getWidth());
		assertEquals(Color.RED, radial.getPixel(50, 50));
		// (100, 50) is 50 pixels from the focus and (50, 10) is 40, both past the 25-pixel radius.
		assertEquals(Color.BLUE, radial.getPixel(100, 50));
		assertEquals(Color.BLUE, radial.getPixel(50, 10));

		config.mode = TiltConfig.TiltMode.LINEAR;
		Bitmap linear = TiltView.render(photo, blurred, config);
		// The band runs across the width: (190, 40) is 10 pixels from y 50 and stays sharp, while
		// y 10 and y 90 are 40 away.
		assertEquals(Color.RED, linear.getPixel(190, 40));
		assertEquals(Color.BLUE, linear.getPixel(50, 10));
		assertEquals(Color.BLUE, linear.getPixel(50, 90));

		config.mode = TiltConfig.TiltMode.NONE;
		Bitmap none = TiltView.render(photo, blurred, config);
		// NONE returns a new bitmap equal to the photo, not the photo itself; a null config gives
		// the same picture.
		assertNotSame(photo, none);
		assertTrue(none.sameAs(photo));
		assertTrue(TiltView.render(photo, blurred, null).sameAs(photo));
	}
}
