/*
 * onCreate decodes the intent's path, scales it to MAX_SIZE and hands it to setPhoto, which sets
 * basePhoto, photo and the view together. myClickHandler routes the toolbar buttons. Filters show
 * a horizontal bar, and each selection is drawn onto a copy of basePhoto. Crop, tilt and stickers
 * each open one fragment through showTool. Their listener classes turn the fragment's result into
 * a new photo via setPhoto, then removeTool takes the fragment away. save compresses the current
 * photo to a JPEG, inserts it into the media store and finishes with RESULT_OK.
 */
package com.bramerel.collage.musically.grid.shapeimage.art;

import android.content.ContentValues;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import animefacechanger.avatar.face.swap.R;

import com.bramerel.collage.musically.grid.crop.BitmapUtils;
import com.bramerel.collage.musically.grid.crop.CropFragment;
import com.bramerel.collage.musically.grid.lightfilter.LightFilterHelper;
import com.bramerel.collage.musically.grid.squareartlibrary.FilterAdapter;
import com.bramerel.collage.musically.grid.stickerlibrary.StickerGalleryFragment;
import com.bramerel.collage.musically.grid.stickerlibrary.StickerItem;
import com.bramerel.collage.musically.grid.tilt.TiltConfig;
import com.bramerel.collage.musically.grid.tilt.TiltFragment;
import com.bramerel.collage.musically.grid.tilt.TiltView;
import com.bramerel.collage.musically.grid.utils.StoragePathHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The photo editor. Opens the image at selectedImagePath, no larger than MAX_SIZE, and hosts the
 * filter bar and the crop, tilt and sticker tools, whose results replace the photo. Save writes it
 * into the app folder and registers it in the media store.
 */
public class SquareArtActivity extends AppCompatActivity {

    /**
     * The photo the filters start from; each tool's result becomes the new base.
     */
    Bitmap basePhoto;
    /**
     * The photo shown: the base, or the base with the last tapped filter.
     */
    Bitmap photo;
    ImageView photoView;
    RecyclerView filterBar;
    FilterAdapter filterAdapter;
    /**
     * Created together with the filter bar on the first showFilters call, which must happen before
     * FilterSelected can run.
     */
    LightFilterHelper filterHelper;
    /**
     * The open tool fragment, removed again when it reports.
     */
    Fragment tool;
    /**
     * Null until the first tilt is applied; it is then handed to every later TiltFragment.
     */
    TiltConfig tiltConfig;
    /**
     * A running total that only ever grows. It is passed to the sticker tool's header.
     */
    int placedStickers = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_square_art);
        photoView = findViewById(R.id.square_art_photo);
        filterBar = findViewById(R.id.square_art_filter_bar);

        // The sample size and orientation arrays are discarded; only the upright bitmap is kept. A
        // missing extra passes null, which loadBitmap turns into a null return.
        Bitmap bitmap = BitmapUtils.loadBitmap(getIntent().getStringExtra("selectedImagePath"),
                StoragePathHelper.getStoragePath(this), new int[1], new int[1]);
        if (bitmap == null) {
            Toast.makeText(this, "Can't open this image", Toast.LENGTH_SHORT).show();
            // finish does not end onCreate, so the return is needed to keep the code below from
            // using the null bitmap.
            finish();
            return;
        }
        // A 2000x1000 image with MAX_SIZE 1500 becomes 1500x750.
        int maxSize = getIntent().getIntExtra("MAX_SIZE", 1500);
        float scale = maxSize / (float) Math.max(bitmap.getWidth(), bitmap.getHeight());
        // A scale of 1 or more means the image already fits, so it is never enlarged.
        if (scale < 1) {
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                    Math.round(bitmap.getHeight() * scale), true);
        }
        setPhoto(bitmap);
    }

    /**
     * Both fields are replaced, so a filter shown before a tool is baked into the new base, and
     * later filters start from it.
     */
    void setPhoto(Bitmap bitmap) {
        basePhoto = bitmap;
        photo = bitmap;
        photoView.setImageBitmap(bitmap);
    }

    public void myClickHandler(View v) {
        // Buttons are told apart by view id; an unmatched id does nothing.
        int id = v.getId();
        if (id == R.id.square_art_button_filters) {
            showFilters();
        } else if (id == R.id.square_art_button_crop) {
            CropFragment crop = new CropFragment();
            // The shown photo is cropped, including any selected filter.
            crop.setSourceBitmap(photo);
            crop.setListener(new CropResult());
            showTool(crop);
        } else if (id == R.id.square_art_button_tilt) {
            // Scaling down 8 times and back up is blur enough for the area outside the focus.
            Bitmap small = Bitmap.createScaledBitmap(photo, Math.max(1, photo.getWidth() / 8),
                    Math.max(1, photo.getHeight() / 8), true);
            TiltFragment tilt = new TiltFragment();
            // The sharp and blurred bitmaps are handed over at the same size.
            tilt.setBitmaps(photo, Bitmap.createScaledBitmap(small, photo.getWidth(), photo.getHeight(), true));
            tilt.setTiltConfig(tiltConfig);
            tilt.setListener(new TiltResult());
            showTool(tilt);
        } else if (id == R.id.square_art_button_stickers) {
            StickerGalleryFragment stickers = new StickerGalleryFragment();
            stickers.setStickerListener(new StickerResult());
            showTool(stickers);
            // showTool commits asynchronously. Executing the pending add here means the fragment
            // has gone through its creation before updateHeader is called on it.
            getSupportFragmentManager().executePendingTransactions();
            stickers.updateHeader(placedStickers);
        } else if (id == R.id.square_art_button_save) {
            save();
        }
    }

    /**
     * tool tracks only the most recently opened fragment, and removeTool removes only that one.
     */
    void showTool(Fragment fragment) {
        tool = fragment;
        // commit, not commitNow, so the fragment is added on a later pass of the main thread.
        getSupportFragmentManager().beginTransaction().add(R.id.square_art_tool_container, fragment).commit();
    }

    void removeTool() {
        // tool is null afterwards, so listeners must read it before calling this, as TiltResult
        // does.
        getSupportFragmentManager().beginTransaction().remove(tool).commit();
        tool = null;
    }

    void showFilters() {
        // The adapter, the helper and the layout manager are built once. Later calls only make the
        // bar visible again.
        if (filterAdapter == null) {
            TypedArray thumbnails = getResources().obtainTypedArray(R.array.filter_thumbnails);
            int[] ids = new int[thumbnails.length()];
            for (int i = 0; i < ids.length; i++) {
                // An entry without a resource gives 0.
                ids[i] = thumbnails.getResourceId(i, 0);
            }
            // recycle hands the TypedArray back, so it must not be read after this line.
            thumbnails.recycle();
            filterHelper = new LightFilterHelper(this);
            filterAdapter = new FilterAdapter(ids, new FilterClick(), android.R.color.transparent,
                    R.color.lib_footer_button_color_pressed, ids.length, false);
            filterAdapter.setListener(new FilterSelected());
            filterBar.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
            filterBar.setAdapter(filterAdapter);
        }
        filterBar.setVisibility(View.VISIBLE);
    }

    void save() {
        File dir = new File(StoragePathHelper.getStoragePath(this));
        // If the folder cannot be made, opening the file below throws FileNotFoundException and
        // the save stops with a toast.
        dir.mkdirs();
        // The file is named by the current time in milliseconds, so saves made at different
        // moments do not overwrite each other.
        File file = new File(dir, System.currentTimeMillis() + ".jpg");
        try {
            FileOutputStream out = new FileOutputStream(file);
            // Quality is 90 out of 100, and JPEG keeps no transparency.
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
        } catch (IOException e) {
            Toast.makeText(this, "Can't save the image", Toast.LENGTH_SHORT).show();
            return;
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
        // DATE_MODIFIED is in seconds, hence the division. It puts the new image first in
        // CollageFragment's newest-first order.
        values.put(MediaStore.Images.Media.DATE_MODIFIED, System.currentTimeMillis() / 1000);
        getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        Toast.makeText(this, "Saved to " + file.getAbsolutePath(), Toast.LENGTH_SHORT).show();
        // A caller that started this activity for a result learns that a file was saved.
        setResult(RESULT_OK);
        finish();
    }

    class CropResult implements CropFragment.CropListener {

        @Override
        public void onCancel() {
            removeTool();
        }

        @Override
        public void onCrop(int left, int top, int right, int bottom) {
            // Coordinates are in photo's pixels, and width is right - left. So 10, 20, 110, 220
            // yields a 100x200 bitmap.
            setPhoto(Bitmap.createBitmap(photo, left, top, right - left, bottom - top));
            removeTool();
        }
    }

    class TiltResult implements TiltFragment.TiltCallback {

        @Override
        public void onApply(TiltConfig config) {
            // Read before removeTool clears tool. render takes both bitmaps back from this
            // fragment.
            TiltFragment tilt = (TiltFragment) tool;
            setPhoto(TiltView.render(tilt.bitmap, tilt.overlayBitmap, config));
            // Stored so the next TiltFragment receives these settings.
            tiltConfig = config;
            removeTool();
        }

        @Override
        public void onCancel() {
            removeTool();
        }
    }

    class StickerResult implements StickerGalleryFragment.StickerSelectionListener {

        /**
         * Refreshes the open sticker fragment's header with the count placed so far. tool is cast,
         * so it must be that fragment.
         */
        @Override
        public void onReset() {
            ((StickerGalleryFragment) tool).updateHeader(placedStickers);
        }

        /**
         * Each sticker is a quarter of the photo's shorter side, and the stickers are spaced evenly
         * along the photo's middle row: two on a 400-wide photo are centred at x 133 and 267.
         */
        @Override
        public void onStickersSelected(StickerItem[] items) {
            // A mutable ARGB_8888 copy is needed because a Canvas draws only into a mutable
            // bitmap.
            Bitmap bitmap = photo.copy(Bitmap.Config.ARGB_8888, true);
            Canvas canvas = new Canvas(bitmap);
            // A quarter of the shorter side: a 400x300 photo gives 75-pixel stickers.
            int size = Math.min(bitmap.getWidth(), bitmap.getHeight()) / 4;
            for (int i = 0; i < items.length; i++) {
                // Multiplying before dividing spreads the stickers evenly. Three stickers on a
                // 400-wide photo are centred at x 100, 200 and 300.
                int x = bitmap.getWidth() * (i + 1) / (items.length + 1);
                int y = bitmap.getHeight() / 2;
                Drawable sticker = ContextCompat.getDrawable(SquareArtActivity.this, items[i].drawableId);
                // Odd sizes lose a pixel: size 75 gives bounds 74 wide, because 75/2 = 37 on each
                // side.
                sticker.setBounds(x - size / 2, y - size / 2, x + size / 2, y + size / 2);
                sticker.draw(canvas);
            }
            // Counted before the tool is removed, so the next sticker tool's header includes these
            // stickers.
            placedStickers += items.length;
            setPhoto(bitmap);
            removeTool();
        }
    }

    class FilterClick implements FilterAdapter.OnItemClickListener {

        @Override
        public void onItemClick(int position) {
            // This only scrolls the bar; the filter itself is applied by FilterSelected.
            filterBar.smoothScrollToPosition(position);
        }
    }

    class FilterSelected implements FilterAdapter.OnFilterSelectedListener {

        /**
         * Applies the preset to a copy of the base, so presets tapped in turn do not pile up.
         */
        @Override
        public void onFilterSelected(int position) {
            Bitmap copy = basePhoto.copy(Bitmap.Config.ARGB_8888, true);
            // applyFilterAt changes the bitmap it is given, which is why the copy is then shown as
            // the result.
            filterHelper.applyFilterAt(copy, position);
            // basePhoto stays untouched. Only photo and the view change, so a tool opened next
            // works on the filtered image.
            photo = copy;
            photoView.setImageBitmap(copy);
        }
    }
}
