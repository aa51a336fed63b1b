/*
 * Builds its grid in onCreateView from one media store query, so the album list is fixed when the
 * view is created. ItemClickListener switches from the album page to a photo page by swapping the
 * adapter in place, and openAlbum records which page is shown. A picked photo is handed as a file
 * Uri to the host activity's photoSource, after which close() removes the fragment. The host must
 * be a MainCollageActivity, or the cast on a photo tap throws ClassCastException.
 */
package com.bramerel.collage.musically.grid.gallery;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.bramerel.collage.musically.grid.picartcollage.MainCollageActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The album picker: a grid of the device's albums, then of the tapped album's photos. A tapped
 * photo goes to the home screen's PhotoSource, which opens it in the editor, and the picker closes.
 */
public class CollageFragment extends Fragment {

    /**
     * The album page, where the picker starts.
     */
    public static final int PAGE_DEFAULT = 0;

    // As the home screen's buttons set them; every mode starts on the album page.
    boolean shapeMode;
    boolean gridMode;
    boolean circleMode;
    int startPage = PAGE_DEFAULT;

    /**
     * The order of this list is the order of the album page's cells. onItemClick relies on that to
     * map a tapped position back to an album.
     */
    List<Album> albums;
    /**
     * The album whose photos are shown; null while the albums are shown.
     */
    Album openAlbum;
    GridView gridView;

    public void setShapeMode(boolean shapeMode) {
        this.shapeMode = shapeMode;
    }

    public void setGridMode(boolean gridMode) {
        this.gridMode = gridMode;
    }

    public void setCircleMode(boolean circleMode) {
        this.circleMode = circleMode;
    }

    public void setStartPage(int startPage) {
        this.startPage = startPage;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        gridView = new GridView(getActivity());
        gridView.setNumColumns(3);
        // Opaque, so the home screen does not show through.
        gridView.setBackgroundColor(Color.WHITE);
        gridView.setOnItemClickListener(new ItemClickListener());

        // This must run before the loop below, which reads albums.
        loadAlbums();
        // A label makes GalleryAdapter show the album's name and count.
        List<GalleryItem> folders = new ArrayList<>();
        for (Album album : albums) {
            // loadAlbums creates an album only while adding its first row, so orientations.get(0)
            // always has an element. count is the album's image total; a bucket of 12 photos shows
            // 12.
            folders.add(new GalleryItem(getActivity(), album.name, album.ids.size(), true,
                    album.firstId, album.orientations.get(0)));
        }
        // Adapter position equals the index in albums.
        gridView.setAdapter(new GalleryAdapter(getActivity(), folders, gridView));
        return gridView;
    }

    /**
     * Groups all images of the media store by bucket, newest first. An album's first image is
     * its newest.
     */
    private void loadAlbums() {
        // The lists are reset on each call, so a recreated view queries afresh instead of
        // appending duplicates.
        albums = new ArrayList<>();
        // bucketIds runs parallel to albums: a bucket id's index here is its Album's index there.
        List<Integer> bucketIds = new ArrayList<>();
        String[] columns = new String[] {
                MediaStore.Images.Media._ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.ImageColumns.ORIENTATION,
                MediaStore.MediaColumns.DATA
        };
        Cursor cursor = getActivity().getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null,
                MediaStore.Images.Media.DATE_MODIFIED + " DESC");
        // A null cursor or an empty result leaves albums empty, so the album page shows no cells.
        if (cursor != null && cursor.moveToFirst()) {
            do {
                // Column indexes follow the columns array: 0 is the id, 1 the bucket name, 2 the
                // bucket id, 3 the orientation and 4 the file path. Reordering the array means
                // changing every index.
                int bucketId = cursor.getInt(2);
                Album album;
                // Because rows are sorted by date, rows of one bucket can be interleaved with
                // other buckets. That is why the bucket is looked up rather than assumed to be the
                // last one seen.
                if (bucketIds.contains(bucketId)) {
                    album = albums.get(bucketIds.indexOf(bucketId));
                } else {
                    album = new Album();
                    album.bucketId = bucketId;
                    album.name = cursor.getString(1);
                    album.firstId = cursor.getLong(0);
                    bucketIds.add(bucketId);
                    albums.add(album);
                }
                // Every row is appended here, including the row that created the album, so
                // ids.get(0) equals firstId.
                album.ids.add(cursor.getLong(0));
                album.orientations.add(cursor.getInt(3));
                album.paths.add(cursor.getString(4));
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * True while the picker is shown, so back closes it.
     */
    public boolean canHandleBack() {
        // isVisible also needs the fragment to be added, with its view attached and not hidden.
        return isVisible();
    }

    public void close() {
        // commitNow finishes the removal before close returns, so the picker is already gone when
        // onItemClick ends.
        getFragmentManager().beginTransaction().remove(this).commitNow();
    }

    /**
     * On the album page a tap opens that album; on its photo page a tap picks that photo.
     */
    class ItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // openAlbum doubles as the page state. When it is null, position indexes albums;
            // otherwise it indexes openAlbum's images.
            if (openAlbum == null) {
                // openAlbum is assigned only here, so the picker stays on this photo page until it
                // is closed.
                openAlbum = albums.get(position);
                // No label, so GalleryAdapter shows the picture only.
                List<GalleryItem> photos = new ArrayList<>();
                for (int i = 0; i < openAlbum.ids.size(); i++) {
                    // Photo cells get an empty name and count 0. ids and orientations are read at
                    // the same index because loadAlbums kept them parallel.
                    photos.add(new GalleryItem(getActivity(), "", 0, false,
                            openAlbum.ids.get(i), openAlbum.orientations.get(i)));
                }
                gridView.setAdapter(new GalleryAdapter(getActivity(), photos, gridView));
            } else {
                // paths share indexes with the ids shown, so position selects the tapped cell's
                // file.
                File file = new File(openAlbum.paths.get(position));
                ((MainCollageActivity) getActivity()).photoSource.handleResult(
                        new Intent().setData(Uri.fromFile(file)));
                // handleResult calls onReady synchronously, so whatever the listener starts runs
                // while the picker is still in place.
                close();
            }
        }
    }
}
