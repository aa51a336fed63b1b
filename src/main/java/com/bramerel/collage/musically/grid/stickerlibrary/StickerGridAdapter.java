/*
 * Feeds a GridView one cell per StickerItem, decoding built-in sticker drawables at half size in a
 * BitmapLoadTask and showing a shared placeholder until each one is ready. Each pending load is
 * tied to its ImageView through an AsyncDrawable that weakly holds the task. When a cell is
 * reused, cancelPreviousLoad cancels a load for a different position, and a finished task sets its
 * bitmap only if the view still points to it. Each cell's badge follows its item's selectionState,
 * and setStickers swaps the array the grid shows without rebuilding the adapter.
 */
package com.bramerel.collage.musically.grid.stickerlibrary;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import animefacechanger.avatar.face.swap.R;

import com.bramerel.collage.musically.grid.task.AsyncImageTask;

import java.lang.ref.WeakReference;

public class StickerGridAdapter extends BaseAdapter {

    Context context;
    /**
     * Scratch holder shared across getView calls; each call reassigns it before using it.
     */
    GridViewHolder holder;
    LayoutInflater inflater;
    StickerItem[] stickers;
    GridView gridView;
    Bitmap placeholder;
    /**
     * One options object shared by every decode; inSampleSize 2 halves width and height, so a 200
     * by 200 drawable decodes to 100 by 100.
     */
    BitmapFactory.Options decodeOptions = new BitmapFactory.Options();

    public StickerGridAdapter(Context context, StickerItem[] stickers, GridView gridView) {
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.gridView = gridView;
        placeholder = BitmapFactory.decodeResource(context.getResources(), R.drawable.empty_photo);
        this.context = context;
        this.decodeOptions.inSampleSize = 2;
        this.stickers = stickers;
    }

    public StickerItem getSticker(int id) {

        return stickers[id];
    }

    /**
     * Returns false only when the view's task is already loading the same id. loadedId stays 0
     * until doInBackground runs, and 0 is also the id of position 0, so a task in either state is
     * cancelled and replaced.
     */
    public static boolean cancelPreviousLoad(long resourceId, ImageView imageView) {
        BitmapLoadTask bitmapWorkerTask = getLoadTask(imageView);

        if (bitmapWorkerTask != null) {
            long loadedId = bitmapWorkerTask.loadedId;
            if (loadedId == 0 || loadedId != resourceId) {
                bitmapWorkerTask.cancel(true);
            } else {
                // The same work is already in progress.
                return false;
            }
        }
        // No task associated with the ImageView, or an existing task was
        // cancelled.
        return true;
    }

    /**
     * The id is the grid position: a cell reused from position 5 for position 9 cancels the old
     * task and starts a new one, while rebinding it to position 5 keeps the running one. The
     * placeholder drawable is set before execute, so getLoadTask finds the new task at once.
     */
    public void loadSticker(long id, ImageView view, int drawableId) {
        if (cancelPreviousLoad(id, view)) {
            BitmapLoadTask task = new BitmapLoadTask(view, context.getResources(), drawableId);
            AsyncDrawable asyncDrawable = new AsyncDrawable(context.getResources(), placeholder, task);
            view.setImageDrawable(asyncDrawable);

            task.execute(id);
        }
    }

    public void setStickers(StickerItem[] stickers) {
        this.stickers = stickers;
    }

    @Override
    public int getCount() {
        return stickers.length;
    }

    @Override
    public Object getItem(int position) {
        return getSticker(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, the same values that loadSticker compares.
        return position;
    }

    @Override
    @SuppressLint("NewApi")
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_sticker_grid, null);

            holder = new GridViewHolder();
            holder.image = convertView.findViewById(R.id.imageView);
            holder.selectedBadge = convertView.findViewById(R.id.image_view_item_selected);

            convertView.setTag(holder);
        }
        else {
            holder = (GridViewHolder) convertView.getTag();
        }

        if (!stickers[position].isExternal) {
            loadSticker(position, holder.image, stickers[position].drawableId);
        } else {
            // A recycled cell drops the load and picture of the built-in sticker it showed.
            cancelPreviousLoad(-1, holder.image);
            holder.image.setImageBitmap(placeholder);
        }

        // Visibility is set both ways because a recycled cell keeps the badge state of the item it
        // last showed.
        if (stickers[position].selectionState > 0) {
            if (holder.selectedBadge.getVisibility() == View.INVISIBLE) {
                holder.selectedBadge.setVisibility(View.VISIBLE);
            }
        }
        else {
            if (holder.selectedBadge.getVisibility() == View.VISIBLE) {
                holder.selectedBadge.setVisibility(View.INVISIBLE);
            }
        }

        return convertView;
    }

    static class GridViewHolder {

        ImageView image;
        ImageView selectedBadge;
    }

    private static BitmapLoadTask getLoadTask(ImageView imageView) {

        if (imageView != null) {
            Drawable drawable = imageView.getDrawable();
            if (drawable instanceof AsyncDrawable) {
                AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
                return asyncDrawable.getTask();
            }
        }

        return null;
    }

    static class AsyncDrawable extends BitmapDrawable {
        /**
         * Weak, so the drawable does not keep its task reachable; getTask returns null once the
         * task has been collected.
         */
        private final WeakReference<BitmapLoadTask> taskRef;

        public AsyncDrawable(Resources res, Bitmap bitmap, BitmapLoadTask task) {
            super(res, bitmap);
            taskRef = new WeakReference<BitmapLoadTask>(task);
        }

        public BitmapLoadTask getTask() {
            return taskRef.get();
        }
    }

    class BitmapLoadTask extends AsyncImageTask<Long, Void, Bitmap> {

        /**
         * Weak, so a pending task does not keep a recycled view alive.
         */
        private final WeakReference<ImageView> imageRef;
        private int resId;
        private long loadedId = 0;
        private Resources resources;

        public BitmapLoadTask(ImageView imageView, Resources res, Integer resId) {
            imageRef = new WeakReference<ImageView>(imageView);
            this.resId = resId;
            resources = res;
        }

        @Override
        protected Bitmap doInBackground(Long... params) {
            // Recorded when the decode starts, which is the first point at which
            // cancelPreviousLoad can match it.
            loadedId = params[0];
            return BitmapFactory.decodeResource(resources, resId, decodeOptions);
        }

        @Override
        protected void onPostExecute(Bitmap result) {

            // A cancelled task's bitmap is dropped.
            if (isCancelled()) {
                result = null;
            }

            if (imageRef != null && result != null) {
                final ImageView image = imageRef.get();
                final BitmapLoadTask loadTask = getLoadTask(image);

                // Sets the bitmap only if the view's current drawable still belongs to this task,
                // so a cell reused for another sticker is not overwritten.
                if (this == loadTask && image != null) {
                    image.setImageBitmap(result);
                }
            }
        }
    }
}
