/*
 * Stand-in for the ad service's full-screen ad: it keeps its unit id and loads and shows nothing.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    private String adUnitId;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /**
     * Does nothing; the public class fetches a full-screen ad.
     */
    public void loadAd(AdRequest request) {
    }
}
