/*
 * Shows a grid of gallery images, each row with a thumbnail, a share button and a delete button,
 * and reports taps to one listener the owner sets. The adapter keeps the list it is given, not a
 * copy, so removeItem also shrinks the caller's list. Thumbnails load in the background through
 * ThumbnailTask, and one placeholder bitmap is decoded once and shared by every row. Clicks are
 * ignored until setListener has been called.
 */
package com.bramerel.collage.musically.grid.gallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import animefacechanger.avatar.face.swap.R;

import com.bramerel.collage.musically.grid.util.ThumbnailTask;

import java.util.List;

public class CollectionAdapter extends RecyclerView.Adapter {

    /**
     * Decoded once in the constructor and reused as the waiting image for every thumbnail load.
     */
    private final Bitmap placeholder;
    private List<GalleryItem> items;
    private OnItemActionListener listener;

    private Context context;

    public CollectionAdapter(final Context context, List<GalleryItem> items) {
        // The caller's list is stored by reference, so a change made here or by the caller is seen
        // by both.
        this.items = items;
        this.context = context;

        this.placeholder =
                BitmapFactory.decodeResource(context.getResources(),
                        R.drawable.empty_photo);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createCollectionViewHolder(parent, viewType);
    }

    /**
     * A new task starts only when ThumbnailTask.cancelPrevious returns true. The ImageView then
     * gets a ThumbnailDrawable that shows the placeholder and holds the task, and the task runs
     * with itemId. When it returns false, the view keeps its drawable and no task starts.
     */
    public void loadThumbnail(long itemId, ImageView into, GalleryItem item) {
        if (ThumbnailTask.cancelPrevious(itemId, into)) {
            ThumbnailTask task = new ThumbnailTask(into, item,false);
            ThumbnailTask.ThumbnailDrawable drawable = new ThumbnailTask.ThumbnailDrawable(context.getResources(), placeholder, task);
            into.setImageDrawable(drawable);
            task.execute(itemId);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder(((CollectionViewHolder) holder), position);
    }

    public void bindViewHolder(CollectionViewHolder viewHolder,
            final int position) {
        // The row position, widened to long, is used as the thumbnail key, so keys follow list
        // order rather than media ids.
        loadThumbnail(position, viewHolder.thumbnail, items.get(position));
    }

    public void setListener(OnItemActionListener listener) {
        this.listener = listener;
    }

    /**
     * Each row is inflated with attachToRoot false, since RecyclerView attaches the view itself.
     */
    public CollectionViewHolder createCollectionViewHolder(ViewGroup parent, int viewType) {
        View view =
                LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.item_collection, parent, false);

        return new CollectionViewHolder(view);
    }

    /**
     * Views are looked up once per holder. Each listener reads the listener field and
     * getAdapterPosition() at tap time, so it uses whatever listener and position are current
     * then.
     */
    public class CollectionViewHolder extends RecyclerView.ViewHolder {

        ImageView thumbnail;
        ImageButton shareButton;
        ImageButton deleteButton;

        public CollectionViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.item_collection_thumbnail);
            thumbnail.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(v, getAdapterPosition());
                    }
                }
            });

            shareButton = itemView.findViewById(R.id.imb_collection_share);
            shareButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        GalleryItem item;
                        // The index from getAdapterPosition() is checked against the current list, so a tap on a
                        // row whose item was just removed does nothing instead of throwing.
                        int adapterPosition = getAdapterPosition();
                        if (adapterPosition >= 0 && adapterPosition < items.size()) {
                            item = items.get(adapterPosition);
                            listener.onItemShare(v, getAdapterPosition(), item.getPath());
                        } else {
                            return;
                        }
                    }
                }
            });

            deleteButton = itemView.findViewById(R.id.imb_collection_delete);
            deleteButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        GalleryItem item;
                        // This uses the same range check as the share button, so a tap on a row
                        // that is being removed is dropped.
                        int adapterPosition = getAdapterPosition();
                        if (adapterPosition >= 0 && adapterPosition < items.size()) {
                            item = items.get(adapterPosition);
                            listener.onItemDelete(v, getAdapterPosition(), item.getPath());
                        } else {
                            return;
                        }
                    }
                }

            });
        }
    }


    /**
     * Only the list changes here; CollectionFragment calls adapter.notifyDataSetChanged() right after this.
     */
    public void removeItem(int position) {
        // This removes from the list shared with the caller, so the caller's own list loses the
        // same entry.
        items.remove(position);
    }

    /**
     * Click reports only the position, while delete and share also pass the path of the item at
     * that position.
     */
    public interface OnItemActionListener {
        void onItemClick(View v, int position);

        void onItemDelete(View v, int position, String path);

        void onItemShare(View v, int position, String path);

    }
}
