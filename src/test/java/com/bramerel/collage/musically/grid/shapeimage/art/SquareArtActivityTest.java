/*
 * Runs the photo editor the way the home screen opens it, through the intent the home screen
 * itself starts for a picked file. setUp writes a 400x300 checkerboard JPEG into the app's storage
 * folder. Tests then open it, act through buttons, touches and list clicks, and read the result
 * back from the editor's photo. The photo must also be the bitmap the main ImageView displays. The
 * tests cover loading and size limits, cropping, tilt blur, stickers and their limit, saving with
 * MediaStore registration, and the filter bar. open must run before any helper that reads the
 * editor field.
 */
package com.bramerel.collage.musically.grid.shapeimage.art;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import animefacechanger.avatar.face.swap.R;

import com.bramerel.collage.musically.grid.crop.CropView;
import com.bramerel.collage.musically.grid.picartcollage.MainCollageActivity;
import com.bramerel.collage.musically.grid.utils.StoragePathHelper;

import host.media.MediaStoreProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class SquareArtActivityTest {

    private File dir;
    private SquareArtActivity editor;
    private ActivityController<SquareArtActivity> controller;

    @Before
    public void setUp() throws Exception {
        // The MediaStore provider and the storage grant must exist before the editor starts, since
        // saving writes a file and inserts a MediaStore row.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        dir = new File(StoragePathHelper.getStoragePath(RuntimeEnvironment.getApplication()));
        dir.mkdirs();
        // A 400x300 checkerboard of 4-pixel squares: blurring and filters change it visibly.
        Bitmap image = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 300; y++) {
            for (int x = 0; x < 400; x++) {
                // The squares are 4 pixels wide, so each pixel differs from its neighbours 4
                // pixels away. Any blur or resampling therefore changes pixel values.
                image.setPixel(x, y, (x / 4 + y / 4) % 2 == 0 ? 0xFF3060C0 : 0xFFE0B040);
            }
        }
        try (FileOutputStream out = new FileOutputStream(new File(dir, "source.jpg"))) {
            // Quality 100 keeps the decoded pixels close to the two checker colours, so blur and
            // filter changes show up in exact pixel comparisons.
            image.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
    }

    /** The editor as the home screen starts it for a picked file. */
    private Intent pick(File file) {
        MainCollageActivity home = Robolectric.buildActivity(MainCollageActivity.class).setup().get();
        // Code 102 is the code the home screen's gallery pick result is handled under. A file Uri
        // needs no MediaStore row to yield a path.
        home.onActivityResult(102, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        return shadowOf(home).getNextStartedActivityForResult().intent;
    }

    private void open() {
        // The controller is kept so a test can later drive the editor through pause, stop and
        // restart.
        controller = Robolectric.buildActivity(SquareArtActivity.class, pick(new File(dir, "source.jpg"))).setup();
        editor = controller.get();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void tap(int id) {
        editor.findViewById(id).performClick();
        idle();
    }

    private void touch(View view, int action, float x, float y) {
        // A down time of 0 serves every event in the gesture. Only the action and coordinates
        // matter to the view.
        view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0));
    }

    private Bitmap photo() {
        Bitmap shown = ((BitmapDrawable) ((ImageView) editor.findViewById(R.id.square_art_photo)).getDrawable()).getBitmap();
        // The displayed drawable and the editor's photo field must be the same instance, so edits
        // are both kept and shown.
        assertSame(editor.photo, shown);
        return shown;
    }

    @Test
    public void opensThePickedImageWithinMaxSizeAndFinishesOnAnUnreadableOne() throws Exception {
        open();
        assertEquals(400, photo().getWidth());
        assertEquals(300, photo().getHeight());

        // The MAX_SIZE extra overrides the home screen's value. The photo is scaled to fit 200 on
        // its longer side, keeping 4:3: 400x300 becomes 200x150.
        Intent small = pick(new File(dir, "source.jpg")).putExtra("MAX_SIZE", 200);
        editor = Robolectric.buildActivity(SquareArtActivity.class, small).setup().get();
        assertEquals(200, photo().getWidth());
        assertEquals(150, photo().getHeight());

        File text = new File(dir, "notes.jpg");
        // An empty file cannot be decoded, so the editor finishes right away and shows a toast.
        new FileOutputStream(text).close();
        editor = Robolectric.buildActivity(SquareArtActivity.class, pick(text)).setup().get();
        assertTrue(editor.isFinishing());
        assertEquals("Can't open this image", ShadowToast.getTextOfLatestToast());
    }

    private CropView crop() {
        tap(R.id.square_art_button_crop);
        // The crop view is the only child the container holds while cropping.
        return (CropView) ((ViewGroup) editor.findViewById(R.id.crop_view_container)).getChildAt(0);
    }

    private void assertCropped(CropView view, int width, int height) {
        // Crop bounds are measured in photo pixels, so after Ok the photo's size must equal their
        // width and height. Ok also removes the crop container.
        assertEquals(width, view.getRightPos() - view.getLeftPos());
        assertEquals(height, view.getBottomPos() - view.getTopPos());
        tap(R.id.button_ok);
        assertEquals(width, photo().getWidth());
        assertEquals(height, photo().getHeight());
        assertNull(editor.findViewById(R.id.crop_view_container));
    }

    @Test
    public void cropInRatioAndFreeModeAndCancel() {
        open();
        CropView view = crop();
        // button2 must produce a 300x300 crop, the largest square in the 400x300 photo.
        tap(R.id.button2);
        // Leaving and coming back keeps the one crop view with its mode.
        controller.pause().stop().restart().start().resume();
        assertEquals(1, ((ViewGroup) editor.findViewById(R.id.crop_view_container)).getChildCount());
        assertCropped(view, 300, 300);

        // Free mode: drag the bottom right corner to the middle of the shown image.
        view = crop();
        // The corner handle is found one thirtieth of the smaller screen side in from the view's
        // bottom-right corner. The drag starts there and ends just past the middle of the view.
        int offset = Math.min(editor.getResources().getDisplayMetrics().widthPixels,
                editor.getResources().getDisplayMetrics().heightPixels) / 30;
        float right = view.getWidth() - offset;
        float bottom = view.getHeight() - offset;
        touch(view, MotionEvent.ACTION_DOWN, right, bottom);
        touch(view, MotionEvent.ACTION_MOVE, right / 2 + 20, bottom / 2 + 20);
        touch(view, MotionEvent.ACTION_UP, right / 2 + 20, bottom / 2 + 20);
        // Only the right and bottom edges move, so the left edge stays at 0 and the new size
        // equals the right and bottom positions.
        assertEquals(0, view.getLeftPos());
        assertTrue(view.getRightPos() < 300 && view.getBottomPos() < 300);
        assertCropped(view, view.getRightPos(), view.getBottomPos());

        Bitmap before = photo();
        crop();
        tap(R.id.button_cancel_action);
        // Cancel keeps the same bitmap instance and removes the crop container.
        assertSame(before, photo());
        assertNull(editor.findViewById(R.id.crop_view_container));
    }

    private Bitmap tilt(int modeButton, int button) {
        Bitmap before = photo();
        tap(R.id.square_art_button_tilt);
        tap(modeButton);
        tap(button);
        // Both Ok and cancel must close the tilt container.
        assertNull(editor.findViewById(R.id.tilt_view_container));
        return before;
    }

    @Test
    public void tiltLinearThenRadialBlursOutsideTheFocusOnly() {
        open();
        // Linear: a band across the middle stays sharp, the top edge is blurred.
        Bitmap before = tilt(R.id.tilt_button_linear, R.id.tilt_ok);
        // Both points on row 150 lie in the linear focus band. A pixel near the top edge lies
        // outside it and is blurred.
        assertEquals(before.getPixel(2, 150), photo().getPixel(2, 150));
        assertEquals(before.getPixel(200, 150), photo().getPixel(200, 150));
        assertNotEquals(before.getPixel(201, 2), photo().getPixel(201, 2));

        // Radial: the centre stays sharp, the band's left end is now blurred.
        before = tilt(R.id.tilt_button_radial, R.id.tilt_ok);
        assertEquals(before.getPixel(200, 150), photo().getPixel(200, 150));
        assertNotEquals(before.getPixel(2, 150), photo().getPixel(2, 150));

        before = tilt(R.id.tilt_button_linear, R.id.tilt_cancel);
        // Cancelling a tilt leaves the same bitmap instance.
        assertSame(before, photo());
    }

    /** Taps the category at nav list position navPosition, then the sticker at gridPosition. */
    private void pickSticker(int navPosition, int gridPosition) {
        AbsListView nav = (AbsListView) editor.findViewById(R.id.sticker_nav_drawer);
        nav.performItemClick(null, navPosition, 0);
        idle();
        AbsListView grid = (AbsListView) editor.findViewById(R.id.gridView);
        // The grid's child view is passed along with the position, so the click reaches the
        // adapter the way a real tap would.
        grid.performItemClick(grid.getChildAt(gridPosition), gridPosition, gridPosition);
    }

    private String header() {
        return ((TextView) editor.findViewById(R.id.textView_header)).getText().toString();
    }

    @Test
    public void stickersPickedInTwoCategoriesAreDrawnAndCountTowardTheLimit() {
        open();
        Bitmap before = photo();
        tap(R.id.square_art_button_stickers);
        // Nav row 8 is the first fixed category (accessory), after the header and 7 catalog rows.
        pickSticker(8, 0);
        pickSticker(9, 0);
        // The header counts picked stickers against a limit of 12.
        assertTrue(header(), header().startsWith("2/12"));
        tap(R.id.sticker_gallery_ok);
        assertNull(editor.findViewById(R.id.gridView));
        int[] ids = {R.drawable.sticker_accessory_1, R.drawable.sticker_cat_face_1};
        for (int i = 0; i < 2; i++) {
            int color = BitmapFactory.decodeResource(editor.getResources(), ids[i]).getPixel(32, 32);
            // The two stickers are expected centred at thirds of the width on row 150, so x is 133
            // and 266. There the photo must show each drawable's centre pixel at (32, 32).
            int x = 400 * (i + 1) / 3;
            assertNotEquals(before.getPixel(x, 150), photo().getPixel(x, 150));
            assertEquals(color, photo().getPixel(x, 150));
        }

        // The two placed count toward the limit of 12: the 11th new pick (the 13th) shows the dialog.
        tap(R.id.square_art_button_stickers);
        // Reopening the gallery counts the two placed stickers, so the header starts at 2 before
        // any new pick.
        assertTrue(header(), header().startsWith("2/12"));
        for (int i = 0; i < 10; i++) {
            // These ten picks from nav row 2 bring the count to 12, which is still allowed.
            pickSticker(2, i);
        }
        assertNull(ShadowDialog.getLatestDialog());
        // This pick would make 13, so the limit dialog appears instead of the pick being added.
        pickSticker(2, 10);
        Dialog limit = ShadowDialog.getLatestDialog();
        assertTrue(limit.isShowing());
        limit.dismiss();

        // The menu with the drawer open clears the selection and the header shows only the placed.
        ((DrawerLayout) editor.findViewById(R.id.layout_gallery_fragment_drawer)).openDrawer(Gravity.LEFT, false);
        // With the drawer open, the menu button clears the pending selection. The header drops
        // back to the two placed stickers.
        tap(R.id.imb_fragment_sticker_menu);
        assertTrue(header(), header().startsWith("2/12"));
        pickSticker(2, 10);
        // After clearing, a pick is accepted again, so no new dialog appears and the count becomes
        // 3.
        assertSame(limit, ShadowDialog.getLatestDialog());
        assertTrue(header(), header().startsWith("3/12"));
    }

    @Test
    public void saveWritesIntoTheAppFolderAndRegistersIt() throws Exception {
        open();
        tap(R.id.square_art_button_save);
        // Saving finishes the editor with RESULT_OK, so the caller can reload its list.
        assertTrue(editor.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        Cursor row = editor.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] {MediaStore.Images.Media.DATA}, null, null, null);
        // The only MediaStore row is the saved image. It must sit in the app's storage folder and
        // decode at the photo's full width of 400.
        assertEquals(1, row.getCount());
        row.moveToFirst();
        File saved = new File(row.getString(0));
        row.close();
        assertEquals(dir, saved.getParentFile());
        Bitmap file = BitmapFactory.decodeFile(saved.getPath());
        assertEquals(400, file.getWidth());
        assertTrue(ShadowToast.getTextOfLatestToast().contains(saved.getPath()));
    }

    @Test
    public void filterBarShowsEachTappedPreset() {
        open();
        Bitmap original = photo();
        RecyclerView bar = (RecyclerView) editor.findViewById(R.id.square_art_filter_bar);
        // The filter bar stays hidden until the filters button is tapped.
        assertEquals(View.GONE, bar.getVisibility());
        tap(R.id.square_art_button_filters);
        assertEquals(View.VISIBLE, bar.getVisibility());

        Bitmap first = null;
        // Rows 1 and 2 are tapped in turn. Each tap must mark its row selected with the pressed
        // footer colour and change the photo from the original. From the second tap on, the photo
        // must also differ from the previous preset's result, and row 1 must lose its highlight.
        for (int position = 1; position <= 2; position++) {
            bar.getChildAt(position).performClick();
            idle();
            assertEquals(position, editor.filterAdapter.getSelectedPosition());
            int selected = editor.getResources().getColor(R.color.lib_footer_button_color_pressed);
            assertEquals(selected, ((ColorDrawable) bar.getChildAt(position).getBackground()).getColor());
            assertFalse(photo().sameAs(original));
            if (first != null) {
                assertFalse(photo().sameAs(first));
                assertNotEquals(selected, ((ColorDrawable) bar.getChildAt(1).getBackground()).getColor());
            }
            first = photo();
        }
    }
}
