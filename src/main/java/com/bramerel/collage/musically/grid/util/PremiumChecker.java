/*
 * Reads one boolean from a private shared-preferences file; a missing file or key counts as false,
 * and nothing in this class ever writes it.
 */
package com.bramerel.collage.musically.grid.util;

import android.content.Context;

/**
 * Reads the stored purchase state. The app has no billing, so nothing in it stores the state.
 */
public class PremiumChecker {

    private static final String PREFERENCES = "premium";
    private static final String KEY_PREMIUM = "is_premium";

    /**
     * False unless the state was stored as true.
     */
    public static boolean isPremium(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
                .getBoolean(KEY_PREMIUM, false);
    }
}
