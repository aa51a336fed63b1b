/*
 * Drives the home screen through Robolectric. Each test launches it from the package's launcher
 * intent, then taps views and feeds activity results. setUp registers a MediaStore provider under
 * the "media" authority, so gallery Uris can be inserted and resolved. Every test calls start
 * before touching activity or shadow, because start fills both fields. The tests check the
 * requests the screen starts: picker, camera, editor, permission prompts and store. They also
 * cover the toasts shown when no app can handle an intent and the order in which Back unwinds the
 * screen.
 */
package com.bramerel.collage.musically.grid.picartcollage;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.View;

import animefacechanger.avatar.face.swap.R;

import com.bramerel.collage.musically.grid.collage.CollageHelper;
import com.bramerel.collage.musically.grid.shapeimage.art.SquareArtActivity;

import host.media.MediaStoreProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainCollageActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private MainCollageActivity activity;
    private ShadowActivity shadow;

    @Before
    public void setUp() {
        // Without this provider, inserts into MediaStore.Images.Media.EXTERNAL_CONTENT_URI would
        // have nothing to resolve against. The gallery test relies on it to turn a picked Uri back
        // into a file path.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
    }

    /**
     * The permission must be granted before the activity is built, because the screen decides on
     * launch clicks whether to ask for it. The launcher intent is checked first, so the tests
     * exercise the real entry point rather than a hand-built intent.
     */
    private void start(boolean storageAllowed) {
        if (storageAllowed) {
            shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE);
        }
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainCollageActivity.class.getName(), launcher.getComponent().getClassName());
        activity = Robolectric.buildActivity(MainCollageActivity.class, launcher).setup().get();
        shadow = shadowOf(activity);
    }

    private void tap(int id) {
        activity.findViewById(id).performClick();
        // Clicks can post work to the main looper; idling runs it so the assertions see its
        // effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void back() {
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static File writeImage(File file) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            // An all-transparent 40x30 bitmap encoded as JPEG is enough for the editor handoff,
            // which only needs a decodable file.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /**
     * Consumes the next started-for-result activity, so each call must match exactly one editor
     * launch. isSession defaults to true in the lookup, so false proves the extra was actually
     * put. MAX_SIZE is the larger screen side capped at 1500; on a 1080x1920 screen, for example,
     * it would be 1500.
     */
    private void assertEditorOpened(String path) {
        ShadowActivity.IntentForResult editor = shadow.getNextStartedActivityForResult();
        assertEquals(45, editor.requestCode);
        assertEquals(SquareArtActivity.class.getName(), editor.intent.getComponent().getClassName());
        assertEquals(path, editor.intent.getStringExtra("selectedImagePath"));
        assertFalse(editor.intent.getBooleanExtra("isSession", true));
        int screenMax = Math.max(activity.getResources().getDisplayMetrics().widthPixels,
                activity.getResources().getDisplayMetrics().heightPixels);
        assertEquals(Math.min(screenMax, 1500), editor.intent.getIntExtra("MAX_SIZE", 0));
    }

    private int visibility(int id) {
        return activity.findViewById(id).getVisibility();
    }

    @Test
    public void launcherOpensHomeScreenWithItsButtons() {
        start(true);
        for (int id : new int[] {R.id.btn_grids, R.id.btn_templates, R.id.btn_shapes, R.id.btn_create,
                R.id.btn_mycollages, R.id.btn_store, R.id.select_image_container, R.id.adv_home}) {
            assertTrue(activity.findViewById(id).isShown());
        }
        // The picker buttons stay gone until the select area is opened.
        assertEquals(View.GONE, visibility(R.id.select_dialog_button_gallery));
    }

    @Test
    public void galleryPickFromMediaStoreOpensEditor() throws Exception {
        start(true);
        tap(R.id.select_image_container);
        assertEquals(View.VISIBLE, visibility(R.id.select_dialog_button_gallery));
        tap(R.id.select_dialog_button_gallery);
        ShadowActivity.IntentForResult picker = shadow.getNextStartedActivityForResult();
        assertEquals(102, picker.requestCode);
        Intent content = picker.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, content.getAction());
        assertEquals("image/*", content.getType());

        File image = writeImage(new File(Environment.getExternalStorageDirectory(), "beach.jpg"));
        ContentValues row = new ContentValues();
        // The DATA column holds the file path. The editor must receive that path, not the content
        // Uri.
        row.put(MediaStore.MediaColumns.DATA, image.getPath());
        Uri picked = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        shadow.receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertEditorOpened(image.getPath());
    }

    @Test
    public void pickResultsWithoutUsablePathOpenNothingAndStreamsAreCopied() throws Exception {
        start(true);
        // A result with no data Uri and a cancelled result with a null intent must both be ignored
        // without throwing.
        activity.onActivityResult(102, Activity.RESULT_OK, new Intent());
        activity.onActivityResult(102, Activity.RESULT_CANCELED, null);
        assertNull(shadow.getNextStartedActivityForResult());

        // A content Uri the media store doesn't know is read as a stream into the cache.
        byte[] bytes = Files.readAllBytes(writeImage(new File(activity.getCacheDir(), "src.jpg")).toPath());
        Uri shared = Uri.parse("content://other.app/images/7");
        shadowOf(app.getContentResolver()).registerInputStream(shared, new ByteArrayInputStream(bytes));
        activity.onActivityResult(102, Activity.RESULT_OK, new Intent().setData(shared));
        // The copy's path is read from photoSource. It must lie in the cache directory and have
        // the same byte count as the source stream.
        String copy = activity.photoSource.imagePath;
        assertTrue(copy.startsWith(activity.getCacheDir().getPath()));
        assertEquals(bytes.length, new File(copy).length());
        assertEditorOpened(copy);
    }

    @Test
    public void cameraCaptureOpensEditorAndMissingPhotoOrCameraDoNot() throws Exception {
        start(true);
        tap(R.id.select_image_container);
        tap(R.id.select_dialog_button_camera);
        ShadowActivity.IntentForResult camera = shadow.getNextStartedActivityForResult();
        assertEquals(54, camera.requestCode);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The capture is told to write to pic.jpg in external storage. The result intent is null,
        // so only the file's presence decides what happens next.
        assertEquals(new File(Environment.getExternalStorageDirectory(), "pic.jpg").getPath(), output.getPath());

        // The camera app returned without writing the photo: nothing opens.
        shadow.receiveResult(camera.intent, Activity.RESULT_OK, null);
        assertNull(shadow.getNextStartedActivityForResult());

        writeImage(new File(output.getPath()));
        shadow.receiveResult(camera.intent, Activity.RESULT_OK, null);
        assertEditorOpened(output.getPath());

        // From here Robolectric resolves intents strictly, so with no camera app registered the
        // capture cannot start and the screen shows its no-camera toast instead.
        shadowOf(app).checkActivities(true);
        tap(R.id.select_dialog_button_camera);
        assertEquals(activity.getString(R.string.photo_activity_no_camera), ShadowToast.getTextOfLatestToast());
        assertNull(shadow.getNextStartedActivityForResult());
    }

    @Test
    public void withoutStoragePermissionEachEntryAsksWithItsCode() {
        start(false);
        tap(R.id.select_image_container);
        // Each entry pairs a button with the request code its permission prompt must carry. The
        // gallery and camera share nothing with the grid buttons: grids and create ask with 112,
        // shapes and my collages with 114.
        int[][] codes = {{R.id.select_dialog_button_gallery, 102}, {R.id.select_dialog_button_camera, 54},
                {R.id.btn_grids, 112}, {R.id.btn_create, 112}, {R.id.btn_shapes, 114}, {R.id.btn_mycollages, 114}};
        for (int[] entry : codes) {
            tap(entry[0]);
            assertEquals(entry[1], shadow.getLastRequestedPermission().requestCode);
            assertEquals(WRITE_EXTERNAL_STORAGE, shadow.getLastRequestedPermission().requestedPermissions[0]);
        }
        // Only the permission requests were started: no picker, no camera.
        for (Intent started; (started = shadow.getNextStartedActivity()) != null; ) {
            assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", started.getAction());
        }
        // A denied entry must not open the collage or collection screens either.
        assertNull(CollageHelper.findCollageFragment(activity));
        assertNull(CollageHelper.findCollectionFragment(activity));

        // After a denial the rationale comes first; its Ok asks again with the same code.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE, true);
        tap(R.id.btn_grids);
        AlertDialog rationale = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(rationale.isShowing());
        // The code is still the 114 left by the last entry, which shows the dialog appeared before
        // any new request. Tapping its Ok then asks with the grid button's own 112.
        assertEquals(114, shadow.getLastRequestedPermission().requestCode);
        rationale.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(112, shadow.getLastRequestedPermission().requestCode);
    }

    @Test
    public void storeOpensMarketThenWebThenToast() throws Exception {
        start(true);
        tap(R.id.btn_store);
        // The first try is the market Uri for this package, which the lenient resolver accepts.
        assertEquals("market://details?id=" + app.getPackageName(), shadow.getNextStartedActivity().getDataString());

        shadowOf(app).checkActivities(true);
        tap(R.id.btn_store);
        // With strict resolution and no handlers at all, both the market and web attempts fail and
        // a toast is shown.
        assertEquals("Can't open browser to go to store", ShadowToast.getTextOfLatestToast());

        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Main");
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        // Registering a browser that handles https lets the web fallback start, while the market
        // Uri still has no handler.
        web.addDataScheme("https");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, web);
        tap(R.id.btn_store);
        assertEquals("https://play.google.com/store/apps/details?id=" + app.getPackageName(),
                shadow.getNextStartedActivity().getDataString());
    }

    @Test
    public void backClosesSelectAreaPickerCollectionThenExitsOnSecondPress() {
        start(true);
        tap(R.id.select_image_container);
        back();
        assertEquals(View.GONE, visibility(R.id.select_dialog_button_gallery));

        tap(R.id.btn_grids);
        // Each layer above the home screen must consume one Back press, and must be unable to
        // handle another after that press.
        assertTrue(CollageHelper.findCollageFragment(activity).canHandleBack());
        back();
        assertFalse(CollageHelper.findCollageFragment(activity) != null
                && CollageHelper.findCollageFragment(activity).canHandleBack());

        tap(R.id.btn_mycollages);
        assertTrue(CollageHelper.findCollectionFragment(activity).canHandleBack());
        back();
        assertFalse(CollageHelper.findCollectionFragment(activity) != null
                && CollageHelper.findCollectionFragment(activity).canHandleBack());
        // The home screen is still alive at this point. Only the following presses decide whether
        // it exits.
        assertFalse(activity.isFinishing());

        back();
        // The first Back on the bare home screen shows a hint toast instead of finishing.
        assertEquals(activity.getString(R.string.save_image_lib_press_back), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // Waiting 2100 ms lets the first press lapse. The next press therefore only shows the hint
        // again, and it takes one more press within the window to finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        back();
        assertFalse(activity.isFinishing());
        back();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void templatesClosesSelectArea() {
        start(true);
        tap(R.id.select_image_container);
        // Tapping templates also hides both picker buttons of an open select area.
        tap(R.id.btn_templates);
        assertEquals(View.GONE, visibility(R.id.select_dialog_button_gallery));
        assertEquals(View.GONE, visibility(R.id.select_dialog_button_camera));
    }
}
