/*
 * Saves, loads and deletes per-folder view settings in tbl_view_option, one row per path. The path
 * string itself is never stored. Each method turns it into its hash code and uses that as the row
 * key, so all three must derive the key the same way to reach the same row.
 */
package jp.norrilor.brits.android.filer.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import jp.norrilor.brits.android.filer.model.ViewOption;

public class ViewOptionDao {
    private static ViewOptionDao instance = new ViewOptionDao();

    private ViewOptionDao() {

    }

    public static ViewOptionDao getInstance() {
        return instance;
    }

    /**
     * Column 0 is the hashed path key and is skipped; columns 1 to 3 follow the order declared in
     * createTable.
     */
    private ViewOption readViewOption(Cursor c) {
        ViewOption option = new ViewOption();

        option.setViewMode(c.getInt(1));
        option.setSortItem(c.getInt(2));
        option.setSortDirection(c.getInt(3));

        return option;
    }

    // Rows are keyed by the hash code of the path.
    public void createTable(SQLiteDatabase db) {
        String sql = "CREATE TABLE tbl_view_option (" +
                "path INTEGER PRIMARY KEY NOT NULL, " +
                "view_mode INTEGER (1) NOT NULL, " +
                "sort_item INTEGER (1) NOT NULL, " +
                "sort_direction INTEGER (1) NOT NULL)";

        db.execSQL(sql);
    }

    public void deleteOption(SQLiteDatabase db, String path) {
        // try-with-resources closes the compiled statement even when execution throws.
        try (SQLiteStatement statement = db.compileStatement(String.format("DELETE FROM %s WHERE %s = ?",
                "tbl_view_option", "path"))) {

            statement.bindLong(1, path.hashCode());
            statement.executeUpdateDelete();
        }
    }

    public void saveOption(SQLiteDatabase db, String path, ViewOption option) {
        // REPLACE overwrites any row with the same key, so saving twice for one path leaves a
        // single row holding the latest values.
        try (SQLiteStatement statement = db.compileStatement(String.format("REPLACE INTO %s VALUES (?, ?, ?, ?)",
                "tbl_view_option"))) {

            statement.bindLong(1, path.hashCode());
            statement.bindLong(2, option.getViewMode());
            statement.bindLong(3, option.getSortItem());
            statement.bindLong(4, option.getSortDirection());
            statement.executeInsert();
        }
    }

    public ViewOption loadOption(SQLiteDatabase db, String path) {
        ViewOption option = null;

        try (Cursor c = db.rawQuery(String.format("SELECT * FROM %s WHERE %s = ?",
                "tbl_view_option", "path"),
                new String[]{ String.valueOf(path.hashCode()) })) {

            c.moveToFirst();

            // When no row exists for the path, option stays null, so a null result means nothing
            // was saved for that path.
            if (!c.isAfterLast()) {
                option = readViewOption(c);
            }
        }

        return option;
    }

    public void deleteAll(SQLiteDatabase db) {
        String sql = "DELETE FROM tbl_view_option";

        db.execSQL(sql);
    }
}
