/*
 * Adds gallery fragments to a container in the home screen and looks them up again, all through
 * the activity's support fragment manager. The only link between an add method and its find method
 * is a fixed tag string. My collages is removed by the dismiss callback wired up here. The album
 * picker and the full-screen view remove themselves through their own close() methods.
 */
package com.bramerel.collage.musically.grid.collage;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.google.android.gms.ads.InterstitialAd;
import com.bramerel.collage.musically.grid.gallery.CollageFragment;
import com.bramerel.collage.musically.grid.gallery.CollageScreen;
import com.bramerel.collage.musically.grid.gallery.CollectionFragment;
import com.bramerel.collage.musically.grid.gallery.GalleryItem;

import java.util.ArrayList;

/**
 * Adds the album picker, My collages and the full-screen view to the home screen and finds them
 * again by tag. Every transaction is committed at once, so the fragment can be found right after.
 * The ad and the flag are taken as the callers pass them.
 */
public class CollageHelper {

    /**
     * Lookups match these exact strings. If a second fragment is added under the same tag,
     * findFragmentByTag returns only one of the two.
     */
    private static final String TAG_COLLECTION = "CollectionFragment";
    private static final String TAG_COLLAGE = "CollageFragment";
    private static final String TAG_SCREEN = "CollageScreen";

    /**
     * The cast is unchecked, so every method here needs a FragmentActivity. Any other Activity
     * throws ClassCastException.
     */
    private static FragmentManager getManager(Activity activity) {
        return ((FragmentActivity) activity).getSupportFragmentManager();
    }

    /**
     * Adds My collages to the container; its dismiss callback removes it again.
     */
    public static void addCollectionFragment(Activity activity, int containerId,
            InterstitialAd interstitialAd, boolean flag) {
        // These are final so the anonymous callback below can reach them long after this method
        // has returned.
        final FragmentManager manager = getManager(activity);
        final CollectionFragment fragment = new CollectionFragment();
        fragment.setCallback(new CollectionFragment.DismissCallback() {
            @Override
            public void onDismiss() {
                // The removal goes through the same manager that added the fragment, and it
                // completes before onDismiss returns.
                manager.beginTransaction().remove(fragment).commitNow();
            }
        });
        // The fragment is added, not swapped in, so views already in the container stay beneath
        // it.
        manager.beginTransaction().add(containerId, fragment, TAG_COLLECTION).commitNow();
    }

    public static CollectionFragment findCollectionFragment(Activity activity) {
        return (CollectionFragment) getManager(activity).findFragmentByTag(TAG_COLLECTION);
    }

    /**
     * Adds a new album picker to the container and returns it, already created, for its setters.
     */
    public static CollageFragment addCollageFragment(Activity activity, int containerId,
            InterstitialAd interstitialAd, boolean flag) {
        CollageFragment fragment = new CollageFragment();
        // commitNow throws IllegalStateException if the activity has already saved its state.
        getManager(activity).beginTransaction().add(containerId, fragment, TAG_COLLAGE).commitNow();
        return fragment;
    }

    public static CollageFragment findCollageFragment(Activity activity) {
        return (CollageFragment) getManager(activity).findFragmentByTag(TAG_COLLAGE);
    }

    /**
     * Shows the image of items.get(position), a GalleryItem, full screen in the container.
     */
    public static void launchFullscreen(Activity activity, int containerId, ArrayList items,
            int position) {
        CollageScreen screen = new CollageScreen();
        Bundle arguments = new Bundle();
        // position must index items, and that element must be a GalleryItem. Otherwise get or the
        // cast throws. Only the path travels in the Bundle, so CollageScreen decodes the image
        // itself.
        arguments.putString(CollageScreen.ARG_PATH, ((GalleryItem) items.get(position)).getPath());
        screen.setArguments(arguments);
        getManager(activity).beginTransaction().add(containerId, screen, TAG_SCREEN).commitNow();
    }

    /**
     * Returns null when no full-screen view has been added under the tag.
     */
    public static CollageScreen getCurrentScreen(Activity activity) {
        return (CollageScreen) getManager(activity).findFragmentByTag(TAG_SCREEN);
    }
}
