/*
 * Stand-in for the ad service's request: it carries nothing, since the stand-in views and
 * interstitials show no ads.
 */
package com.google.android.gms.ads;

public class AdRequest {

    AdRequest() {
    }

    public static class Builder {

        /**
         * An empty request; the public Builder also takes targeting options.
         */
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
