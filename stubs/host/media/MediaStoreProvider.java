/*
 * Stand-in for the host's media store (the `media` authority that Android's own provider serves
 * on a device). Robolectric has none, so the start command and the tests register this one with
 * Robolectric.setupContentProvider. It keeps one SQLite table of files that answers the app's
 * queries, inserts and deletes on content://media/external/images/media[/id] and
 * content://media/external/file[/id]. Bucket id and name come from the file's folder when an
 * insert does not give them, and date_modified from the file.
 */
package host.media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.util.Arrays;

public class MediaStoreProvider extends ContentProvider {

    private static final String TABLE = "files";
    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        // A null name keeps the table only in memory, while the platform's media store persists on
        // disk.
        helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " _data TEXT, bucket_id INTEGER, bucket_display_name TEXT,"
                        + " orientation INTEGER DEFAULT 0, date_modified INTEGER, mime_type TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    /** The Uri's row id, or null when it names a whole table. */
    private static String rowId(Uri uri) {
        String last = uri.getLastPathSegment();
        return last != null && last.matches("\\d+") ? last : null;
    }

    /** The selection narrowed to the Uri's row, if it names one. */
    private static String selection(Uri uri, String selection) {
        if (rowId(uri) == null) {
            return selection;
        }
        return selection == null ? "_id = ?" : "(" + selection + ") AND _id = ?";
    }

    /** The selection's arguments, with the Uri's row id last if it names one. */
    private static String[] arguments(Uri uri, String[] selectionArgs) {
        String id = rowId(uri);
        if (id == null) {
            return selectionArgs;
        }
        String[] args = selectionArgs == null ? new String[1]
                : Arrays.copyOf(selectionArgs, selectionArgs.length + 1);
        args[args.length - 1] = id;
        return args;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        // Every Uri reads the one table, so images/media also returns non-image rows, which the
        // platform filters out.
        return helper.getReadableDatabase().query(TABLE, projection, selection(uri, selection),
                arguments(uri, selectionArgs), null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        String path = row.getAsString(MediaStore.MediaColumns.DATA);
        if (path != null) {
            File file = new File(path);
            File folder = file.getParentFile();
            if (folder != null && !row.containsKey(MediaStore.Images.Media.BUCKET_ID)) {
                row.put(MediaStore.Images.Media.BUCKET_ID, folder.getAbsolutePath().toLowerCase().hashCode());
                row.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, folder.getName());
            }
            if (!row.containsKey(MediaStore.MediaColumns.DATE_MODIFIED)) {
                row.put(MediaStore.MediaColumns.DATE_MODIFIED, file.lastModified() / 1000);
            }
        }
        long id = helper.getWritableDatabase().insert(TABLE, null, row);
        // No change notification is sent here, unlike the platform provider, so content observers
        // never hear of inserts or deletes.
        return id < 0 ? null : ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return helper.getWritableDatabase().delete(TABLE, selection(uri, selection),
                arguments(uri, selectionArgs));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return helper.getWritableDatabase().update(TABLE, values,
                selection(uri, selection), arguments(uri, selectionArgs));
    }

    @Override
    public String getType(Uri uri) {
        // Null for every Uri; the platform provider reports a MIME type.
        return null;
    }
}
