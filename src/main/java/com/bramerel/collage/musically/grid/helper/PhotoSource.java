/*
 * A picked image reaches handleResult as an Intent and is resolved to a path in up to three tries,
 * where the first non-null result wins. The first is a file Uri's own path, the second queryPath's
 * DATA lookup, the third a stream copy by copyToCache. Only a resolved path is stored in imagePath
 * and announced. setReadyListener must therefore be called before a result arrives for onReady to
 * fire. Every copy goes to the same cache file, so a later copy overwrites an earlier one.
 */
package com.bramerel.collage.musically.grid.helper;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Turns a picked image's Uri into a file path and tells its listener once imagePath is set.
 */
public class PhotoSource {

    /**
     * A later result that cannot be resolved leaves the previous path here.
     */
    public String imagePath;
    Activity activity;
    OnReadyListener readyListener;

    public PhotoSource(Activity activity) {
        this.activity = activity;
    }

    public void setReadyListener(OnReadyListener readyListener) {
        this.readyListener = readyListener;
    }

    /**
     * A file Uri gives its path; a content Uri the media store's DATA column, or where it has none a
     * copy of its stream in the app's cache. An intent without a Uri, or a Uri that can't be read,
     * changes nothing.
     */
    public void handleResult(Intent data) {
        Uri uri = data == null ? null : data.getData();
        if (uri == null) {
            return;
        }
        // A file Uri without a path gives null here and falls through to the copy.
        String path = ContentResolver.SCHEME_FILE.equals(uri.getScheme()) ? uri.getPath() : queryPath(uri);
        if (path == null) {
            path = copyToCache(uri);
        }
        if (path == null) {
            return;
        }
        imagePath = path;
        if (readyListener != null) {
            readyListener.onReady();
        }
    }

    private String queryPath(Uri uri) {
        String path = null;
        Cursor cursor = activity.getContentResolver().query(uri,
                new String[] {MediaStore.MediaColumns.DATA}, null, null, null);
        if (cursor != null) {
            // getColumnIndex returns -1 when the provider has no DATA column. path then stays null
            // and handleResult falls back to the copy.
            int dataIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
            if (cursor.moveToFirst() && dataIndex >= 0) {
                path = cursor.getString(dataIndex);
            }
            cursor.close();
        }
        return path;
    }

    private String copyToCache(Uri uri) {
        File copy = new File(activity.getCacheDir(), "picked_image");
        // A Uri that cannot be opened throws FileNotFoundException, which is an IOException, so
        // the method returns null.
        try (InputStream in = activity.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(copy)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            return null;
        }
        return copy.getAbsolutePath();
    }

    public interface OnReadyListener {
        void onReady();
    }
}
