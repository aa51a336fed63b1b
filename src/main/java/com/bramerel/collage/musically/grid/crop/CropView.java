/*
 * Draws a bitmap scaled to fit the screen, less margins and room for buttons and a toolbar, under
 * a draggable crop rectangle. It converts that rectangle back to source-bitmap pixels. The
 * rectangle is held as four corner PointF objects plus four edge midpoints and handle rects.
 * moveHandle, moveCropRect and applyAspect edit the corners and then call updateHandles, which
 * derives the midpoints and handles again from them. onTouchEvent chooses a corner, a midpoint
 * (freestyle mode only) or the rect's inside on ACTION_DOWN and moves it on later events. setMode
 * picks one of eleven aspect ratios and, for any mode but 0, resets the rect to the largest
 * centered rect of that ratio.
 */
package com.bramerel.collage.musically.grid.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import animefacechanger.avatar.face.swap.R;

import com.bramerel.collage.musically.grid.utils.StoragePathHelper;

public class CropView extends View {
    final float zoomLimit = 2.0f;
    /**
     * Multiplies every get*Pos result. It is 1 when a bitmap is passed in and comes from
     * BitmapUtils when one is loaded from a path.
     */
    public int sampleSize = 1;
    /**
     * left and top equal imageOffset. Together with rightBound and bottomBound they are the
     * displayed image bounds that clamp every drag and move.
     */
    int left;
    int rightBound;
    int bottomBound;
    int top;
    // Bitmaps
    Bitmap bitmap;
    int bitmapWidth;
    int bitmapHeight;
    Matrix matrix;
    // Paint
    Paint maskPaint;     // Crop mask
    Paint bitmapPaint;   // Paint source image
    Paint gridPaint;     // Paint grid lines
    Paint borderPaint;
    Paint handlePaint;
    float displayScale = 1; // scale from source bitmap to currently displaying bitmap
    /**
     * The starting values here are replaced in the constructor by values derived from the screen
     * size.
     */
    int margin = 50;
    int imageOffset = margin / 2;
    // Corners of the crop rect
    PointF topLeftCorner;
    PointF bottomLeftCorner;
    PointF topRightCorner;
    PointF bottomRightCorner;
    // Corners of the initial crop rect
    PointF initialTopLeft;
    boolean moved = false;
    // Active point
    PointF activePoint;
    boolean dragging;
    /**
     * 0 is freestyle: midpoints can be dragged and corners move on their own. Modes 1 to 10 lock
     * aspectRatio.
     */
    int mode = 0;
    /**
     * Width divided by height of the crop rect. The aspect math derives y from x through it.
     */
    float aspectRatio = 1;
    float scaledWidth;
    float scaledHeight;
    // The midpoints of the crop rect
    PointF leftMidpoint;
    PointF topMidpoint;
    PointF rightMidpoint;
    PointF bottomMidpoint;
    // Handles for changing aspect ratio
    RectF topHandle;
    RectF bottomHandle;
    RectF leftHandle;
    RectF rightHandle;
    // Last touch position while dragging
    float lastX;
    float lastY;
    // Sizing variables (in pixels)
    float touchRadius = 25;
    float minCropSize = 70;
    float handleHalfWidth = 15;
    float handleHalfHeight = 10;
    float handleRadius = 6;
    int orientation = 0;

    public CropView(final Context context, String path, int width, int height, Bitmap mBitmap, int sample) {
        super(context);

        left = imageOffset;
        top = left;

        // Paint source image
        bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        // Paint grid lines
        gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        gridPaint.setStrokeWidth(3);
        gridPaint.setColor(Color.WHITE);

        borderPaint = new Paint(gridPaint);
        borderPaint.setStrokeWidth(4);

        // Paint the handle rects
        handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        handlePaint.setColor(Color.WHITE);

        // Paint that will mask the crop
        maskPaint  = new Paint(Paint.ANTI_ALIAS_FLAG);

        // Punches the crop area out of the dark overlay
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

        // Set sizing variables relative to the screen size
        float smallerDim = Math.min(width, height);
        // Rounded down to even so that imageOffset is exactly half the margin. For a 1080x1920
        // screen the margin is 72 and the offset 36. For 1095 wide, 73 becomes 72.
        margin = (int) (smallerDim / 15.0f);
        if (margin % 2 == 1) {
            margin--;
        }
        imageOffset = margin / 2;
        left = imageOffset;
        top = left;

        touchRadius = imageOffset;
        // On a 1080-wide screen these come to minCropSize 180, handleHalfHeight 27,
        // handleHalfWidth 36 and handleRadius 21.6.
        minCropSize = smallerDim / 6; // Minimum crop in pixels
        handleHalfHeight = smallerDim / 40;
        handleHalfWidth = smallerDim / 30;
        handleRadius = smallerDim / 50;

        screenWidth = width;
        screenHeight = height;

        if (mBitmap == null) {

            // One-element arrays serve as out-parameters, so loadBitmap can return the sample size
            // and orientation along with the bitmap.
            int[] mSampleSize = new int[1];
            int[] mOrientation = new int[1];
            bitmap = BitmapUtils.loadBitmap(path, StoragePathHelper.getStoragePath(context), mSampleSize, mOrientation);
            sampleSize = mSampleSize[0];
            orientation = mOrientation[0];
        } else {
            bitmap = mBitmap;
            sampleSize = sample;
        }

        // Minus action bar and buttons in the activity
        float buttonBuffer = context.getResources().getDimension(R.dimen.crop_button_size) * 1.2f;
        float toolbarBuffer = context.getResources().getDimension(R.dimen.toolbar_height);

        if (bitmap != null) {
            bitmapWidth = bitmap.getWidth();
            bitmapHeight = bitmap.getHeight();

            // The image will be fit to screen and centered with margins,
            // determine the scale from original bitmap to view
            float scaleX = (width - margin) / (float) (bitmapWidth);
            float viewHeight = height - margin - buttonBuffer - toolbarBuffer;
            float scaleY = (viewHeight) / (float) (bitmapHeight);
            displayScale = Math.min(scaleX, scaleY);
        }

        // Without a bitmap the sizes stay 0, so the crop rect collapses to the image's top left
        // corner and every position reads 0.

        // Set up the starting bitmap
        matrix = new Matrix();
        // Scale first, then translate, so the scaled image's top left lands at (imageOffset,
        // imageOffset), the same point as left and top.
        matrix.postScale(displayScale, displayScale);
        matrix.postTranslate(imageOffset, imageOffset);

        // Need to change bitmap positioning variables to image size
        scaledWidth = Math.round(bitmapWidth * displayScale);
        scaledHeight = Math.round(bitmapHeight * displayScale);

        initialTopLeft = new PointF(left, top);

        // Initialize points
        topLeftCorner = new PointF(left, top);
        bottomLeftCorner = new PointF(left, top + scaledHeight);
        topRightCorner = new PointF(left + scaledWidth, top);
        bottomRightCorner = new PointF(left + scaledWidth, top + scaledHeight);

        rightBound = (int) (left + scaledWidth);
        bottomBound = (int) (top + scaledHeight);

        // Initial midpoints
        leftMidpoint = new PointF(left, top + scaledHeight / 2);
        rightMidpoint = new PointF(left + scaledWidth, top + scaledHeight / 2);
        topMidpoint = new PointF(left + scaledWidth / 2, top);
        bottomMidpoint = new PointF(left + scaledWidth / 2, top + scaledHeight);

        // Set up midpoint handles
        topHandle = new RectF(topMidpoint.x-handleHalfWidth, topMidpoint.y -handleHalfHeight, topMidpoint.x +handleHalfWidth, topMidpoint.y +handleHalfHeight);
        bottomHandle = new RectF(bottomMidpoint.x-handleHalfWidth, bottomMidpoint.y-handleHalfHeight, bottomMidpoint.x+handleHalfWidth, bottomMidpoint.y+handleHalfHeight);
        leftHandle = new RectF(leftMidpoint.x-handleHalfHeight, leftMidpoint.y-handleHalfWidth, leftMidpoint.x+handleHalfHeight, leftMidpoint.y+handleHalfWidth);
        rightHandle = new RectF(rightMidpoint.x-handleHalfHeight, rightMidpoint.y-handleHalfWidth, rightMidpoint.x+handleHalfHeight, rightMidpoint.y+handleHalfWidth);

    }

    /**
     * Builds the largest rect of aspectRatio inside the image and centers it on the spare axis.
     * Example with 1008x756 shown and ratio 1: 1.333 > 1, so the rect fits the height, is 756
     * wide, and starts at x = 36 + 252/2 = 162. With 16/9: 1.333 < 1.778, so it fits the width, is
     * 567 high, and spans y 130.5 to 697.5.
     */
    private void applyAspect() {
        topLeftCorner.x = imageOffset;
        topLeftCorner.y = imageOffset;
        bottomLeftCorner.x = imageOffset;
        topRightCorner.y = imageOffset;

        if (scaledWidth / scaledHeight > aspectRatio)
        {
            // Size rectangle to fit height, center align x
            topLeftCorner.x = left + (scaledWidth - Math.round(scaledHeight * aspectRatio)) / 2;
            bottomLeftCorner.x =  topLeftCorner.x;
            bottomLeftCorner.y = bottomBound;
            bottomRightCorner.y = bottomBound;
            topRightCorner.x = bottomRightCorner.x = topLeftCorner.x + scaledHeight * aspectRatio;
        } else {
            // Size rectangle to fit width, center align y
            topLeftCorner.y = top + (scaledHeight - Math.round(scaledWidth/aspectRatio)) / 2;
            topRightCorner.y = topLeftCorner.y;
            bottomRightCorner.y = topRightCorner.y + scaledWidth/aspectRatio;
            bottomLeftCorner.y = bottomRightCorner.y;
            topRightCorner.x =  bottomRightCorner.x = rightBound;
        }
        updateHandles();
    }

    /**
     * Checks the corners in the order top left, bottom left, top right, bottom right. When two
     * corners are in range, the first one listed wins.
     */
    PointF findCornerAt(float x, float y) {
        // Find a corner within touch range
        if ((x-topLeftCorner.x)*(x-topLeftCorner.x) + (y-topLeftCorner.y)*(y-topLeftCorner.y) < touchRadius*touchRadius*2)
            return topLeftCorner;
        if ((x-bottomLeftCorner.x)*(x-bottomLeftCorner.x) + (y-bottomLeftCorner.y)*(y-bottomLeftCorner.y) < touchRadius*touchRadius*2)
            return bottomLeftCorner;
        if ((x-topRightCorner.x)*(x-topRightCorner.x) + (y-topRightCorner.y)*(y-topRightCorner.y) < touchRadius*touchRadius*2)
            return topRightCorner;
        if ((x-bottomRightCorner.x)*(x-bottomRightCorner.x) + (y-bottomRightCorner.y)*(y-bottomRightCorner.y) < touchRadius*touchRadius*2)
            return bottomRightCorner;

        return null;
    }

    /**
     * Midpoints are rebuilt only from the top-left, bottom-left and top-right corners, so all four
     * corners must already form an axis-aligned rectangle.
     */
    void updateHandles() {
        // Set points to correct locations
        rightMidpoint.x = topRightCorner.x;
        leftMidpoint.x = topLeftCorner.x;
        topMidpoint.y = topLeftCorner.y;
        bottomMidpoint.y = bottomLeftCorner.y;
        rightMidpoint.y = leftMidpoint.y = topLeftCorner.y + (bottomLeftCorner.y - topLeftCorner.y) / 2;
        topMidpoint.x = bottomMidpoint.x = topLeftCorner.x + (topRightCorner.x - topLeftCorner.x) / 2;

        // Left and right handles are vertically oriented
        topHandle.set(topMidpoint.x - handleHalfWidth, topMidpoint.y - handleHalfHeight, topMidpoint.x + handleHalfWidth, topMidpoint.y + handleHalfHeight);
        bottomHandle.set(bottomMidpoint.x - handleHalfWidth, bottomMidpoint.y - handleHalfHeight, bottomMidpoint.x + handleHalfWidth, bottomMidpoint.y + handleHalfHeight);
        leftHandle.set(leftMidpoint.x - handleHalfHeight, leftMidpoint.y - handleHalfWidth, leftMidpoint.x + handleHalfHeight, leftMidpoint.y + handleHalfWidth);
        rightHandle.set(rightMidpoint.x - handleHalfHeight, rightMidpoint.y - handleHalfWidth, rightMidpoint.x + handleHalfHeight, rightMidpoint.y + handleHalfWidth);
    }

    /**
     * Clamps the touch to the image, then maps a midpoint to the corner it drags. An aspect mode
     * then recomputes y from x, and the move applies only if both sides stay at least minCropSize.
     * Otherwise the whole move is dropped. Example in mode 1: the top left goes from (162,36)
     * toward x 200, y becomes 74, and both checks pass against 738 and 612. A null or unknown
     * handle changes nothing but the handle rects.
     */
    void moveHandle(PointF handle, float x, float y) {
        // Bound x and y to the image area
        if (x < left) x = left;
        if (x > rightBound) x = rightBound;

        if (y < top) y = top;
        if (y > bottomBound) y = bottomBound;

        // A midpoint handle moves its corner along one axis only
        if (handle == leftMidpoint) {
            y = topLeftCorner.y;
            handle = topLeftCorner;
        } else if (handle == topMidpoint) {
            x = topLeftCorner.x;
            handle = topLeftCorner;
        } else if (handle == rightMidpoint) {
            y = bottomRightCorner.y;
            handle = bottomRightCorner;
        } else if (handle == bottomMidpoint) {
            x = bottomRightCorner.x;
            handle = bottomRightCorner;
        }

        // Now, perform the drag and fit to aspect ratio if necessary
        if (handle == topLeftCorner) {
            if (mode != 0) {
                // Shifting x by d shifts y by d/aspectRatio in the matching direction, which keeps
                // the opposite corner fixed and the ratio intact.
                y = topLeftCorner.y + (x-topLeftCorner.x)/aspectRatio;
                if (y < top) { // boundary top
                    y = top;
                    // When the edge would cross the top, the rect is pinned there and its width is
                    // set to height × aspectRatio, measured from the fixed right edge.
                    x = topRightCorner.x - (bottomLeftCorner.y - top) * aspectRatio;
                }
            }
            if (x <= topRightCorner.x - minCropSize && y <= bottomLeftCorner.y -minCropSize) {
                // Make sure the crop doesn't get too small
                leftMidpoint.x = bottomLeftCorner.x = topLeftCorner.x = x;
                topMidpoint.y = topRightCorner.y = topLeftCorner.y = y;
            }
        } else if (handle == bottomLeftCorner) {
            if (mode != 0) {
                // Moving left (smaller x) moves the bottom down, so the rect grows toward the
                // bottom left.
                y = bottomLeftCorner.y + (bottomLeftCorner.x-x)/aspectRatio;
                if (y > bottomBound) { // boundary bottom
                    y = bottomBound;
                    x = bottomRightCorner.x - aspectRatio * (bottomBound - topLeftCorner.y);
                }
            }
            if (x <= bottomRightCorner.x-minCropSize && y >= topLeftCorner.y+minCropSize) {
                leftMidpoint.x = topLeftCorner.x = bottomLeftCorner.x = x;
                bottomMidpoint.y = bottomRightCorner.y = bottomLeftCorner.y = y;
            }
        } else if (handle == topRightCorner) {
            if (mode != 0) {
                y = topRightCorner.y + (topRightCorner.x-x)/aspectRatio;
                if (y < top) { // boundary top
                    y = top;
                    x = topLeftCorner.x + (bottomRightCorner.y - top) * aspectRatio;
                }
            }
            if (x >= topLeftCorner.x+minCropSize && y <= bottomRightCorner.y-minCropSize) {
                rightMidpoint.x = bottomRightCorner.x = topRightCorner.x = x;
                topMidpoint.y = topLeftCorner.y = topRightCorner.y = y;
            }
        }  else if (handle == bottomRightCorner) {
            if (mode != 0) {
                y = bottomRightCorner.y + (x-bottomRightCorner.x)/aspectRatio;
                if (y > bottomBound) { // boundary bottom
                    y = bottomBound;
                    x = bottomLeftCorner.x + aspectRatio * (bottomBound - topRightCorner.y);
                }
            }
            if (x >= bottomLeftCorner.x+minCropSize && y >= topRightCorner.y+minCropSize) {
                rightMidpoint.x = topRightCorner.x = bottomRightCorner.x = x;
                bottomMidpoint.y = bottomLeftCorner.y = bottomRightCorner.y = y;
            }
        }

        updateHandles();
    }

    PointF findMidpointAt(float x, float y) {
        if ((x-leftMidpoint.x)*(x-leftMidpoint.x) + (y-leftMidpoint.y)*(y-leftMidpoint.y) < touchRadius*touchRadius*2)
            return leftMidpoint;
        if ((x-topMidpoint.x)*(x-topMidpoint.x) + (y-topMidpoint.y)*(y-topMidpoint.y) < touchRadius*touchRadius*2)
            return topMidpoint;
        if ((x-rightMidpoint.x)*(x-rightMidpoint.x) + (y-rightMidpoint.y)*(y-rightMidpoint.y) < touchRadius*touchRadius*2)
            return rightMidpoint;
        if ((x-bottomMidpoint.x)*(x-bottomMidpoint.x) + (y-bottomMidpoint.y)*(y-bottomMidpoint.y) < touchRadius*touchRadius*2)
            return bottomMidpoint;

        return null;    // No midpoint near
    }

    // Return true if inside cropping region
    boolean isInsideCrop(float x, float y) {
        if (x <= topLeftCorner.x) return false;
        if (x >= bottomRightCorner.x) return false;
        if (y <= topLeftCorner.y) return false;
        if (y >= bottomRightCorner.y) return false;
        return true;
    }

    /**
     * Each offset is cut back so the rect stops at the image edge without shrinking. Example:
     * top-left x 50, left 36, mX -30 becomes -14.
     */
    void moveCropRect(float mX, float mY) {
        // Move the crop rectangle
        if (topLeftCorner.x + mX < left)
            mX = left - topLeftCorner.x;
        if (topLeftCorner.y + mY < top)
            mY = top - topLeftCorner.y;
        if (bottomRightCorner.x + mX > rightBound)
            mX = rightBound - bottomRightCorner.x;
        if (bottomRightCorner.y + mY > bottomBound)
            mY = bottomBound - bottomRightCorner.y;
        topLeftCorner.x += mX;
        topLeftCorner.y += mY;
        bottomLeftCorner.x += mX;
        bottomLeftCorner.y += mY;
        topRightCorner.x += mX;
        topRightCorner.y += mY;
        bottomRightCorner.x += mX;
        bottomRightCorner.y +=  mY;

        updateHandles();
    }

    /**
     * View to source: subtract the image origin, divide by displayScale, round, multiply by
     * sampleSize. Example: bottom 792 with top 36 at scale 0.504 gives 756/0.504 = 1500.
     */
    public int getBottomPos() {
        int sourcePos = sampleSize * Math.round((bottomRightCorner.y - top) / displayScale);

        // Clamped to 0 below and to the full source height above, against rounding past the edge.
        return sourcePos < 0 ? 0 : Math.min(sourcePos, sampleSize * bitmapHeight);
    }

    public int getLeftPos() {
        int sourcePos = sampleSize * Math.round((topLeftCorner.x - left) / displayScale);

        return sourcePos < 0 ? 0 : sourcePos;
    }

    public int getRightPos() {
        // Example: right edge 918 with left 36 gives 882/0.504 = 1750 source pixels.
        int sourcePos = sampleSize * Math.round((bottomRightCorner.x - left) / displayScale);

        return sourcePos < 0 ? 0 : Math.min(sourcePos, sampleSize * bitmapWidth);
    }

    // Position of the crop in source bitmap pixels
    public int getTopPos() {
        int sourcePos = sampleSize * Math.round((topLeftCorner.y - top) / displayScale);

        return sourcePos < 0 ? 0 : sourcePos;
    }

    /**
     * Draws the bitmap, the masked overlay, the grid, and then the handles, each layer over the
     * last.
     */
    @Override
    public void onDraw(Canvas canvas) {
        // Draw the full screen image
        if (bitmap != null) {
            if (!bitmap.isRecycled()) {
                canvas.drawBitmap(bitmap, matrix, bitmapPaint);
            }
        }

        // Create the mask, grid, and handles
        int sc = canvas.saveLayer(left, top, rightBound, bottomBound, null, Canvas.MATRIX_SAVE_FLAG |
                Canvas.CLIP_SAVE_FLAG |
                Canvas.HAS_ALPHA_LAYER_SAVE_FLAG |
                Canvas.FULL_COLOR_LAYER_SAVE_FLAG |
                Canvas.CLIP_TO_LAYER_SAVE_FLAG);
        canvas.drawColor(0x95000000);

        // Mask off the crop
        canvas.drawRect(topLeftCorner.x, topLeftCorner.y, bottomRightCorner.x, bottomRightCorner.y, maskPaint);
        canvas.restoreToCount(sc);

        // Draw the grid
        float leftDist = topLeftCorner.x;
        float topDist = topLeftCorner.y;
        // The loop below puts lines at 0, 1/3, 2/3 and 3/3 of each side. Steps 0 and 3 are the
        // rect edges and use the thicker borderPaint.
        float xStep = (topRightCorner.x - topLeftCorner.x) / 3;
        float yStep = (bottomLeftCorner.y - topLeftCorner.y) / 3;

        // Draw the grid lines
        for (int i = 0; i < 4; i++)
        {
            if (i == 0 || i == 3) {
                // Edge
                canvas.drawLine(leftDist, topLeftCorner.y, leftDist, bottomLeftCorner.y, borderPaint);   // vertical
                canvas.drawLine(topLeftCorner.x, topDist, topRightCorner.x, topDist, borderPaint);    // horizontal;
            } else {
                canvas.drawLine(leftDist, topLeftCorner.y, leftDist, bottomLeftCorner.y, gridPaint);   // vertical
                canvas.drawLine(topLeftCorner.x, topDist, topRightCorner.x, topDist, gridPaint);    // horizontal;
            }

            topDist += yStep;
            leftDist += xStep;
        }

        // Draw corner  handles
        canvas.drawCircle(topLeftCorner.x, topLeftCorner.y, touchRadius, handlePaint);
        canvas.drawCircle(bottomLeftCorner.x, bottomLeftCorner.y, touchRadius, handlePaint);
        canvas.drawCircle(topRightCorner.x, topRightCorner.y, touchRadius, handlePaint);
        canvas.drawCircle(bottomRightCorner.x, bottomRightCorner.y, touchRadius, handlePaint);

        // Draw side handles for changing aspect ratio
        if (mode == 0) {
            // Freestyle crop
            canvas.drawRoundRect(leftHandle, handleRadius, handleRadius, handlePaint);
            canvas.drawRoundRect(topHandle, handleRadius, handleRadius, handlePaint);
            canvas.drawRoundRect(rightHandle, handleRadius, handleRadius, handlePaint);
            canvas.drawRoundRect(bottomHandle, handleRadius, handleRadius, handlePaint);
        }
    }

    @Override
    protected void onMeasure(
            int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's measure specs are overridden. The size is always the scaled image plus the
        // margin, half of it on each side.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = Math.round(bitmapWidth * displayScale) + margin;
        int height = Math.round(bitmapHeight * displayScale) + margin;

        setMeasuredDimension(width, height);
    }

    int screenWidth;
    int screenHeight;

    /**
     * Every event resets moved. The value returned is always true, so the view keeps getting the
     * rest of a gesture it saw begin.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();

        moved = false;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:

                // Grab priority is corner first, then midpoint, then the rect's inside. lastX and
                // lastY are stored only when neither handle was hit.
                activePoint = findCornerAt(x, y);

                // Not dragging a corner, check sides
                if (activePoint == null) {
                    if (mode == 0) // Can only move sides in freestyle mode
                        activePoint = findMidpointAt(x, y);
                    if (activePoint == null) {
                        dragging = isInsideCrop(x, y);
                        // Store location for the inital touch of potential drag
                        lastX = x;
                        lastY = y;
                    }
                }

                break;
            case MotionEvent.ACTION_UP:
                if (activePoint != null) {
                    dragging = false;
                    break;
                }
                // dragging is cleared before the fall-through, so the rect-move branch below does
                // not run on release.
                dragging = false;
                // falls through
            case MotionEvent.ACTION_MOVE:
                if (activePoint == null && dragging) {
                    // Only the change since the last event is applied, and then the reference
                    // point moves to the current touch.
                    moveCropRect(x - lastX, y - lastY);
                    lastX = x;
                    lastY = y;
                } else {
                    moved = true;
                    moveHandle(activePoint, x, y);
                }

                break;
            default:
                break;
        }

        postInvalidate();
        return true;
    }

    /**
     * An out-of-range value keeps the current mode but still runs the rest. Modes 0 and 1 both use
     * ratio 1, but only mode 1 snaps the rect through applyAspect. Ratios are width over height:
     * mode 2 is twice as wide as tall, mode 3 twice as tall as wide.
     */
    public void setMode(int newMode) {
        if (newMode >= 0 && newMode < 11) {
            mode = newMode;
        }

        if (mode == 0) {
            aspectRatio = 1;
        }
        if (mode == 1) {
            aspectRatio = 1;
        } else if (mode == 2) {
            aspectRatio = 2;
        } else if (mode == 3) {
            aspectRatio = 0.5f;
        } else if (mode == 4) {
            aspectRatio = 3/2f;
        } else if (mode == 5) {
            aspectRatio = 2/3f;
        } else if (mode == 6) {
            aspectRatio = 4/3f;
        } else if (mode == 7) {
            aspectRatio = 3/4f;
        } else if (mode == 8) {
            aspectRatio = 4/5f;
        } else if (mode == 9) {
            aspectRatio = 5/7f;
        } else if (mode == 10) {
            aspectRatio = 16/9f;
        }
        if (mode != 0)
            applyAspect();
        postInvalidate();
    }
}
