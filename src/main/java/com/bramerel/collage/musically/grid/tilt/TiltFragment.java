/*
 * Shows a TiltView over a supplied bitmap and overlay and lets the user pick none, radial or
 * linear tilt mode. setBitmaps, setTiltConfig and setListener only store fields; onCreateView
 * reads the bitmaps and config when it builds the view, so they must be set before the view is
 * created. Mode buttons change the view's controller mode and highlight the chosen button. OK
 * passes the controller's config to the listener, and cancel calls onCancel.
 */
package com.bramerel.collage.musically.grid.tilt;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import animefacechanger.avatar.face.swap.R;

public class TiltFragment extends Fragment {

	TiltCallback listener;
	public Bitmap bitmap;
	public Bitmap overlayBitmap;
	TiltConfig tiltConfig;
	TiltView tiltView;
	/**
	 * Filled in onCreateView in the order none, radial, linear; highlightMode indexes this array
	 * with mode.getIndex().
	 */
	Button[] modeButtons = new Button[3];

	View.OnClickListener clickListener = new ButtonClickListener();

	class ButtonClickListener implements
			View.OnClickListener {

		@Override
		public void onClick(View view) {
			// OK and cancel do nothing when no listener is set.
			int id = view.getId();
			if (id == R.id.tilt_button_none) {
				tiltView.controller.setMode(TiltConfig.TiltMode.NONE);
				highlightMode(TiltConfig.TiltMode.NONE);
			} else if (id == R.id.tilt_button_radial) {
				tiltView.controller.setMode(TiltConfig.TiltMode.RADIAL);
				highlightMode(TiltConfig.TiltMode.RADIAL);
			} else if (id == R.id.tilt_button_linear) {
				tiltView.controller.setMode(TiltConfig.TiltMode.LINEAR);
				highlightMode(TiltConfig.TiltMode.LINEAR);
			} else if (id == R.id.tilt_ok) {
				if (listener != null) {
					listener.onApply(tiltView.controller.config);
				}
			} else if (id == R.id.tilt_cancel) {
				if (listener != null) {
					listener.onCancel();
				}
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {

		ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.fragment_tilt_art,
				container, false);

		// The display size and the stored config are handed to the TiltView as they stand at this
		// moment.
		Display display = getActivity().getWindowManager().getDefaultDisplay();
		tiltView = new TiltView(getActivity(), bitmap,
				overlayBitmap, display.getWidth(), display.getHeight(),
				tiltConfig);

		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER;
		FrameLayout tiltViewContainer = layout.findViewById(R.id.tilt_view_container);
		tiltViewContainer.addView(tiltView, params);

		Button tiltNone = layout.findViewById(R.id.tilt_button_none);
		tiltNone.setOnClickListener(clickListener);
		Button tiltRadial = layout.findViewById(R.id.tilt_button_radial);
		tiltRadial.setOnClickListener(clickListener);
		Button tiltLinear = layout.findViewById(R.id.tilt_button_linear);
		tiltLinear.setOnClickListener(clickListener);

		modeButtons[0] = tiltNone;
		modeButtons[1] = tiltRadial;
		modeButtons[2] = tiltLinear;

		// Without a supplied config, the controller's own config decides which button is
		// highlighted, if it has one.
		if (tiltConfig != null) {
			highlightMode(tiltConfig.mode);
		} else if (tiltView != null && tiltView.controller != null
				&& tiltView.controller.config != null) {

			highlightMode(tiltView.controller.config.mode);
		}

		View okButton = layout
				.findViewById(R.id.tilt_ok);
		okButton.setOnClickListener(clickListener);
		View cancelButton = layout
				.findViewById(R.id.tilt_cancel);
		cancelButton.setOnClickListener(clickListener);

		return layout;
	}

	private void highlightMode(TiltConfig.TiltMode mode) {
		// Every button is first reset to the selector background, so only the chosen one keeps the
		// pressed colour.
		for (Button modeButton : modeButtons) {
			modeButton.setBackgroundResource(R.drawable.selector_btn_tilt_mode);
		}
		modeButtons[mode.getIndex()]
				.setBackgroundResource(R.color.lib_footer_button_color_pressed);
	}

	public interface TiltCallback {
		void onApply(TiltConfig config);

		void onCancel();
	}

	/**
	 * Lets the host report a cancel through the same listener path as the cancel button.
	 */
	public void notifyCancelled() {
		if (listener != null) {
			listener.onCancel();
		}
	}

	public void setBitmaps(Bitmap bitmap, Bitmap overlayBitmap) {
		this.bitmap = bitmap;
		this.overlayBitmap = overlayBitmap;
	}

	public void setTiltConfig(TiltConfig tiltConfig) {
		this.tiltConfig = tiltConfig;
	}

	public void setListener(TiltCallback listener) {
		this.listener = listener;
	}
}
