/*
 * Tests StickerGridAdapter's rule for cancelling an image load already bound to an ImageView, and
 * checks that reusing a cell for an external sticker drops the pending load. Tasks are built with
 * the inner-class syntax because BitmapLoadTask needs its adapter, and they reach
 * cancelPreviousLoad through the AsyncDrawable set on the view.
 */
package com.bramerel.collage.musically.grid.stickerlibrary;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import animefacechanger.avatar.face.swap.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StickerGridAdapterTest {

    /** The rule of GalleryAdapter.cancelPotentialWork: see CollageFragmentTest. */
    @Test
    public void cancelPreviousLoadKeepsOnlyARunningTaskForTheSameId() {
        Context context = RuntimeEnvironment.getApplication();
        ImageView view = new ImageView(context);
        // A view that holds no AsyncDrawable has no load to keep, so a new one may start.
        assertTrue(StickerGridAdapter.cancelPreviousLoad(1, view));

        StickerGridAdapter adapter = new StickerGridAdapter(context, new StickerItem[0], null);
        StickerGridAdapter.BitmapLoadTask queued =
                adapter.new BitmapLoadTask(view, context.getResources(), R.drawable.empty_photo);
        view.setImageDrawable(new StickerGridAdapter.AsyncDrawable(null, adapter.placeholder, queued));
        // A task whose doInBackground never ran is cancelled even when id 0 is asked for.
        assertTrue(StickerGridAdapter.cancelPreviousLoad(0, view));
        assertTrue(queued.isCancelled());

        StickerGridAdapter.BitmapLoadTask running =
                adapter.new BitmapLoadTask(view, context.getResources(), R.drawable.empty_photo);
        view.setImageDrawable(new StickerGridAdapter.AsyncDrawable(null, adapter.placeholder, running));
        // Called directly on the test thread, so the task counts as running for id 1 without any
        // executor.
        running.doInBackground(1L);
        // Same id: the running load is kept, and false tells the caller not to start another.
        assertFalse(StickerGridAdapter.cancelPreviousLoad(1, view));
        assertFalse(running.isCancelled());
        assertTrue(StickerGridAdapter.cancelPreviousLoad(2, view));
        assertTrue(running.isCancelled());
    }

    @Test
    public void aCellReusedForAnExternalStickerDropsTheBuiltInLoad() {
        Context context = RuntimeEnvironment.getApplication();
        StickerItem external = new StickerItem(0);
        external.isExternal = true;
        StickerGridAdapter adapter = new StickerGridAdapter(context,
                new StickerItem[] {new StickerItem(R.drawable.empty_photo), external}, null);
        GridView grid = new GridView(context);
        View cell = adapter.getView(0, null, grid);
        ImageView image = (ImageView) cell.findViewById(R.id.imageView);
        StickerGridAdapter.BitmapLoadTask load = ((StickerGridAdapter.AsyncDrawable) image.getDrawable()).getTask();
        // Rebinding the cell to position 1 must cancel position 0's load and replace the
        // AsyncDrawable, so no late result lands on the external sticker.
        adapter.getView(1, cell, grid);
        assertTrue(load.isCancelled());
        assertFalse(image.getDrawable() instanceof StickerGridAdapter.AsyncDrawable);
    }
}
