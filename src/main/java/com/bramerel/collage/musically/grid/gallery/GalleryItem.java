/*
 * Holds a media store id and orientation for one grid cell and decodes the thumbnail on demand.
 * getThumbnail looks up the id's file path, decodes its bounds, picks a sample size against
 * THUMBNAIL_SIZE, decodes again and rotates. Nothing is cached, so every call queries and decodes
 * anew. The path field holds whatever the caller passes; the shorter constructor passes the name.
 */
package com.bramerel.collage.musically.grid.gallery;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.provider.MediaStore;

/**
 * A cell of an image grid: an album or a single image, found in the media store by id.
 */
public class GalleryItem {

    /**
     * Thumbnails are decoded with the largest power-of-two sample size that keeps both sides at
     * least this many pixels.
     */
    private static final int THUMBNAIL_SIZE = 256;

    private final Context context;
    private final String path;
    private final long id;
    private final int orientation;
    /**
     * The number of images shown with an album's label; a single photo passes 0.
     */
    int count;
    int selectedCount;

    /**
     * getPath() returns the name, which GalleryAdapter shows as the label. An album passes the id
     * of its first image, so isFolder changes nothing here.
     */
    public GalleryItem(Context context, String name, int count, boolean isFolder, long id,
            int orientation) {
        this(context, name, count, isFolder, id, orientation, name);
    }

    public GalleryItem(Context context, String name, int count, boolean isFolder, long id,
            int orientation, String path) {
        this.context = context;
        this.count = count;
        this.id = id;
        this.orientation = orientation;
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    /**
     * Reads the image's file from the media store row of the id, decodes it small and turns it by
     * the orientation. Null when there is no such row or the file cannot be decoded.
     */
    public Bitmap getThumbnail() {
        String data = null;
        Cursor cursor = context.getContentResolver().query(
                ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id),
                new String[] {
                        MediaStore.MediaColumns.DATA
                }, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            data = cursor.getString(0);
        }
        if (cursor != null) {
            cursor.close();
        }
        // A missing row or a null cursor ends here, before any decode.
        if (data == null) {
            return null;
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // For an undecodable file, outWidth and outHeight come back as -1. The loop below then
        // never runs, and the real decode returns null.
        BitmapFactory.decodeFile(data, options);
        options.inSampleSize = 1;
        // The sample size doubles while a further halving still leaves both sides at least 256. A
        // 4000x3000 image goes 2, 4, 8 and stops at 8, because 4000/16 = 250. Any image with a
        // side under 512 keeps a sample size of 1.
        while (options.outWidth / (options.inSampleSize * 2) >= THUMBNAIL_SIZE
                && options.outHeight / (options.inSampleSize * 2) >= THUMBNAIL_SIZE) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(data, options);
        // orientation is the media store's value, used directly as degrees of clockwise rotation.
        if (bitmap == null || orientation == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(orientation);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix,
                true);
    }
}
