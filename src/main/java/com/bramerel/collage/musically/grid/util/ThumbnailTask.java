/*
 * Loads a gallery thumbnail on a background thread and hands it to an ImageView only if that view
 * still belongs to this load. The caller puts a ThumbnailDrawable naming the task into the view
 * and executes the task with the item's id. cancelPrevious and onPostExecute both find the current
 * task through that drawable. Weak references in both directions mean that neither the task nor
 * the placeholder keeps the view or the task alive.
 */
package com.bramerel.collage.musically.grid.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bramerel.collage.musically.grid.gallery.GalleryItem;
import com.bramerel.collage.musically.grid.task.AsyncImageTask;

import java.lang.ref.WeakReference;

/**
 * Loads a GalleryItem's thumbnail off the UI thread into an ImageView whose ThumbnailDrawable
 * points back to the task, so a recycled view can find and cancel a load it no longer needs.
 */
public class ThumbnailTask extends AsyncImageTask<Long, Void, Bitmap> {

    /**
     * This is set only when doInBackground runs, so 0 marks a task that was created but has not
     * started, which is what cancelPrevious checks for.
     */
    private long id = 0;
    private final WeakReference<ImageView> imageViewRef;
    private final GalleryItem item;

    /**
     * The flag is taken as the caller passes it; the thumbnail loads the same way either way.
     */
    public ThumbnailTask(ImageView imageView, GalleryItem item, boolean flag) {
        imageViewRef = new WeakReference<>(imageView);
        this.item = item;
    }

    /**
     * Returns true when a new load should start. The view's task is kept only if it already
     * carries the same nonzero id; a task whose id is still 0 has not begun and is cancelled.
     */
    public static boolean cancelPrevious(long id, ImageView imageView) {
        ThumbnailTask task = getTask(imageView);
        if (task != null) {
            // For example, if the view's task has id 5 and the request is 5, the method returns
            // false and the load goes on; a request for 7, or a task still at 0, is cancelled and
            // the method returns true.
            if (task.id == 0 || task.id != id) {
                task.cancel(true);
            } else {
                return false;
            }
        }
        return true;
    }

    private static ThumbnailTask getTask(ImageView imageView) {
        if (imageView != null) {
            Drawable drawable = imageView.getDrawable();
            if (drawable instanceof ThumbnailDrawable) {
                return ((ThumbnailDrawable) drawable).getTask();
            }
        }
        return null;
    }

    @Override
    protected Bitmap doInBackground(Long... params) {
        // Recording the id here is the step that makes the task count as started for
        // cancelPrevious.
        id = params[0];
        return item.getThumbnail();
    }

    /**
     * Only the task the view's drawable still points to may set the image.
     */
    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if (isCancelled() || bitmap == null) {
            return;
        }
        ImageView imageView = imageViewRef.get();
        // A recycled view may now show another task's drawable, and without this identity check a
        // late result would land in the wrong cell; a view that has been collected gives null and
        // is skipped.
        if (imageView != null && getTask(imageView) == this) {
            imageView.setImageBitmap(bitmap);
        }
    }

    /**
     * Placeholder shown while the task loads, holding the task weakly.
     */
    public static class ThumbnailDrawable extends BitmapDrawable {
        /**
         * The reference is weak, so a dropped task can be collected while the placeholder is still
         * shown; getTask then returns null and cancelPrevious lets a new load start.
         */
        private final WeakReference<ThumbnailTask> taskRef;

        public ThumbnailDrawable(Resources res, Bitmap bitmap, ThumbnailTask task) {
            super(res, bitmap);
            taskRef = new WeakReference<>(task);
        }

        ThumbnailTask getTask() {
            return taskRef.get();
        }
    }
}
