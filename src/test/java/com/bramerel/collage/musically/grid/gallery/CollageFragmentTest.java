/*
 * Drives the home screen's grids and shapes buttons under Robolectric and checks the picker
 * fragment they open. The grid case covers album cells, cover thumbnails, and the path from
 * tapping an album and then a photo into the editor. The last case pins the adapter's rule for
 * cancelling stale thumbnail loads. Fragment transactions and load results arrive through the main
 * looper, so the helpers idle it after every click and while polling.
 */
package com.bramerel.collage.musically.grid.gallery;

import static com.bramerel.collage.musically.grid.gallery.CollectionFragmentTest.image;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import animefacechanger.avatar.face.swap.R;

import com.bramerel.collage.musically.grid.collage.CollageHelper;
import com.bramerel.collage.musically.grid.picartcollage.MainCollageActivity;
import com.bramerel.collage.musically.grid.shapeimage.art.SquareArtActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class CollageFragmentTest {

    private MainCollageActivity activity;

    @Before
    public void setUp() {
        activity = CollectionFragmentTest.start();
    }

    private static void idle() {
        // Runs every pending main-looper task, which includes finished loads delivering their
        // bitmaps and posted fragment transactions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(View cell, int id) {
        return ((TextView) cell.findViewById(id)).getText().toString();
    }

    /** The cell's picture, once its task has set it. */
    private static Bitmap thumbnail(View cell) throws InterruptedException {
        ImageView view = cell.findViewById(R.id.imageView);
        // Polls up to 200 times with a 10 ms sleep, about two seconds, while the placeholder is
        // still shown; the decode runs on another thread, and its result only reaches the view
        // when the looper is idled.
        for (int i = 0; i < 200 && view.getDrawable() instanceof GalleryAdapter.AsyncDrawable; i++) {
            Thread.sleep(10);
            idle();
        }
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    private static void tapCell(GridView grid, int position) {
        // performItemClick needs the child view at that position, and the position is passed as
        // the id as well.
        grid.performItemClick(grid.getChildAt(position), position, position);
        idle();
    }

    @Test
    public void gridsPicksAlbumThenPhotoAndOpensItInTheEditor() throws Exception {
        File storage = Environment.getExternalStorageDirectory();
        // There are three 4x2 images: two in Camera, modified at 1000 and 3000, and one in Trips;
        // only newer.png has an orientation of 90.
        File older = image(new File(storage, "Camera/older.png"), 1000, 0, Color.RED);
        image(new File(storage, "Camera/newer.png"), 3000, 90, Color.BLUE);
        image(new File(storage, "Trips/trip.png"), 2000, 0, Color.GREEN);
        activity.findViewById(R.id.btn_grids).performClick();
        idle();
        GridView grid = (GridView) CollageHelper.findCollageFragment(activity).getView();

        assertEquals(2, grid.getChildCount());
        assertEquals("Camera", text(grid.getChildAt(0), R.id.textView_path));
        // The count label is the number followed by "photos" for both 2 and 1.
        assertEquals("2 photos", text(grid.getChildAt(0), R.id.textViewCount));
        assertEquals("Trips", text(grid.getChildAt(1), R.id.textView_path));
        assertEquals("1 photos", text(grid.getChildAt(1), R.id.textViewCount));
        // An album shows its newest image, turned upright.
        Bitmap cover = thumbnail(grid.getChildAt(0));
        // A 4x2 image turned by 90 degrees is 2 px wide, which shows the cover is the newer,
        // rotated file; the blue pixel confirms it.
        assertEquals(2, cover.getWidth());
        assertEquals(Color.BLUE, cover.getPixel(0, 0));

        // Tapping an album switches the grid to its photos, and their cells hide the text
        // container that album cells show.
        tapCell(grid, 0);
        assertEquals(View.GONE,
                grid.getChildAt(1).findViewById(R.id.grid_item_text_container).getVisibility());

        // Position 1 inside Camera is older.png, so photos are listed newest first; tapping it
        // starts the editor with that path and removes the picker.
        tapCell(grid, 1);
        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(SquareArtActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(older.getPath(), editor.getStringExtra("selectedImagePath"));
        assertNull(CollageHelper.findCollageFragment(activity));
    }

    @Test
    public void shapesOpensThePickerInShapeMode() {
        activity.findViewById(R.id.btn_shapes).performClick();
        idle();
        CollageFragment picker = CollageHelper.findCollageFragment(activity);
        // Shapes mode turns on both the shape and circle flags, and the picker takes over the back
        // key.
        assertTrue(picker.shapeMode && picker.circleMode && picker.canHandleBack());
        assertFalse(picker.gridMode);
        assertEquals(CollageFragment.PAGE_DEFAULT, picker.startPage);
    }

    /** A task, queued or running, is kept for its own id only. */
    @Test
    public void cancelPotentialWorkKeepsOnlyARunningTaskForTheSameId() {
        ImageView view = new ImageView(activity);
        // A view with no drawable has no task, so a new load should start.
        assertTrue(GalleryAdapter.cancelPotentialWork(1, view));

        GalleryAdapter adapter = new GalleryAdapter(activity, new ArrayList<GalleryItem>(), null);
        // This item is never loaded; it only lets the tasks be built.
        GalleryItem item = new GalleryItem(activity, "", 0, false, 99, 0);
        GalleryAdapter.ThumbnailLoadTask queued = adapter.new ThumbnailLoadTask(view, item);
        view.setImageDrawable(new GalleryAdapter.AsyncDrawable(null, adapter.emptyBitmap, queued));
        // The queued task's id is still 0, so a request for 0 counts as the same work and keeps
        // it, while a request for 3 cancels it.
        assertFalse(GalleryAdapter.cancelPotentialWork(0, view));
        assertTrue(GalleryAdapter.cancelPotentialWork(3, view));
        assertTrue(queued.isCancelled());

        GalleryAdapter.ThumbnailLoadTask running = adapter.new ThumbnailLoadTask(view, item);
        view.setImageDrawable(new GalleryAdapter.AsyncDrawable(null, adapter.emptyBitmap, running));
        // Calling doInBackground directly records id 1 without an executor, so the task counts as
        // started.
        running.doInBackground(1L);
        assertFalse(GalleryAdapter.cancelPotentialWork(1, view));
        assertFalse(running.isCancelled());
        // A different id cancels even a task that has already started.
        assertTrue(GalleryAdapter.cancelPotentialWork(2, view));
        assertTrue(running.isCancelled());
    }
}
