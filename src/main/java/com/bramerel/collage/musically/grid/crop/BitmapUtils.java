/*
 * Both methods decode in two passes: a bounds-only decode reads the size, then the work uses it.
 * getImageSize stops after the first pass and scales the size arithmetically. loadBitmap picks a
 * sample size, decodes for real, reads the EXIF rotation through readOrientation and turns the
 * result upright. No state is kept between calls.
 */
package com.bramerel.collage.musically.grid.crop;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.media.ExifInterface;
import android.util.DisplayMetrics;

import java.io.File;
import java.io.IOException;

/**
 * Reads image sizes and decodes images small enough for the screen, upright.
 */
public class BitmapUtils {

    /**
     * The image's size read from its bounds only, scaled down to fit maxSize on its longer side. A
     * 3000x2000 image with maxSize 1500 gives 1500x1000. Null when the file is no readable image.
     */
    public static Point getImageSize(File file, int maxSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, no bitmap is returned; only outWidth and outHeight are
        // filled. For a file that is not an image they are set to -1, which the check below
        // catches.
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        // The min with 1 means a small image is never enlarged: 800x600 with maxSize 1500 stays
        // 800x600.
        float scale = Math.min(1f, maxSize / (float) Math.max(options.outWidth, options.outHeight));
        return new Point(Math.round(options.outWidth * scale), Math.round(options.outHeight * scale));
    }

    /**
     * Decodes path with the smallest power-of-two sample size that keeps its longer side within the
     * screen's longer side, and turns it upright by its EXIF orientation. The sample size and the
     * orientation in degrees are handed out through the one-element arrays. dir is the app folder;
     * the load needs no file of its own there. Null for a null or unreadable path.
     */
    public static Bitmap loadBitmap(String path, String dir, int[] sampleSize, int[] orientation) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        // The system display metrics are used, so no Context is needed here.
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        int screenMax = Math.max(metrics.widthPixels, metrics.heightPixels);
        int sample = 1;
        // Example: a 4000-pixel side on a 1920 screen gives 4000/1 and then 4000/2 = 2000, both
        // still over. The loop stops at 4000/4 = 1000, with sample 4.
        while (Math.max(options.outWidth, options.outHeight) / sample > screenMax) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        int degrees = readOrientation(path);
        // The out arrays are written only after a successful decode. On a null return they keep
        // whatever the caller put in. Each array needs at least one element.
        sampleSize[0] = sample;
        orientation[0] = degrees;
        if (degrees == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // The last argument, filter = true, smooths the rotation. For 90 and 270 degrees the
        // result has width and height swapped.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    private static int readOrientation(String path) {
        try {
            // A missing tag, or a mirrored or transposed orientation, falls to default and gives
            // 0, so no rotation is applied.
            switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            // An unreadable EXIF block counts as upright rather than failing the load.
            return 0;
        }
    }
}
