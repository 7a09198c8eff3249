/*
 * Reads and writes bookmarks in tbl_bookmark through one shared instance. Every method works on a
 * database passed in by the caller instead of opening its own. queryAll returns rows in id order,
 * and insertAll writes a list back with fresh ids, so together they let a caller rewrite the whole
 * table.
 */
package jp.norrilor.brits.android.filer.db;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;

import jp.norrilor.brits.android.filer.model.Bookmark;

public class BookmarkDao {
    private static BookmarkDao instance = new BookmarkDao();

    private BookmarkDao() {

    }

    public static BookmarkDao getInstance() {
        return instance;
    }

    /**
     * Reads columns by position, so it relies on SELECT * returning the six columns in the order
     * createTable declares them.
     */
    private Bookmark readBookmark(Cursor c) {
        Bookmark bookmark = new Bookmark();

        bookmark.setId(c.getInt(0));
        bookmark.setName(c.getString(1));
        bookmark.setPath(c.getString(2));
        bookmark.setType(c.getInt(3));
        bookmark.setExtra1(c.getString(4));
        bookmark.setExtra2(c.getString(5));

        return bookmark;
    }

    public void createTable(SQLiteDatabase db) {
        String sql = "CREATE TABLE tbl_bookmark (" +
                "_id INTEGER PRIMARY KEY NOT NULL, " +
                "name TEXT NOT NULL, " +
                "path TEXT NOT NULL, " +
                "type INTEGER NOT NULL, " +
                "extra1 TEXT NULL, " +
                "extra2 TEXT NULL)";

        db.execSQL(sql);
    }

    public void insertAll(SQLiteDatabase db, List<Bookmark> items) {
        // One compiled statement is reused for every row, and each pass overwrites all six
        // bindings before executing.
        SQLiteStatement statement = db.compileStatement(
                String.format("INSERT INTO %s VALUES (?, ?, ?, ?, ?, ?);",
                        "tbl_bookmark"));

        // Ids are renumbered from 1 in list order.
        for (int i = 0; i < items.size(); i++) {
            Bookmark item = items.get(i);
            int id = i + 1;

            statement.bindLong(1, id);
            statement.bindString(2, item.getName());
            statement.bindString(3, item.getPath());
            statement.bindLong(4, item.getType());
            // The extras are nullable columns: a null binds as NULL.
            DatabaseUtils.bindObjectToProgram(statement, 5, item.getExtra1());
            DatabaseUtils.bindObjectToProgram(statement, 6, item.getExtra2());
            statement.executeInsert();

            // The new id is also written back into the list item, so a list of three ends up with
            // ids 1, 2 and 3 both in the table and in memory.
            item.setId(id);
        }

        statement.close();
    }

    public List<Bookmark> queryAll(SQLiteDatabase db) {
        List<Bookmark> items = new ArrayList<>();

        Cursor c = db.rawQuery(String.format("SELECT * FROM %s ORDER BY %s",
                        "tbl_bookmark", "_id"), null);

        // When the result is empty the cursor is already after the last row, so the loop never
        // runs and an empty list is returned.
        c.moveToFirst();

        while (!c.isAfterLast()) {
            items.add(readBookmark(c));
            c.moveToNext();
        }

        c.close();

        return items;
    }

    public void deleteAll(SQLiteDatabase db) {
        String sql = "DELETE FROM tbl_bookmark";

        db.execSQL(sql);
    }
}
