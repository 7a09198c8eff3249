/*
 * Keeps an in-memory list of bookmarks, loaded lazily from the database through BookmarkDao and
 * written back in full after each change. Every public method except getInstance works under one
 * lock. Each mutation changes the list, then rewrites the table in a transaction that deletes all
 * rows and inserts the current list. The loaded flag keeps a failed read from being saved over the
 * table. The mutators use items directly, so getItems must run first or they throw
 * NullPointerException.
 */
package jp.norrilor.brits.android.filer.service;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import jp.norrilor.brits.android.filer.db.BookmarkDao;
import jp.norrilor.brits.android.filer.db.DatabaseHelper;
import jp.norrilor.brits.android.filer.model.Bookmark;

public class BookmarkStore {
    private static BookmarkStore instance = new BookmarkStore();

    private BookmarkDao database = BookmarkDao.getInstance();
    private List<Bookmark> items = null;
    private boolean loaded = false;
    private final Object lock = new Object();
    private BookmarkStore() { }
    /**
     * Linear search by equals that returns the first match, or -1 if there is none.
     */
    private int indexOf(Bookmark item) {
        for (int i = 0; i < items.size(); ++i) {
            if (items.get(i).equals(item))
                return i;
        }
        return -1;
    }
    /**
     * On any failure this logs and returns an empty list instead of throwing, with loaded false,
     * so the list is read again and not saved over the table.
     */
    private List<Bookmark> loadItems() {
        List<Bookmark> result = new ArrayList<>();
        try {
            DatabaseHelper helper = DatabaseHelper.getInstance();
            SQLiteDatabase db = helper.getReadableDatabase();
            result = database.queryAll(db);
            loaded = true;
        } catch (Exception e) {
            loaded = false;
            Log.e("tetra", e.getMessage(), e);
        }
        return result;
    }
    /**
     * Does nothing while the last load failed. On an error the transaction is never marked
     * successful, so endTransaction rolls back the delete and the old rows stay.
     */
    private void saveItems() {
        if (!loaded)
            return;
        SQLiteDatabase db = null;
        try {
            DatabaseHelper helper = DatabaseHelper.getInstance();
            db = helper.getWritableDatabase();
            db.beginTransaction();
            database.deleteAll(db);
            database.insertAll(db, items);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e("tetra", e.getMessage(), e);
        } finally {
            if (db != null)
                db.endTransaction();
        }
    }
    public static BookmarkStore getInstance() {
        return instance;
    }
    /**
     * While loaded is false, each call retries the read. It returns the shared list itself, so
     * callers see later mutations, and changes they make bypass the lock and are not saved.
     */
    public List<Bookmark> getItems() {
        synchronized (lock) {
            if (items == null || !loaded)
                items = loadItems();
            return items;
        }
    }
    /**
     * For each given bookmark, removes the first equal entry. The table is saved once, and only if
     * at least one entry was removed.
     */
    public void removeAll(List<Bookmark> removed) {
        synchronized (lock) {
            boolean result = false;
            for (Bookmark item : removed) {
                int index = indexOf(item);
                if (index >= 0) {
                    items.remove(index);
                    result = true;
                }
            }
            if (result)
                saveItems();
        }
    }
    public void addItem(Bookmark item) {
        synchronized (lock) {
            items.add(item);
            saveItems();
        }
    }
    public void replaceAll(List<Bookmark> src) {
        synchronized (lock) {
            items.clear();
            items.addAll(src);
            saveItems();
        }
    }
    /**
     * Finds the entry by equals and replaces it with the new object. Nothing is saved when no
     * entry is equal.
     */
    public void updateItem(Bookmark item) {
        synchronized (lock) {
            int index = indexOf(item);
            if (index >= 0) {
                items.set(index, item);
                saveItems();
            }
        }
    }
}
