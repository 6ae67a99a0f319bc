/*
 * Serves a fixed list of photo rows to queries made against the media store authority, so gallery
 * code can be tested on fixed data. install stores the rows in a static field and registers the
 * provider. query then builds a cursor with exactly the requested columns, filling each one from
 * the row by column name. Writes change nothing.
 */
package gallery;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.util.Arrays;

/**
 * The device's media store for tests: photos given as {id, album, orientation, path}.
 */
public class FakeMediaStore extends ContentProvider {
    /**
     * Rows set by install are what every later query returns, until the next install.
     */
    private static Object[][] photos = {};

    /**
     * Each row is {id, album, orientation, path} in that order, matching the column list that
     * query maps against.
     */
    public static void install(Object[]... rows) {
        photos = rows;
        Robolectric.setupContentProvider(FakeMediaStore.class, MediaStore.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The uri, selection, arguments and sort order are ignored, so every query returns all
        // rows in install order.
        MatrixCursor cursor = new MatrixCursor(projection);
        for (Object[] photo : photos) {
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                // Maps column name to row index: for projection {DATA, _ID} and row {5L, "Camera",
                // 90, "/p.jpg"}, the cursor row becomes {"/p.jpg", 5L}; unknown columns get null.
                int column = Arrays.asList(MediaStore.Images.Media._ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                        MediaStore.Images.Media.ORIENTATION, MediaStore.Images.Media.DATA).indexOf(projection[i]);
                row[i] = column < 0 ? null : photo[column];
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        // Every uri reports JPEG.
        return "image/jpeg";
    }

    /**
     * Inserts, deletes and updates change nothing and report no row or count.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
