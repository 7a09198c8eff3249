// Stand-in for the host's media provider (its files table), used when the app runs under
// Robolectric (the start command and the tests); not part of the app.
package jp.norrilor.brits.android.filer.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Keeps the rows of the files table in an in-memory SQLite database. Every uri of the authority
 * reaches that one table. Register it with
 * {@code Robolectric.setupContentProvider(MediaFilesProvider.class, MediaStore.AUTHORITY)}.
 */
public class MediaFilesProvider extends ContentProvider {
    private static final String TABLE = "files";

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE " + TABLE + " ("
                + MediaStore.Files.FileColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + MediaStore.Files.FileColumns.DATA + " TEXT, "
                + MediaStore.Files.FileColumns.DATE_MODIFIED + " INTEGER)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        return db.query(TABLE, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = db.insert(TABLE, null, values);
        return id < 0 ? null : ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete(TABLE, selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update(TABLE, values, selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
