/*
 * Added by CollageHelper.launchFullscreen with a path argument. onCreateView decodes that path
 * through BitmapUtils.loadBitmap and shows it centred on black. isOpen and close let the host ask
 * whether the fragment is attached and remove it.
 */
package com.bramerel.collage.musically.grid.gallery;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bramerel.collage.musically.grid.crop.BitmapUtils;
import com.bramerel.collage.musically.grid.utils.StoragePathHelper;

/**
 * Shows one saved image over the whole container until close() removes it.
 */
public class CollageScreen extends Fragment {

    /**
     * Argument holding the path of the image to show.
     */
    public static final String ARG_PATH = "path";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        ImageView imageView = new ImageView(getActivity());
        imageView.setBackgroundColor(Color.BLACK);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Taps on the image must not reach the list below it.
        imageView.setClickable(true);
        // The arguments must be set before the fragment is added, as launchFullscreen does. A path
        // that cannot be decoded yields null, which leaves a black view. The two one-element
        // arrays receive the sample size and orientation, and are then discarded.
        imageView.setImageBitmap(BitmapUtils.loadBitmap(getArguments().getString(ARG_PATH),
                StoragePathHelper.getStoragePath(getActivity()), new int[1], new int[1]));
        return imageView;
    }

    public boolean isOpen() {
        return isAdded();
    }

    public void close() {
        getFragmentManager().beginTransaction().remove(this).commitNow();
    }
}
