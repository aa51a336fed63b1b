/*
 * Tests the my-collages screen against a media store registered under the "media" authority, so
 * images written as PNG files and inserted as rows are exactly what the fragment lists. Helpers
 * open the screen from its home button, idle the main looper so queries and transactions finish,
 * and read rows from the RecyclerView. start and image are static so CollageFragmentTest can reuse
 * them. The cases cover ordering, the full-screen view and back handling, share, delete with
 * cancel and confirm, a delete retried with the absolute path, grouping into albums with every
 * cursor closed, grid spacing, and the case with no app images.
 */
package com.bramerel.collage.musically.grid.gallery;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import animefacechanger.avatar.face.swap.R;

import com.bramerel.collage.musically.grid.collage.CollageHelper;
import com.bramerel.collage.musically.grid.picartcollage.MainCollageActivity;
import com.bramerel.collage.musically.grid.utils.StoragePathHelper;

import host.media.MediaStoreProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CollectionFragmentTest {

    private MainCollageActivity activity;
    private File dir;

    @Before
    public void setUp() {
        activity = start();
        // The tests write their images into the app's own storage folder, whose parent is used for
        // images that must fall outside it.
        dir = new File(StoragePathHelper.getStoragePath(activity));
    }

    /** The home screen from the launcher; storage allowed, media store registered. */
    static MainCollageActivity start() {
        // The provider is registered before the activity is built, so the first screen's queries
        // already reach it.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        // Granting the permission up front means code that checks WRITE_EXTERNAL_STORAGE finds it
        // granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        // The intent is the one Android sends when the launcher icon is tapped.
        return Robolectric.buildActivity(MainCollageActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
    }

    /** A 4x2 PNG of one colour, registered in the media store. */
    static File image(File file, long modified, int orientation, int color) throws Exception {
        // Missing folders are created, so names such as Sub/b.png or Camera/older.png work.
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ContentValues values = new ContentValues();
        // DATA is the path the items report back; DATE_MODIFIED sets their order, and ORIENTATION
        // is what turns a cover upright in the picker test.
        values.put(MediaStore.MediaColumns.DATA, file.getPath());
        values.put(MediaStore.MediaColumns.DATE_MODIFIED, modified);
        values.put(MediaStore.Images.ImageColumns.ORIENTATION, orientation);
        RuntimeEnvironment.getApplication().getContentResolver()
                .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        return file;
    }

    private File image(String name, long modified) throws Exception {
        // Makes red images in the app folder; cases that need another colour or folder call the
        // static form.
        return image(new File(dir, name), modified, 0, Color.RED);
    }

    private CollectionFragment open() {
        // Idling lets the fragment transaction and any work posted to the main thread finish
        // before the fragment is looked up.
        activity.findViewById(R.id.btn_mycollages).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return CollageHelper.findCollectionFragment(activity);
    }

    private RecyclerView list() {
        return activity.findViewById(R.id.rcv_collection);
    }

    private View row(int position) {
        // Only rows that are laid out have view holders; a position off screen would give null
        // here.
        return list().findViewHolderForAdapterPosition(position).itemView;
    }

    private static List<String> paths(List<GalleryItem> items) {
        List<String> paths = new ArrayList<>();
        for (GalleryItem item : items) {
            paths.add(item.getPath());
        }
        return paths;
    }

    private int rows(File file) {
        // Queries the files table by exact path, so a count of 0 means the media store row is
        // gone.
        Cursor cursor = activity.getContentResolver().query(MediaStore.Files.getContentUri("external"),
                null, MediaStore.MediaColumns.DATA + "=?", new String[] {file.getPath()}, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    private void delete(int button) {
        row(0).findViewById(R.id.imb_collection_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listsNewestFirstOpensFullScreenAndBackClosesScreenThenList() throws Exception {
        File old = image("old.png", 1000);
        File newest = image(new File(dir, "new.png"), 3000, 0, Color.BLUE);
        File middle = image("middle.png", 2000);
        CollectionFragment fragment = open();
        // The modified times 3000, 2000 and 1000 come back in that order, whatever order the
        // images were inserted in.
        assertEquals(List.of(newest.getPath(), middle.getPath(), old.getPath()),
                paths(fragment.albums.get(0).items));
        assertEquals(3, list().getChildCount());

        row(0).findViewById(R.id.item_collection_thumbnail).performClick();
        CollageScreen screen = CollageHelper.getCurrentScreen(activity);
        // isOpen and isShown together confirm the full-screen view is both open and visible.
        assertTrue(screen.isOpen() && screen.getView().isShown());
        Bitmap shown = ((BitmapDrawable) ((ImageView) screen.getView()).getDrawable()).getBitmap();
        // Blue belongs to the newest image, which shows the first row is what opened.
        assertEquals(Color.BLUE, shown.getPixel(0, 0));

        // The first back closes only the full-screen view; the second one removes the list
        // fragment.
        activity.onBackPressed();
        assertNull(CollageHelper.getCurrentScreen(activity));
        assertTrue(CollageHelper.findCollectionFragment(activity).isVisible());
        activity.onBackPressed();
        assertNull(CollageHelper.findCollectionFragment(activity));
    }

    @Test
    public void shareSendsTheImage() throws Exception {
        File file = image("a.png", 1000);
        open();
        row(0).findViewById(R.id.imb_collection_share).performClick();
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        // The stream extra is a file Uri of the shared image.
        assertEquals(Uri.fromFile(file), sent.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void deleteCancelKeepsAndConfirmRemovesRowAndEntry() throws Exception {
        File kept = image("kept.png", 1000);
        File deleted = image("deleted.png", 2000);
        open();
        // Row 0 is deleted.png, the newer of the two; cancel leaves its media row and both list
        // rows in place.
        delete(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(1, rows(deleted));
        assertEquals(2, list().getChildCount());

        // Confirming removes that list row and its media entry while kept.png stays.
        delete(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, rows(deleted));
        assertEquals(1, rows(kept));
        assertEquals(1, list().getChildCount());
    }

    /** The row keeps the path with "..", which its canonical form does not match. */
    @Test
    public void deleteRetriesWithTheAbsolutePath() throws Exception {
        new File(dir, "sub").mkdirs();
        // The name keeps a "sub/.." segment, so the path stored in the media row differs from the
        // file's canonical path.
        File file = image("sub/../odd.png", 1000);
        open();
        delete(DialogInterface.BUTTON_POSITIVE);
        // Querying by the path as stored, with "..", a count of 0 shows the retry removed the row.
        assertEquals(0, rows(file));
    }

    /** The media store, keeping each cursor it hands out. */
    public static class RecordingProvider extends MediaStoreProvider {
        /**
         * The list is static so the test can read what the provider instance recorded; it outlives
         * a single test, so the test clears it before use.
         */
        static final List<Cursor> cursors = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                String sortOrder) {
            // Every cursor handed out is recorded, so the test can check afterwards that the
            // caller closed each one.
            Cursor cursor = super.query(uri, projection, selection, selectionArgs, sortOrder);
            cursors.add(cursor);
            return cursor;
        }
    }

    /** Buckets A, B, A, A, newest first, give [A with 3, B with 1, folders A and B]. */
    @Test
    public void loadAlbumsGroupsTheAppFolderByBucketAndSpacesTheGrid() throws Exception {
        // Registering the subclass under the same authority replaces the plain provider that start
        // registered.
        Robolectric.setupContentProvider(RecordingProvider.class, "media");
        RecordingProvider.cursors.clear();
        File a1 = image("a1.png", 4000);
        image("Sub/b.png", 3000);
        File a2 = image("a2.png", 2000);
        File a3 = image("a3.png", 1000);
        // This image is newer than all the others but lies outside the app folder, so it appears
        // in no album.
        image(new File(dir.getParentFile(), "Other/x.png"), 5000, 0, Color.RED);
        List<Album> albums = open().albums;
        // Album 0 lists only the app folder's own bucket, newest first, and skips Sub/b.png.
        assertEquals(List.of(a1.getPath(), a2.getPath(), a3.getPath()), paths(albums.get(0).items));
        List<GalleryItem> folders = albums.get(2).items;
        assertEquals(List.of(dir.getName(), "Sub"), paths(folders));
        // Each folder item carries its bucket's image count in count, and is named by its folder.
        assertEquals(3, folders.get(0).count);
        assertEquals(1, folders.get(1).count);
        // Every query made during the load must have closed its cursor.
        for (Cursor cursor : RecordingProvider.cursors) {
            assertTrue(cursor.isClosed());
        }

        // 2 columns, 10dp at density 1: edges 10px, inner gap 5 + 5.
        RecyclerView.LayoutManager grid = list().getLayoutManager();
        // The columns alternate 10 left with 5 right and 5 left with 10 right; only the first row
        // gets a top edge of 10, so the third cell, in row two, has 0, and every cell has 10 at
        // the bottom.
        int[][] offsets = {{10, 10, 5, 10}, {5, 10, 10, 10}, {10, 0, 5, 10}};
        for (int i = 0; i < 3; i++) {
            View cell = row(i);
            assertArrayEquals(offsets[i], new int[] {grid.getLeftDecorationWidth(cell),
                    grid.getTopDecorationHeight(cell), grid.getRightDecorationWidth(cell),
                    grid.getBottomDecorationHeight(cell)});
        }
    }

    @Test
    public void loadAlbumsWithNoAppImageLeavesOnlyAnEmptyFolderAlbum() throws Exception {
        // The only image lies outside the app folder, so no bucket of the app is found.
        image(new File(dir.getParentFile(), "Other/x.png"), 1000, 0, Color.RED);
        List<Album> albums = open().albums;
        // Only one album comes back, against three above, and it is empty, so the list lays out no
        // rows.
        assertEquals(1, albums.size());
        assertTrue(albums.get(0).items.isEmpty());
        assertEquals(0, list().getChildCount());
    }
}
