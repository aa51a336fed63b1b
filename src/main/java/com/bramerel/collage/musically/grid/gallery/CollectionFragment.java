/*
 * Shows the app's saved images in a two-column grid and lets the user open, share or delete them,
 * with a banner ad for users who are not premium. On each onResume it queries MediaStore for
 * images whose path contains the app directory and groups them into albums by bucket. It then
 * builds a new CollectionAdapter over the first album's list and restores the scroll position
 * saved just before the reload. The adapter and the albums share that list, so a delete removes
 * the entry once and both the grid and the fullscreen view see it. Back presses and the header
 * back button close the top CollageScreen first, and only otherwise call the DismissCallback.
 */
package com.bramerel.collage.musically.grid.gallery;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import animefacechanger.avatar.face.swap.R;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.bramerel.collage.musically.grid.util.PremiumChecker;
import com.bramerel.collage.musically.grid.collage.CollageHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CollectionFragment extends Fragment {
    /**
     * Set in onAttach and used as the Context for the MediaStore query and for building
     * GalleryItems.
     */
    Activity activity;
    private AdView adView;
    private GridLayoutManager layoutManager;
    /**
     * Holds the grid layout state taken at the start of onResume and applied again by
     * ScrollRestoreTask.
     */
    Parcelable scrollState;
    private static final String TAG = CollectionFragment.class.getSimpleName();
    private AlertDialog dialog;

    /**
     * One builder is created in onCreateView and reused for every delete prompt; each prompt
     * replaces its positive button.
     */
    private AlertDialog.Builder dialogBuilder;
    /**
     * After loadAlbums there is one Album per bucket in first-seen order, followed by one extra
     * Album whose items are the folder entries.
     */
    List<Album> albums;
    CollectionAdapter adapter;
    private RecyclerView recyclerView;

    View backButton;

    View.OnClickListener backListener = new BackClickListener();

    class BackClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.gallery_header_back_button) {
                dismissTop();
            }
        }
    }

    /**
     * MediaStore rows are matched by exact DATA path, so the canonical path is tried first. If
     * canonicalisation throws, the absolute path is used instead.
     */
    private void deleteFromMediaStore(ContentResolver resolver, File file) {
        String canonicalPath;
        try {
            canonicalPath = file.getCanonicalPath();
        } catch (IOException e) {
            canonicalPath = file.getAbsolutePath();
        }

        final Uri uri = MediaStore.Files.getContentUri("external");
        final int result = resolver.delete(uri,
                MediaStore.Files.FileColumns.DATA + "=?", new String[] {
                        canonicalPath
                });

        // A second delete by absolute path is tried only when the first removed no rows and the
        // two paths differ, as they can when the path goes through a symbolic link.
        if (result == 0) {
            final String absolutePath = file.getAbsolutePath();
            if (!absolutePath.equals(canonicalPath)) {
                resolver.delete(uri,
                        MediaStore.Files.FileColumns.DATA + "=?", new String[] {
                                absolutePath
                        });
            }
        }
    }

    /**
     * The grid shows the first album's list itself, not a copy. With no matching images that first
     * album is the trailing folder album, whose list is empty.
     */
    private void setupAdapter() {
        if (albums.size() <= 0) {
            adapter = new CollectionAdapter(getActivity(), new ArrayList<GalleryItem>());
        } else {
            adapter = new CollectionAdapter(getActivity(), albums.get(0).items);
        }

        // A new handler and adapter are made on every call, and setAdapter replaces the previous
        // adapter. This is why onResume saves the scroll state beforehand.
        adapter.setListener(new ItemActionHandler());
        recyclerView.setAdapter(adapter);
    }

    // Groups the images of the app directory by bucket; a last album holds one folder entry per bucket.
    private boolean loadAlbums() {
        // The ids list runs parallel to albums: ids.indexOf(bucketId) gives the index of that
        // bucket's Album.
        albums = new ArrayList<>();
        List<Integer> ids = new ArrayList<>();
        String[] columns = new String[] {
                MediaStore.Images.Media._ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media._ID, MediaStore.Images.ImageColumns.ORIENTATION
                , MediaStore.MediaColumns.DATA
        };
        // LIKE with % on both sides matches any path that contains the directory string anywhere,
        // not only as a prefix.
        String selection = MediaStore.Images.Media.DATA + " like ? ";
        String[] selectionArgs = new String[] {
                "%" + getString(R.string.directory) + "%"
        };
        // Newest first, so each album's firstId and orientations.get(0) come from its most
        // recently modified image.
        final String order = MediaStore.Images.Media.DATE_MODIFIED + " DESC";
        Cursor cursor = activity.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns,
                selection, selectionArgs, order);
        Album album;

        if (cursor != null && cursor.moveToFirst()) {
            int bucketNameIndex =
                    cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
            int bucketIdIndex = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID);
            int idIndex = cursor.getColumnIndex(MediaStore.Images.Media._ID);
            int orientationIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.ORIENTATION);
            int dataIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
            do {
                album = new Album();

                album.bucketId = cursor.getInt(bucketIdIndex);

                // For a bucket already seen, the row is added to the existing Album, and the new
                // Album built above is discarded.
                if (ids.contains(album.bucketId)) {

                    album = albums.get(ids.indexOf(album.bucketId));
                    album.ids.add(cursor.getLong(idIndex));
                    album.orientations.add(cursor.getInt(orientationIndex));
                    album.paths.add(cursor.getString(dataIndex));
                } else {
                    String bucketName = cursor.getString(bucketNameIndex);
                    ids.add(album.bucketId);

                    album.name = bucketName;
                    album.firstId = cursor.getLong(idIndex);
                    album.ids.add(album.firstId);
                    albums.add(album);
                    album.orientations.add(cursor.getInt(orientationIndex));
                    album.paths.add(cursor.getString(dataIndex));
                }
            } while (cursor.moveToNext());
            // One folder GalleryItem per bucket carries the bucket name, the image count, the flag
            // true, and the newest image's id and orientation.
            List<GalleryItem> galleryFolders = new ArrayList<>();
            for (int i = 0; i < albums.size(); i++) {
                galleryFolders.add(new GalleryItem(activity, albums.get(i).name,
                        albums.get(i).ids.size(),
                        true, albums.get(i).firstId, albums.get(i).orientations.get(0)));
            }
            // The folder album is added last, so the loop below stops one short and skips it. Each
            // bucket album then gets item GalleryItems built from its own ids, orientations and
            // paths.
            albums.add(new Album());
            albums.get(albums.size() - 1).items = galleryFolders;
            for (int i = 0; i < albums.size() - 1; i++) {
                albums.get(i).items = loadItems(i);
            }
        } else {
            // Reached when the cursor is null or has no rows. Here albums is still empty, so this
            // adds only an empty folder album.
            List<GalleryItem> galleryFolders = new ArrayList<>();
            for (int i = 0; i < albums.size(); i++) {
                galleryFolders.add(new GalleryItem(activity, albums.get(i).name,
                        albums.get(i).ids.size(),
                        true, albums.get(i).firstId, albums.get(i).orientations.get(0)));
            }
            albums.add(new Album());
            albums.get(albums.size() - 1).items = galleryFolders;
            for (int i = 0; i < albums.size() - 1; i++) {
                albums.get(i).items = loadItems(i);
            }
        }

        if (cursor != null) {
            cursor.close();
        }

        // Always reports success, whatever the query returned.
        return true;

    }

    private void openFullscreen(int position) {
        // The position is an index into albums.get(0).items, the same list the adapter shows, so
        // grid and fullscreen indices line up.
        CollageHelper.launchFullscreen(getActivity(), R.id.fml_collection_fullscreen,
                (ArrayList) albums.get(0).items, position);
    }

    /**
     * Converts using the display density and rounds; for example, 10 dp at density 3.0 gives 30
     * px.
     */
    private int dpToPx(int dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources()
                        .getDisplayMetrics()));
    }

    /**
     * The three parallel lists of album i are read at the same index j, so they must stay the same
     * length. Item entries get an empty name, a count of 0 and the flag false.
     */
    private List<GalleryItem> loadItems(int i) {
        List<GalleryItem> items = new ArrayList<>();
        Album album = albums.get(i);
        List<Long> ids = album.ids;
        List<Integer> orientations = album.orientations;
        List<String> paths = album.paths;
        for (int j = 0; j < ids.size(); j++) {
            items.add(new GalleryItem(activity, "", 0, false, ids.get(j), orientations
                    .get(j), paths.get(j)));
        }
        return items;
    }

    /**
     * Returns true in every branch, so handleBack always reports the back press as handled.
     */
    boolean dismissTop() {
        CollageScreen top = CollageHelper.getCurrentScreen(getActivity());
        if (top != null && top.isOpen()) {
            top.close();
        } else if (callback != null) {
            callback.onDismiss();
        }
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view =
                inflater.inflate(R.layout.fragment_collection, container, false);
        // The negative button has an empty handler, so Cancel only closes the dialog.
        dialogBuilder = new AlertDialog.Builder(getActivity());
        dialogBuilder.setMessage(R.string.collage_lib_delete_message);
        dialogBuilder.setNegativeButton(
                R.string.collage_lib_header_cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

        backButton = view.findViewById(R.id.gallery_header_back_button);
        backButton.setOnClickListener(backListener);

        recyclerView = view.findViewById(R.id.rcv_collection);
        // The span count of 2 here must match the 2 passed to GridSpacingItemDecoration so spacing
        // is computed per column; each gap is 10 dp.
        layoutManager = new GridLayoutManager(getActivity(), 2);
        recyclerView
                .addItemDecoration(new GridSpacingItemDecoration(2, dpToPx(10), true));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(layoutManager);
        adView = view.findViewById(R.id.adv_collection_fragment);
        // Premium users get the ad view hidden and no request is made; all others load one ad when
        // the view is created.
        if (PremiumChecker.isPremium(getActivity())) {
            adView.setVisibility(View.GONE);
        }else {
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // This keeps getActivity() rather than the parameter; the two refer to the same activity
        // once attached.
        this.activity = getActivity();
    }

    DismissCallback callback;

    public void setCallback(DismissCallback callback) {
        this.callback = callback;
    }


    /**
     * Position and path come from the adapter at tap time.
     */
    class ItemActionHandler implements CollectionAdapter.OnItemActionListener {
        @Override
        public void onItemClick(View v, int position) {
            openFullscreen(position);
        }

        @Override
        public void onItemDelete(View v, final int position, final String path) {
            // The positive listener captures this tap's position and path, replacing any listener
            // left from an earlier prompt before a new dialog is created.
            dialogBuilder.setPositiveButton(R.string.collage_lib_context_button_delete,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                int which) {
                            File toDelete = new File(path);
                            // Nothing changes if the file is already gone; otherwise the
                            // MediaStore row and the list entry are removed before adapter.notifyDataSetChanged().
                            if (toDelete.exists()) {
                                deleteFromMediaStore(getActivity().getContentResolver(),
                                        toDelete);
                                adapter.removeItem(position);
                                adapter.notifyDataSetChanged();
                            }
                        }
                    });

            dialog = dialogBuilder.create();
            dialog.show();

        }

        @Override
        public void onItemShare(View v, int position, String path) {
            Intent intent;
            // Any exception while building or starting the share intent, such as no app accepting
            // ACTION_SEND, shows a toast instead.
            try {
                intent = new Intent(Intent.ACTION_SEND);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setType("image/jpeg");
                // With a null path nothing is sent and no message is shown.
                if (path != null) {
                    intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
                    startActivity(intent);
                }

            } catch (Exception e) {
                Toast.makeText(getActivity(), getString(R.string.no_share_intent),
                        Toast.LENGTH_LONG).show();
            }
        }
    }

    public interface DismissCallback {
        void onDismiss();
    }

    @Override
    public void onDestroy() {
        // The ad view may be null if onCreateView never ran; otherwise its child views are removed
        // and it is destroyed before the fragment finishes.
        if(adView != null) {
            adView.removeAllViews();
            adView.destroy();
        }
        super.onDestroy();
    }
    /**
     * Runs later through recyclerView.post, after onResume has set the new adapter, so the saved
     * position applies to the reloaded list.
     */
    class ScrollRestoreTask implements Runnable {
        @Override
        public void run() {
            if (scrollState != null) {
                layoutManager.onRestoreInstanceState(scrollState);
            }
        }
    }
    @Override
    public void onResume() {
        super.onResume();

        int columnCount = layoutManager.getSpanCount();

        if (layoutManager != null) {
            try {
                // The state is taken before setupAdapter replaces the adapter; any exception
                // leaves the previous scrollState in place.
                scrollState = layoutManager.onSaveInstanceState();
            } catch (Exception e) {
                // ignore
            }
        }
        loadAlbums();
        setupAdapter();
        if (albums != null && columnCount > 0
                && recyclerView != null) {
            recyclerView.post(new ScrollRestoreTask());
        }
        // This tells the new adapter to bind its rows once the albums are loaded.
        adapter.notifyDataSetChanged();
    }

    public boolean handleBack() {
        return dismissTop();
    }

    /**
     * True while the fragment is shown, so back goes to handleBack.
     */
    public boolean canHandleBack() {
        return isVisible();
    }
}
