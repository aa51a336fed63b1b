/*
 * Draws a tilt-shift preview by painting the blurred bitmap over the whole view and then the sharp
 * photo clipped to a circle or a horizontal band. The view and the static render method both go
 * through drawTilt, and the focus is stored as fractions, so the full-size result matches the
 * preview at any size. The inner controller owns the config; setMode and drags change it and call
 * invalidate, which leads to onDraw. Both bitmaps are stretched over the same rectangle, so any
 * size difference between them is hidden.
 */
package com.bramerel.collage.musically.grid.tilt;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows the photo with the blurred copy outside the focus, fitted into the given size. A drag
 * moves the focus.
 */
public class TiltView extends View {

	Bitmap photo;
	Bitmap blurred;
	int maxWidth;
	int maxHeight;
	float lastX;
	float lastY;
	public TiltController controller;

	/**
	 * Holds the current config; a null config starts as the default (radial, centred).
	 */
	public TiltView(Context context, Bitmap photo, Bitmap blurred, int width, int height,
			TiltConfig config) {
		super(context);
		this.photo = photo;
		this.blurred = blurred;
		this.maxWidth = width;
		this.maxHeight = height;
		controller = new TiltController();
		// Copying the config here means drags and mode changes stay local until a caller reads
		// controller.config.
		controller.config = config == null ? new TiltConfig() : new TiltConfig(config);
	}

	/**
	 * The class is non-static, so invalidate here is the enclosing view's and a mode change
	 * redraws the preview at once.
	 */
	public class TiltController {
		public TiltConfig config;

		public void setMode(TiltConfig.TiltMode mode) {
			config.mode = mode;
			invalidate();
		}
	}

	/**
	 * Fits the photo into the given size, and into the room the parent offers: a 400x200 photo in
	 * 300x500 measures 300x150.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float width = maxWidth;
		float height = maxHeight;
		// An UNSPECIFIED parent sets no limit, so only the constructor's size applies on that
		// axis.
		if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
			width = Math.min(width, MeasureSpec.getSize(widthMeasureSpec));
		}
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED) {
			height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
		}
		// The smaller of the two ratios wins, keeping the aspect ratio; it can exceed 1, so a
		// 100x50 photo in 300x500 is enlarged to 300x150.
		float scale = Math.min(width / photo.getWidth(), height / photo.getHeight());
		setMeasuredDimension(Math.round(photo.getWidth() * scale),
				Math.round(photo.getHeight() * scale));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		drawTilt(canvas, photo, blurred, controller.config, getWidth(), getHeight());
	}

	/**
	 * Moves the focus by the drag's distance, as a fraction of the view's size.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_MOVE) {
			// centerX and centerY are not clamped, so a long drag can carry the centre outside the
			// photo, and drawTilt places the shape there all the same.
			controller.config.centerX += (event.getX() - lastX) / getWidth();
			controller.config.centerY += (event.getY() - lastY) / getHeight();
			invalidate();
		}
		// The position is stored on every event, including ACTION_DOWN, so the first move measures
		// from the press point and not from the end of an earlier drag.
		lastX = event.getX();
		lastY = event.getY();
		return true;
	}

	/**
	 * A new photo-sized bitmap drawn as the view draws it: sharp inside the focus, blurred outside.
	 * A null config or NONE gives an unchanged copy.
	 */
	public static Bitmap render(Bitmap photo, Bitmap blurred, TiltConfig config) {
		if (config == null || config.mode == TiltConfig.TiltMode.NONE) {
			// The copy is mutable because the last argument is true, so callers get a bitmap they
			// can draw on, just as with the path below.
			return photo.copy(photo.getConfig(), true);
		}
		Bitmap result = Bitmap.createBitmap(photo.getWidth(), photo.getHeight(),
				Bitmap.Config.ARGB_8888);
		// Passing the photo's own size makes the fractions land in full-resolution pixels: on a
		// 1000x800 photo a size of 0.25 gives a 200 px radius.
		drawTilt(new Canvas(result), photo, blurred, config, photo.getWidth(), photo.getHeight());
		return result;
	}

	/**
	 * Draws both bitmaps scaled to width x height: the blurred one first, then the photo clipped
	 * to the focus (a circle for RADIAL, a horizontal band for LINEAR, the whole photo for NONE).
	 */
	static void drawTilt(Canvas canvas, Bitmap photo, Bitmap blurred, TiltConfig config,
			int width, int height) {
		// Bitmap filtering smooths the stretching, because the null source rectangle scales the
		// whole bitmap into dst.
		Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
		Rect dst = new Rect(0, 0, width, height);
		if (config.mode == TiltConfig.TiltMode.NONE) {
			canvas.drawBitmap(photo, null, dst, paint);
			return;
		}
		canvas.drawBitmap(blurred, null, dst, paint);

		float cx = config.centerX * width;
		float cy = config.centerY * height;
		// The radius comes from the shorter side, so the circle stays round and a band keeps the
		// same height whatever the aspect ratio.
		float r = config.size * Math.min(width, height);
		Path focus = new Path();
		if (config.mode == TiltConfig.TiltMode.RADIAL) {
			focus.addCircle(cx, cy, r, Path.Direction.CW);
		} else {
			// The band spans the full width: with a height of 400, centerY 0.5 and size 0.25, r is
			// 100 and the sharp strip runs from y 100 to 300.
			focus.addRect(0, cy - r, width, cy + r, Path.Direction.CW);
		}
		// save and restore bracket the clip so it does not stay on the view's canvas for anything
		// drawn after this view.
		canvas.save();
		canvas.clipPath(focus);
		canvas.drawBitmap(photo, null, dst, paint);
		canvas.restore();
	}
}
