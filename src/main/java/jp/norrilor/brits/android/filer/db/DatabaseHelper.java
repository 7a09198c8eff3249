/*
 * Opens the app database named tetra at schema version 3 as a process-wide singleton and builds or
 * upgrades its two tables through the DAO classes. initialize must run before getInstance is used.
 * It also opens the database once, so creation or upgrade happens at start rather than on first
 * use.
 */
package jp.norrilor.brits.android.filer.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import jp.norrilor.brits.android.filer.model.Bookmark;

public class DatabaseHelper extends SQLiteOpenHelper {
    private static DatabaseHelper instance;

    private DatabaseHelper(Context context) {
        super(context, "tetra", null, 3);
    }

    public static DatabaseHelper getInstance() {
        return instance;
    }

    public static void initialize(Context context) {
        instance = new DatabaseHelper(context.getApplicationContext());
        instance.getReadableDatabase();
    }

    private void createBookmarkTable(SQLiteDatabase db) {
        BookmarkDao dao = BookmarkDao.getInstance();
        dao.createTable(db);
    }

    private void createViewOptionTable(SQLiteDatabase db) {
        ViewOptionDao dao = ViewOptionDao.getInstance();
        dao.createTable(db);
    }

    // Keeps only bookmarks that are still accessible and renumbers them.
    private void migrateBookmarks(SQLiteDatabase db) {
        BookmarkDao dao = BookmarkDao.getInstance();

        // All rows are read into memory before deleteAll clears the table, because this list is
        // the only copy that insertAll can write back.
        List<Bookmark> accessible = new ArrayList<>();

        for (Bookmark item : dao.queryAll(db)) {
            if (item.isAccessible()) {
                accessible.add(item);
            }
        }

        dao.deleteAll(db);
        dao.insertAll(db, accessible);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Both tables are created in one transaction, so a failure part way leaves neither table
        // behind.
        db.beginTransaction();
        try {
            createBookmarkTable(db);
            createViewOptionTable(db);

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.beginTransaction();
        try {
            // The steps add up in turn. A version 1 database first gets the view option table and
            // then the bookmark migration, while a version 2 database gets only the migration.
            if (oldVersion < 2) {
                createViewOptionTable(db);
            }

            if (oldVersion < 3) {
                migrateBookmarks(db);
            }

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
