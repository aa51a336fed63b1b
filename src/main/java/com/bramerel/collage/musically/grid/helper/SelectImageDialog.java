/*
 * Not a real dialog. It toggles the visibility of two buttons found by id inside the view passed
 * in and holds no state of its own, so every call must pass a container that holds both buttons.
 */
package com.bramerel.collage.musically.grid.helper;

import android.app.Activity;
import android.view.View;

import animefacechanger.avatar.face.swap.R;

/**
 * The Gallery and Camera buttons inside the home screen's select area. They start hidden; a tap on
 * the area shows them.
 */
public class SelectImageDialog {

    public static final int MODE_SELECT = 1;
    public static final int MODE_CLOSE = 2;

    Activity activity;

    public SelectImageDialog(Activity activity) {
        this.activity = activity;
    }

    /**
     * Shows the buttons inside container; caller and id name the view that was tapped.
     */
    public void showAt(View container, View caller, int id) {
        setButtonsVisibility(container, View.VISIBLE);
    }

    public void hide(View container) {
        setButtonsVisibility(container, View.GONE);
    }

    /**
     * Hides the buttons; true when they were showing, so the back press is used up.
     */
    public boolean handleBack(View container) {
        // The gallery button's visibility stands for both buttons. If the container lacks it,
        // findViewById returns null and this line throws.
        boolean showing = container.findViewById(R.id.select_dialog_button_gallery).getVisibility() == View.VISIBLE;
        // Hiding buttons that are already hidden changes nothing, so hiding unconditionally is
        // harmless.
        hide(container);
        return showing;
    }

    private void setButtonsVisibility(View container, int visibility) {
        container.findViewById(R.id.select_dialog_button_gallery).setVisibility(visibility);
        container.findViewById(R.id.select_dialog_button_camera).setVisibility(visibility);
    }
}
