/*
 * Two independent static helpers for the editor: one caps a pixel size by the display's longer
 * side, the other sets a window flag. They share no state.
 */
package com.bramerel.collage.musically.grid.collage;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * Screen-size helpers for the editor.
 */
public class ScreenUtils {

    /**
     * The screen's larger side divided by divisor, at most max. A 1080x1920 screen with divisor 1 and
     * max 1500 gives 1500.
     */
    public static int computeMaxSize(Context context, int divisor, float max) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // This is integer division, so a 1920 side with divisor 7 gives 274. A divisor of 0 throws
        // ArithmeticException.
        int size = Math.max(metrics.widthPixels, metrics.heightPixels) / divisor;
        // The min is taken as a float and then truncated, so a max of 1499.9 yields 1499.
        return (int) Math.min(size, max);
    }

    /**
     * Keeps the screen on while the editor, which works at the screen's full size, opens.
     */
    public static void setupWindow(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
}
