/*
 * Runs a crop editor screen. When it starts, it builds a CropView over the bitmap passed to
 * setSourceBitmap, centers it in the layout's container, and routes eleven aspect buttons plus the
 * OK, apply and cancel buttons through one click listener. An aspect button with index i puts the
 * CropView in mode i and highlights that button. OK and apply send the crop edges to
 * CropListener.onCrop, and cancel calls onCancel. Set the bitmap before onStart runs, and set the
 * listener before any button is tapped.
 */
package com.bramerel.collage.musically.grid.crop;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import animefacechanger.avatar.face.swap.R;

public class CropFragment extends Fragment {

    /**
     * Read only in onStart. The positions the crop view reports are measured in this bitmap's
     * pixels.
     */
    Bitmap sourceBitmap;

    Activity activity;
    Context context;
    String imagePath;
    String tempPath;

    CropView cropView;
    /**
     * One shared instance forwards every button tap to myClickHandler.
     */
    View.OnClickListener clickListener = new ClickListener();
    Button[] modeButtons;

    /**
     * Neither cancelCrop nor the notify methods check this for null, so it must be set through
     * setListener first.
     */
    CropListener listener;
    /**
     * Becomes true once onStart() has built the crop view. The notify methods do nothing before that.
     */
    boolean cropReady = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Retaining the instance keeps sourceBitmap, listener and cropView across activity
        // recreation. The view returned here is still inflated anew each time.
        setRetainInstance(true);
        return inflater.inflate(R.layout.fragment_crop_editor, container, false);
    }

    /**
     * Calls the listener directly, without the cropReady check that notifyCancel makes.
     */
    public void cancelCrop() {
        listener.onCancel();
    }

    @Override
    public void onAttach(Activity hostActivity) {
        super.onAttach(hostActivity);
        // This context is what onStart passes to the CropView constructor.
        context = getActivity();
        activity = getActivity();
    }

    /**
     * Takes effect only if set before onStart() builds the CropView, which uses this bitmap with sample
     * size 1.
     */
    public void setSourceBitmap(Bitmap mBitmap) {
        sourceBitmap = mBitmap;
    }

    public void setListener(CropListener mListener) {
        listener = mListener;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Coming back to the screen keeps the crop view already in this view, with its rect and mode.
        if (cropView != null && cropView.getParent() == getView().findViewById(R.id.crop_view_container)) {
            return;
        }

        // No source path; the crop view uses the given bitmap
        imagePath = null;
        tempPath = null;

        cropReady = true;

        // The screen's full width and height set the view's margins and fit scale. Sample size 1
        // makes the reported positions plain pixels of sourceBitmap.
        cropView = new CropView(context, imagePath, getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels, sourceBitmap, 1);

        RelativeLayout layout = getView().findViewById(R.id.crop_view_container);

        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        p.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        p.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        layout.addView(cropView, p);

        // The array index equals the crop mode: modeButtons[i] selects mode i in myClickHandler
        // and in highlightMode. Its 11 entries match the 0 to 10 range that CropView.setMode
        // accepts.
        modeButtons = new Button[11];
        modeButtons[0] = getView().findViewById(R.id.button1);
        modeButtons[1] = getView().findViewById(R.id.button2);
        modeButtons[2] = getView().findViewById(R.id.button3);
        modeButtons[3] = getView().findViewById(R.id.button4);
        modeButtons[4] = getView().findViewById(R.id.button5);
        modeButtons[5] = getView().findViewById(R.id.button6);
        modeButtons[6] = getView().findViewById(R.id.button7);
        modeButtons[7] = getView().findViewById(R.id.button8);
        modeButtons[8] = getView().findViewById(R.id.button9);
        modeButtons[9] = getView().findViewById(R.id.button10);
        modeButtons[10] = getView().findViewById(R.id.button11);
        for (Button b: modeButtons) {
            b.setOnClickListener(clickListener);
        }
        getView().findViewById(R.id.button_ok).setOnClickListener(clickListener);
        getView().findViewById(R.id.button_apply_action).setOnClickListener(clickListener);

        getView().findViewById(R.id.button_cancel_action).setOnClickListener(clickListener);

        // Starts in freestyle mode 0 with the first button marked. The crop rect keeps the whole
        // image bounds that the constructor set.
        highlightMode(0);
        cropView.setMode(0);
    }

    /**
     * Resets every button to the unselected style, then marks newMode. newMode must be from 0 to
     * 10, or the array access throws.
     */
    void highlightMode(int newMode) {
        for (int i = 0; i < modeButtons.length; i++) {
            modeButtons[i].setBackgroundResource(R.drawable.crop_border);
            modeButtons[i].setTextColor(ContextCompat.getColor(getActivity(), R.color.black_50));
        }
        modeButtons[newMode].setBackgroundResource(R.drawable.crop_border_selected);
        modeButtons[newMode].setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    /**
     * Ids that no case lists leave the switch with no effect. Mode buttons change the view's mode
     * first, then the highlight.
     */
    public void myClickHandler(View v) {
        switch (v.getId()) {
            case R.id.button_cancel_action:
                notifyCancel();
                break;
            case R.id.button_apply_action:
            case R.id.button_ok:
                notifyCrop();
                break;
            case R.id.button1:
                cropView.setMode(0);
                highlightMode(0);
                break;
            case R.id.button2:
                cropView.setMode(1);
                highlightMode(1);
                break;
            case R.id.button3:
                cropView.setMode(2);
                highlightMode(2);
                break;
            case R.id.button4:
                cropView.setMode(3);
                highlightMode(3);
                break;
            case R.id.button5:
                cropView.setMode(4);
                highlightMode(4);
                break;
            case R.id.button6:
                cropView.setMode(5);
                highlightMode(5);
                break;
            case R.id.button7:
                cropView.setMode(6);
                highlightMode(6);
                break;
            case R.id.button8:
                cropView.setMode(7);
                highlightMode(7);
                break;
            case R.id.button9:
                cropView.setMode(8);
                highlightMode(8);
                break;
            case R.id.button10:
                cropView.setMode(9);
                highlightMode(9);
                break;
            case R.id.button11:
                cropView.setMode(10);
                highlightMode(10);
                break;
        }
    }

    /**
     * Ignores the tap until onStart has set cropReady.
     */
    private void notifyCancel() {
        if (cropReady)
            listener.onCancel();
    }

    private void notifyCrop() {
        // Edges come in source-bitmap pixels in left, top, right, bottom order, each clamped to the image.
        if (cropReady)
            listener.onCrop(cropView.getLeftPos(), cropView.getTopPos(), cropView.getRightPos(), cropView.getBottomPos());
    }

    /**
     * Callback for the host. onCrop's four values come from CropView's get*Pos methods.
     */
    public interface CropListener {
        void onCancel();
        void onCrop(int left, int top, int right, int bottom);
    }

    /**
     * Forwards every click to myClickHandler so that one switch handles all buttons.
     */
    class ClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            myClickHandler(v);
        }
    }
}
