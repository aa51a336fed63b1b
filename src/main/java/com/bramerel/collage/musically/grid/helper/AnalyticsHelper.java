/*
 * Writes one info line to logcat per click, holding the button's name and the simple class name of
 * the calling activity.
 */
package com.bramerel.collage.musically.grid.helper;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.ads.InterstitialAd;

/**
 * Records the home screen's button clicks.
 */
public class AnalyticsHelper {

    private static final String TAG = "AnalyticsHelper";

    public static void logClick(InterstitialAd interstitialAd, Activity activity, String name) {
        Log.i(TAG, "click " + name + " in " + activity.getClass().getSimpleName());
    }
}
