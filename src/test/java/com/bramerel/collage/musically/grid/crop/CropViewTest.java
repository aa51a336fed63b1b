/*
 * Checks the crop view's geometry directly through its package-visible corners, handles and mode:
 * ratio modes, clamping and minimum size on drags, the mapping from shown to source positions, and
 * an image that cannot be read. Every expected value comes from the fixed layout in the class
 * comment below.
 */
package com.bramerel.collage.musically.grid.crop;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A 400x300 bitmap in a 320x470 view: margin 20, offset 10, scale 0.75, shown at 300x225 from
 * (10, 10) to (310, 235); the minimum crop side is 320 / 6.
 */
@RunWith(RobolectricTestRunner.class)
public class CropViewTest {

    private CropView view;

    @Before
    public void setUp() {
        // The path is null because a bitmap is given; the last argument is the sample size, which
        // doubles the reported positions, so the 400 px width reads as 800.
        view = new CropView(RuntimeEnvironment.getApplication(), null, 320, 470,
                Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888), 2);
    }

    private void assertRect(float left, float top, float right, float bottom) {
        assertEquals(left, view.topLeftCorner.x, 0.01f);
        assertEquals(top, view.topLeftCorner.y, 0.01f);
        assertEquals(right, view.bottomRightCorner.x, 0.01f);
        assertEquals(bottom, view.bottomRightCorner.y, 0.01f);
        assertEquals(left, view.bottomLeftCorner.x, 0.01f);
        assertEquals(bottom, view.bottomLeftCorner.y, 0.01f);
        assertEquals(right, view.topRightCorner.x, 0.01f);
        assertEquals(top, view.topRightCorner.y, 0.01f);
    }

    @Test
    public void ratioModesGiveTheLargestCentredRectOfTheirRatio() {
        float[] ratios = {1, 2, 0.5f, 3 / 2f, 2 / 3f, 4 / 3f, 3 / 4f, 4 / 5f, 5 / 7f, 16 / 9f};
        for (int mode = 1; mode <= 10; mode++) {
            view.setMode(mode);
            float r = ratios[mode - 1];
            // Ratios wider than the shown 300x225 area span its full width, and narrower ones span
            // its full height; 4/3 itself goes to the else branch and fills the whole area.
            if (r > 300 / 225f) {
                float height = 300 / r;
                // The centring offset uses the rounded size, but the bottom edge adds the exact
                // size. For ratio 2 the height is 150, so the top is 10 + 37.5 = 47.5 and the
                // bottom is 197.5; for 16/9 the height is 168.75 rounded to 169, giving a top of
                // 38 and a bottom of 206.75.
                assertRect(10, 10 + (225 - Math.round(height)) / 2f, 310, 10 + (225 - Math.round(height)) / 2f + height);
            } else {
                float width = 225 * r;
                assertRect(10 + (300 - Math.round(width)) / 2f, 10, 10 + (300 - Math.round(width)) / 2f + width, 235);
            }
        }
        // A corner drag in a ratio mode keeps the ratio; free mode then keeps the rect.
        view.setMode(1);
        // In square mode the rect starts at 47.5..272.5 by 10..235; dragging to x 172.5 leaves a
        // width of 125, so the height also becomes 125 and the requested y of 300 is overridden.
        view.moveHandle(view.bottomRightCorner, 172.5f, 300);
        assertRect(47.5f, 10, 172.5f, 135);
        view.setMode(0);
        assertRect(47.5f, 10, 172.5f, 135);
        // Out-of-range modes keep the current one.
        view.setMode(11);
        // The mode reads 0 because free mode was set just before and 11 is ignored.
        assertEquals(0, view.mode);
    }

    @Test
    public void dragsStayWithinTheImageAndAboveTheMinimumSize() {
        // Too small a crop: the move is dropped whole.
        view.moveHandle(view.bottomRightCorner, 40, 200);
        // A width of 40 - 10 = 30 is under the minimum of 320 / 6, about 53.3, so every corner
        // stays at the full image.
        assertRect(10, 10, 310, 235);
        // A side handle moves one edge only.
        view.moveHandle(view.rightMidpoint, 200, 50);
        assertRect(10, 10, 200, 235);
        // This leaves the rect at 10..200 by 10..150, which is 190x140, before it is moved.
        view.moveHandle(view.bottomRightCorner, 200, 150);
        // Moving the rect stops at the image's edges and keeps its size.
        view.moveCropRect(1000, 1000);
        // Pushed far right and down, the 190x140 rect ends flush with the image: 310 - 190 = 120
        // and 235 - 140 = 95.
        assertRect(120, 95, 310, 235);
        // Corners are clamped to the image.
        view.moveHandle(view.topLeftCorner, -50, -50);
        // The drag to (-50, -50) lands the top-left corner on (10, 10); with the bottom-right
        // corner still at (310, 235), the crop is the whole image again.
        assertRect(10, 10, 310, 235);
    }

    @Test
    public void positionsAreInSourcePixelsTimesTheSampleSize() {
        assertEquals(0, view.getLeftPos());
        assertEquals(0, view.getTopPos());
        assertEquals(800, view.getRightPos());
        assertEquals(600, view.getBottomPos());
        view.moveHandle(view.topLeftCorner, 85, 70);
        // The shown point (85, 70) is (75, 60) from the image origin; divided by the scale of 0.75
        // that is (100, 80) source pixels, and times the sample size of 2 it is (200, 160).
        assertEquals(200, view.getLeftPos());
        assertEquals(160, view.getTopPos());
        // A shown width rounded up still maps back inside the image.
        CropView tall = new CropView(RuntimeEnvironment.getApplication(), null, 320, 470,
                Bitmap.createBitmap(200, 450, Bitmap.Config.ARGB_8888), 1);
        // With a sample size of 1, the right position equals the bitmap's width exactly and does
        // not exceed it.
        assertEquals(200, tall.getRightPos());
    }

    @Test
    public void anUnreadableImageGivesAnEmptyCropThatStillDrawsAndTouches() {
        // With an unreadable path and no bitmap, the test only needs draw, touch and a ratio mode
        // to run without throwing, and the positions to read 0.
        CropView empty = new CropView(RuntimeEnvironment.getApplication(), "/no/such.jpg", 320, 470, null, 1);
        empty.setMode(1);
        empty.draw(new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));
        empty.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertEquals(0, empty.getRightPos());
        assertEquals(0, empty.getBottomPos());
    }
}
