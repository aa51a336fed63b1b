/*
 * Runs the collage app's home screen. onCreate loads a banner and an interstitial ad and wires
 * buttons that open collage or saved-collection fragments in the gallery container, or show the
 * image chooser. Actions that need storage first pass hasStoragePermission, which either lets them
 * run at once or starts a permission request and stops. Gallery results (code 102) go to the
 * shared PhotoSource, whose ready listener calls checkImageAndOpen, while camera results (code 54)
 * set the PhotoSource path directly; both routes end in openSquareArtEditor. Back presses go to
 * the chooser, then open fragments, then a two-press exit.
 */
package com.bramerel.collage.musically.grid.picartcollage;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import animefacechanger.avatar.face.swap.R;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.bramerel.collage.musically.grid.crop.BitmapUtils;
import com.bramerel.collage.musically.grid.collage.CollageHelper;
import com.bramerel.collage.musically.grid.collage.ScreenUtils;
import com.bramerel.collage.musically.grid.helper.AnalyticsHelper;
import com.bramerel.collage.musically.grid.helper.PhotoSource;
import com.bramerel.collage.musically.grid.helper.SelectImageDialog;
import com.bramerel.collage.musically.grid.gallery.CollageFragment;
import com.bramerel.collage.musically.grid.gallery.CollectionFragment;
import com.bramerel.collage.musically.grid.shapeimage.art.SquareArtActivity;

import java.io.File;

public class MainCollageActivity extends AppCompatActivity {
    /**
     * Set by the first back press that reaches the exit step and cleared by resetBackFlagTask two
     * seconds later; while it is true, the next back press finishes the activity.
     */
    boolean backPressed = false;
    /**
     * Created once per activity, so every delayed post in onBackPressed schedules this same reset
     * runnable.
     */
    private final Runnable resetBackFlagTask = new ResetBackFlagTask();
    /**
     * Static, so the value is shared by all instances of this activity for the life of the
     * process; the templates button sets it to false.
     */
    private static boolean squareMode;
    /**
     * Holds the chosen image path; created in onCreate and created again in onActivityResult if it
     * is null when a result arrives.
     */
    public PhotoSource photoSource;
    /**
     * Created lazily through initChooser the first time handleSelection or onBackPressed needs it.
     */
    SelectImageDialog selectDialog;
    /**
     * Stays null until onBackPressed looks it up, so earlier calls pass null into handleSelection
     * and rely on that method's own lookup.
     */
    View selectImageContainer;
    private CollageFragment fragment;
    /**
     * Loaded in onCreate and handed to the fragments and to AnalyticsHelper.logClick, which
     * receive it for showing.
     */
    private InterstitialAd interstitialAd;
    private Handler handler;
    private AdView adView;

    /**
     * Called from PhotoSourceListener once PhotoSource reports ready, so photoSource.imagePath
     * must already be set; it reads the image size under the limit from ScreenUtils.computeMaxSize
     * before opening the editor.
     */
    private void checkImageAndOpen() {
        Point point = BitmapUtils.getImageSize(new File(photoSource.imagePath), ScreenUtils.computeMaxSize(this, 1, 1500.0f));
        if (point != null && point.x == -1) {
            openSquareArtEditor();
        } else {
            openSquareArtEditor();
        }
    }

    /**
     * Builds the same fixed file under the external storage root on every call, so
     * captureImageFromCamera can name it as the camera output and onActivityResult can find the
     * photo again without reading the result intent.
     */
    private Uri getCameraUri() {
        return Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "pic.jpg"));
    }

    /**
     * Shows the chooser anchored at view for MODE_SELECT or hides it for MODE_CLOSE, and any other
     * mode does nothing. A null view falls back to looking up select_image_container, and the
     * dialog is created on first use.
     */
    void handleSelection(View view, View caller, int id, int mode) {
        if (view == null) {
            view = findViewById(R.id.select_image_container);
        }
        if (selectDialog == null) {
            initChooser();
        }
        if (selectDialog != null) {
            if (mode == SelectImageDialog.MODE_SELECT) {
                selectDialog.showAt(view, caller, id);
            }
            if (mode == SelectImageDialog.MODE_CLOSE) {
                selectDialog.hide(view);
            }
        }
    }

    /**
     * Continues only when the API level is below 23 or storage is already granted; otherwise the
     * permission request just started carries the code computed below, and this call does nothing
     * more.
     */
    public void showMyCollages(boolean shapeMode, boolean gridMode) {
        // the permission request code encodes which modes were asked for
        int permissionRequestCode = 112;
        // Shape only gives 114, grid only 115, both 116, and neither keeps 112; the my-collages
        // button calls showMyCollages(true, false), so it requests with 114.
        if (shapeMode && !gridMode) {
            permissionRequestCode = 114;
        } else if (!shapeMode && gridMode) {
            permissionRequestCode = 115;
        } else if (shapeMode && gridMode) {
            permissionRequestCode = 116;
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || hasStoragePermission(permissionRequestCode)) {
            // Raises the gallery container above its siblings before the fragment is added, so the
            // fragment shows over the home buttons.
            findViewById(getGalleryContainerId()).bringToFront();
            CollageHelper.addCollectionFragment(this, getGalleryContainerId(), interstitialAd, true);
        }
    }

    /**
     * Uses the same permission gate and request-code mapping as showMyCollages, then sets the
     * modes on the CollageFragment that CollageHelper returns. For example, the shapes button
     * calls openGridFragment(true, false, true), which requests with 114 if needed and opens the
     * fragment with shape and circle mode on and the default start page.
     */
    public void openGridFragment(boolean shapeMode, boolean gridMode, boolean circleMode) {
        // the permission request code encodes which modes were asked for
        int permissionRequestCode = 112;
        if (shapeMode && !gridMode) {
            permissionRequestCode = 114;
        } else if (!shapeMode && gridMode) {
            permissionRequestCode = 115;
        } else if (shapeMode && gridMode) {
            permissionRequestCode = 116;
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || hasStoragePermission(permissionRequestCode)) {
            findViewById(getGalleryContainerId()).bringToFront();
            fragment = CollageHelper.addCollageFragment(this, getGalleryContainerId(), interstitialAd, true);
            fragment.setShapeMode(shapeMode);
            fragment.setGridMode(gridMode);
            fragment.setCircleMode(circleMode);
            // Only openings without grid mode reset the start page to PAGE_DEFAULT; grid openings
            // keep the fragment's own start page.
            if (!gridMode) {
                fragment.setStartPage(CollageFragment.PAGE_DEFAULT);
            }
        }
    }

    /**
     * Returns true only when WRITE_EXTERNAL_STORAGE is already granted. Otherwise it shows the
     * rationale or requests directly, and returns false so the caller stops.
     */
    public boolean hasStoragePermission(int requestCode) {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // True when the user has declined before; the rationale dialog then asks again with
            // the same request code once the user taps Ok.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                this.showPermissionRationale(requestCode);
                return false;
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
                return false;
            }
        } else {
            return true;
        }
    }

    public void showPermissionRationale(final int permissionRequest) {

        // Not cancelable, so the dialog closes only through Ok, which starts the permission
        // request.
        new AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle(R.string.permission_education_title)
                .setMessage(R.string.permission_education_message)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityCompat.requestPermissions(MainCollageActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequest);
                    }
                })
                .show();
    }

    /**
     * The same code serves the permission request and startActivityForResult; myClickHandler
     * passes 102, which onActivityResult routes to PhotoSource.handleResult.
     */
    public void pickImageFromGallery(int code) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || hasStoragePermission(code)) {
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            try {
                startActivityForResult(Intent.createChooser(intent, "Select Picture"), code);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(this, this.getString(R.string.save_image_lib_no_gallery), Toast.LENGTH_SHORT).show();
            }
        }
    }

    public void captureImageFromCamera(int code) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || hasStoragePermission(code)) {
            try {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // EXTRA_OUTPUT asks the camera app to write the full image to the fixed file from
                // getCameraUri; code 54 makes onActivityResult read that same path.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, getCameraUri());
                startActivityForResult(intent, code);
            } catch (Exception e) {
                // Any failure starting the camera, not just a missing app, ends up here.
                Toast.makeText(getApplicationContext(), getString(R.string.photo_activity_no_camera), Toast.LENGTH_LONG).show();
            }
        }
    }

    protected void openSquareArtEditor() {
        // The limit is computed from the screen and sent as MAX_SIZE so the editor works within
        // it.
        int maxSize = ScreenUtils.computeMaxSize(this, 1, 1500.0f);
        Intent intent;
        if (squareMode) {
            intent = new Intent(getApplicationContext(), SquareArtActivity.class);
        } else {
            intent = new Intent(getApplicationContext(), SquareArtActivity.class);
        }
        // The extra keys are plain strings, so they must match the ones the receiving activity
        // reads.
        intent.putExtra("selectedImagePath", photoSource.imagePath);
        intent.putExtra("isSession", false);
        intent.putExtra("MAX_SIZE", maxSize);
        ScreenUtils.setupWindow(this);
        startActivityForResult(intent, 45);
    }

    /**
     * Tries the store app link first; if no app handles it, falls back to the web store page, and
     * if that also fails shows a toast.
     */
    void openStorePage() {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
        } catch (ActivityNotFoundException e) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
            } catch (Exception e1) {
                Toast.makeText(this, "Can\'t open browser to go to store", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Registers PhotoSourceListener, so a ready PhotoSource triggers checkImageAndOpen.
     */
    public void initPhotoSource() {
        this.photoSource = new PhotoSource(this);
        this.photoSource.setReadyListener(new MainCollageActivity.PhotoSourceListener());
    }

    void initChooser() {
        this.selectDialog = new SelectImageDialog(this);
    }

    /**
     * The gallery and camera buttons first show the chooser for the tapped view, then start the
     * picker with 102 or the camera with 54; tapping the container only shows the chooser.
     */
    public void myClickHandler(View v) {
        int viewId = v.getId();
        if (viewId == R.id.select_dialog_button_gallery) {
            handleSelection(selectImageContainer, v, viewId, SelectImageDialog.MODE_SELECT);
            pickImageFromGallery(102);
        } else if (viewId == R.id.select_dialog_button_camera) {
            handleSelection(selectImageContainer, v, viewId, SelectImageDialog.MODE_SELECT);
            captureImageFromCamera(54);
        } else if (viewId == R.id.select_image_container) {
            handleSelection(selectImageContainer, v, viewId, SelectImageDialog.MODE_SELECT);
        }
    }

    /**
     * Returning true makes onBackPressed ask for a second press; a subclass returning false exits
     * on the first press that reaches the exit step.
     */
    public boolean shouldConfirmExit() {
        return true;
    }

    /**
     * Overridable so a subclass can host the gallery fragments elsewhere; showMyCollages and
     * openGridFragment both use this id.
     */
    protected int getGalleryContainerId() {
        return R.id.montagens_gallery_fragment_container;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Guards against photoSource being null when the result arrives, so both branches below
        // can use it.
        if (photoSource == null) {
            initPhotoSource();
        }
        // The returned intent goes to PhotoSource; the editor is opened through the ready
        // listener, not from this branch.
        if (requestCode == 102) {
            if (resultCode == Activity.RESULT_OK) {
                photoSource.handleResult(data);
            }
        } else if (requestCode == 54) {
            if (resultCode == Activity.RESULT_OK) {
                // The photo's location comes from the fixed camera URI rather than from data, and
                // it is used only with RESULT_OK.
                Uri picUri = getCameraUri();
                photoSource.imagePath = picUri.getPath();
                if (photoSource.imagePath != null) {
                    // The editor opens only when the size lookup returns non-null for the captured
                    // file.
                    Point imageSize = BitmapUtils.getImageSize(new File(photoSource.imagePath), ScreenUtils.computeMaxSize(this, 1, 1500f));
                    if (imageSize != null) {
                        openSquareArtEditor();
                    }
                }
            }
        }
    }

    /**
     * Each stage takes the press if it can: the chooser first, then an open collage fragment, then
     * the collection fragment, and only then the exit logic.
     */
    @Override
    public void onBackPressed() {
        if (selectImageContainer == null) {
            selectImageContainer = findViewById(R.id.select_image_container);
        }
        if (selectDialog == null) {
            initChooser();
        }
        if (!selectDialog.handleBack(selectImageContainer)) {
            CollageFragment gridFrag = CollageHelper.findCollageFragment(this);
            if (gridFrag != null && gridFrag.canHandleBack()) {
                gridFrag.close();
            } else {
                CollectionFragment listFrag = CollageHelper.findCollectionFragment(this);
                if (listFrag != null && listFrag.canHandleBack()) {
                    listFrag.handleBack();
                } else if (!shouldConfirmExit()) {
                    finish();
                } else {
                    // a second back press within two seconds exits
                    if (backPressed) {
                        finish();
                    } else {
                        backPressed = true;
                        Toast.makeText(this, R.string.save_image_lib_press_back, Toast.LENGTH_SHORT).show();
                        // Posts resetBackFlagTask after 2000 ms: a press at 0 ms and another at
                        // 1500 ms finishes the activity, while a second press at 2500 ms only
                        // shows the toast again.
                        handler = new Handler();
                        handler.postDelayed(resetBackFlagTask, 2000);
                    }
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_main);
        // Starts loading the interstitial here, because the fragments and AnalyticsHelper.logClick
        // receive this same object.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.interstital_ad_id));
        interstitialAd.loadAd(new AdRequest.Builder().build());
        adView = findViewById(R.id.adv_home);
        adView.loadAd(new AdRequest.Builder().build());

        // The grids and create buttons both open the collage fragment with all modes off, which
        // uses request code 112.
        findViewById(R.id.btn_grids).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyticsHelper.logClick(interstitialAd, MainCollageActivity.this, "MainCollageActivity_LayoutButton");
                openGridFragment(false, false, false);
            }
        });

        findViewById(R.id.btn_templates).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyticsHelper.logClick(interstitialAd, MainCollageActivity.this, "MainCollageActivity_SquareButton");
                // Clears the shared static flag, then closes the chooser.
                squareMode = false;
                int id = view.getId();
                handleSelection(selectImageContainer, view, id, SelectImageDialog.MODE_CLOSE);
            }
        });

        findViewById(R.id.btn_shapes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyticsHelper.logClick(interstitialAd, MainCollageActivity.this, "MainCollageActivity_ShapeButton");
                openGridFragment(true, false, true);
            }
        });

        findViewById(R.id.btn_store).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openStorePage();
            }
        });

        findViewById(R.id.btn_mycollages).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showMyCollages(true, false);
            }
        });

        findViewById(R.id.btn_create).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                AnalyticsHelper.logClick(interstitialAd, MainCollageActivity.this, "MainCollageActivity_LayoutCircleButton");
                openGridFragment(false, false, false);
            }
        });

        // Created after the layout and buttons, so onActivityResult normally finds photoSource
        // already set.
        initPhotoSource();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the banner's child views before destroying it when the activity goes away.
        if (adView != null) {
            adView.removeAllViews();
            adView.destroy();
        }
    }

    /**
     * An inner class, so it can reach the activity's private checkImageAndOpen when PhotoSource
     * reports ready.
     */
    class PhotoSourceListener implements PhotoSource.OnReadyListener {
        @Override
        public void onReady() {
            checkImageAndOpen();
        }
    }

    /**
     * Runs on the handler from onBackPressed to close the two-second exit window.
     */
    class ResetBackFlagTask implements Runnable {
        @Override
        public void run() {
            backPressed = false;
        }

    }
}
