/*
 * Joins the external storage directory path with the app's directory string resource. CropView
 * uses it when it must load a bitmap itself.
 */
package com.bramerel.collage.musically.grid.utils;

import android.content.Context;
import android.os.Environment;

import animefacechanger.avatar.face.swap.R;

public class StoragePathHelper {

    public StoragePathHelper() {
    }

    public static String getStoragePath(final Context context){
        return Environment.getExternalStorageDirectory().toString()
                + context.getString(R.string.directory);
    }

}
