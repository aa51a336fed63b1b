/*
 * Backs a GridView of GalleryItem entries, binding each item's text into a recycled cell and
 * loading its thumbnail asynchronously. getView fills a ViewHolder and then calls loadBitmap with
 * the position as the task id. loadBitmap puts a placeholder AsyncDrawable in the ImageView that
 * points weakly at its ThumbnailLoadTask, so a later bind to the same ImageView can find that task
 * and cancel it. When a task finishes, it shows its bitmap only if the ImageView's drawable still
 * points at that same task.
 */
package com.bramerel.collage.musically.grid.gallery;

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
import android.widget.TextView;

import animefacechanger.avatar.face.swap.R;

import com.bramerel.collage.musically.grid.task.AsyncImageTask;

import java.lang.ref.WeakReference;
import java.util.List;

public class GalleryAdapter extends BaseAdapter {

	private static final String TAG = GalleryAdapter.class.getSimpleName();

	/**
	 * Held as given, not copied; getCount, getItem and getView read it on each call, so it must
	 * not change size between a count and the binds that follow.
	 */
	List<GalleryItem> photos;
	LayoutInflater inflater;
	GridView gridView;
	/**
	 * Decoded once here and shared by every placeholder drawable until that cell's thumbnail
	 * arrives.
	 */
	Bitmap emptyBitmap;
	Context context;
	/**
	 * Used as a String.format pattern with the item's count as its only argument.
	 */
	String photosLabel = null;

	public GalleryAdapter(Context context, List<GalleryItem> photos, GridView gridView) {
		this.photos = photos;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.gridView = gridView;
		this.emptyBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.empty_photo);
		this.context = context;
		photosLabel = context.getString(R.string.gallery_photos);
	}

	/**
	 * Returns true when a new load should start. An existing task, queued or running, is kept only
	 * if it carries the same id; loadBitmap gives a task its id before it runs.
	 */
	public static boolean cancelPotentialWork(long id, ImageView imageView) {
		final ThumbnailLoadTask bitmapWorkerTask = getBitmapWorkerTask(imageView);

		if (bitmapWorkerTask != null) {
			final long bitmapId = bitmapWorkerTask.id;

			// If it loads other data
			if (bitmapId != id) {
				// Cancel previous task
				bitmapWorkerTask.cancel(true);
			} else {
				// The same work is already in progress
				return false;
			}
		}
		// No task associated with the ImageView, or an existing task was
		// cancelled
		return true;
	}

	/**
	 * Returns null when the drawable is no longer an AsyncDrawable. That happens after
	 * onPostExecute has set the real bitmap, so a later bind of that cell always starts a new
	 * load. It also returns null when the weakly held task has been collected.
	 */
	private static ThumbnailLoadTask getBitmapWorkerTask(ImageView imageView) {
		if (imageView != null) {
			final Drawable drawable = imageView.getDrawable();
			if (drawable instanceof AsyncDrawable) {
				final AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
				return asyncDrawable.getTask();
			}
		}
		return null;
	}

	/**
	 * The placeholder is set before execute, so a task's result can never arrive before its own
	 * drawable is in place to be matched.
	 */
	public void loadBitmap(long id, ImageView imageView, GalleryItem item) {
		if (cancelPotentialWork(id, imageView)) {
			final ThumbnailLoadTask task = new ThumbnailLoadTask(imageView, item);
			task.id = id;
			final AsyncDrawable asyncDrawable = new AsyncDrawable(context.getResources(), emptyBitmap, task);
			imageView.setImageDrawable(asyncDrawable);
			task.execute(id);
		}
	}

	@Override
	public int getCount() {
		return photos.size();
	}

	@Override
	public Object getItem(int position) {
		return photos.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Same value loadBitmap gets as its task id.
		return position;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(final int position, View view, ViewGroup parent) {

		ViewHolder holder;

		// Cells are recycled. Every branch below sets each visibility explicitly, so no state from
		// the previous item carries over.
		if (view == null) {
			view = inflater.inflate(R.layout.grid_item, null);
			holder = new ViewHolder();
			holder.path = view.findViewById(R.id.textView_path);
			holder.count = view.findViewById(R.id.textViewCount);
			holder.thumbnail = view.findViewById(R.id.imageView);
			holder.textContainer = view.findViewById(R.id.grid_item_text_container);
			holder.selectedCount = view.findViewById(R.id.textViewSelectedItemCount);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		String path = photos.get(position).getPath();
		// An item without a path shows no path or count text. It shows only the selected count,
		// and only when that count is above zero; otherwise the count is made INVISIBLE, so it
		// keeps its space.
		if (path == null || path.length() == 0) {

			// hide the text container
			if (holder.textContainer.getVisibility() == View.VISIBLE) {
				holder.textContainer.setVisibility(View.GONE);
			}

			// check if there is number of selected photos
			if (photos.get(position).selectedCount > 0) {
				holder.selectedCount.setText(photos.get(position).selectedCount + "");
				if (holder.selectedCount.getVisibility() == View.INVISIBLE) {
					holder.selectedCount.setVisibility(View.VISIBLE);
				}
			} else {
				if (holder.selectedCount.getVisibility() == View.VISIBLE) {
					holder.selectedCount.setVisibility(View.INVISIBLE);
				}
			}

		} else {

			if (holder.textContainer.getVisibility() == View.GONE) {
				holder.textContainer.setVisibility(View.VISIBLE);
			}

			holder.path.setText(photos.get(position).getPath());
			// With no label, the count is printed as a bare number, for example 12 gives "12".
			if (photosLabel == null) {
				photosLabel = "%d";
			}
			holder.count.setText(String.format(photosLabel, photos
					.get(position).count));
			if (holder.selectedCount.getVisibility() == View.VISIBLE) {
				holder.selectedCount.setVisibility(View.INVISIBLE);
			}
		}

		// The position is the task id.
		loadBitmap(position, holder.thumbnail, photos.get(position));

		return view;
	}

	/**
	 * Holds the task only weakly, so the placeholder does not keep a finished or abandoned task in
	 * memory.
	 */
	static class AsyncDrawable extends BitmapDrawable {
		private final WeakReference<ThumbnailLoadTask> taskReference;

		public AsyncDrawable(Resources res, Bitmap bitmap,
				ThumbnailLoadTask task) {
			super(res, bitmap);
			taskReference = new WeakReference<>(task);
		}

		public ThumbnailLoadTask getTask() {
			return taskReference.get();
		}
	}

	static class ViewHolder {
		ImageView thumbnail;
		TextView path;
		TextView count;
		TextView selectedCount;
		View textContainer;
	}

	class ThumbnailLoadTask extends
			AsyncImageTask<Long, Void, Bitmap> {

		/**
		 * loadBitmap sets this before execute so cancelPotentialWork can compare ids.
		 * doInBackground writes the same value again from params[0].
		 */
		private long id = 0;
		private final WeakReference<ImageView> imageViewRef;
		private GalleryItem item;

		public ThumbnailLoadTask(ImageView imageView, GalleryItem item) {
			imageViewRef = new WeakReference<>(imageView);
			this.item = item;
		}

		@Override
		protected Bitmap doInBackground(Long... params) {
			id = params[0];
			// Whatever getThumbnail returns, including null, is handed to onPostExecute.
			return item.getThumbnail();

		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {

			// A cancelled task's result is dropped here rather than applied.
			if (isCancelled()) {
				bitmap = null;
			}

			if (imageViewRef == null || bitmap == null || bitmap.isRecycled()) {
				return;
			}

			ImageView imageView = imageViewRef.get();
			final ThumbnailLoadTask bitmapWorkerTask = getBitmapWorkerTask(imageView);
			// A recycled cell may by now hold a newer task for another position; only the task its
			// drawable still names may set the image.
			if (this == bitmapWorkerTask && imageView != null) {
				imageView.setImageBitmap(bitmap);
			}
		}
	}
}
