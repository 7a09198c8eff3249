/*
 * Keeps view settings (view mode, sort item, sort direction) per folder in the database under the
 * folder's id, while shared preferences hold the defaults. getViewOption returns the stored row or
 * falls back to the defaults. updateViewOption writes the defaults when there is no id, deletes
 * the row when the option equals the defaults, and otherwise saves it. resetViewOption clears
 * every row and writes new defaults. One instance is created eagerly and shared through
 * getInstance.
 */
package jp.norrilor.brits.android.filer.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.util.Log;

import jp.norrilor.brits.android.filer.db.DatabaseHelper;
import jp.norrilor.brits.android.filer.db.ViewOptionDao;
import jp.norrilor.brits.android.filer.model.ViewOption;
import jp.norrilor.brits.android.filer.model.file.FileItem;
import jp.norrilor.brits.android.filer.service.sort.ComparatorFactory;

public class ViewOptionStore {

    private static ViewOptionStore instance = new ViewOptionStore();

    private ViewOptionDao dao = ViewOptionDao.getInstance();

    private ViewOptionStore() {

    }

    /**
     * The direction is not read from preferences but derived from the sort item, whose default is
     * 10, via ComparatorFactory.directionOf.
     */
    private ViewOption loadDefaultOption(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        ViewOption option = new ViewOption();
        option.setViewMode(pref.getInt("view_mode", 0));
        option.setSortItem(pref.getInt("sort_item", 10));
        option.setSortDirection(ComparatorFactory.directionOf(option.getSortItem()));
        return option;
    }

    public static ViewOptionStore getInstance() {
        return instance;
    }

    /**
     * Marking the transaction successful before endTransaction commits the delete; if the DAO
     * throws, endTransaction rolls back and false is returned.
     */
    private boolean deleteOption(String id) {
        DatabaseHelper helper = DatabaseHelper.getInstance();
        SQLiteDatabase db = helper.getWritableDatabase();
        try {
            db.beginTransaction();
            dao.deleteOption(db, id);
            db.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            Log.e("tetra", "Failed to delete view option", e);
        } finally {
            db.endTransaction();
        }
        return false;
    }

    /**
     * Same commit and rollback pattern as deleteOption.
     */
    private boolean saveOption(String id, ViewOption option) {
        DatabaseHelper helper = DatabaseHelper.getInstance();
        SQLiteDatabase db = helper.getWritableDatabase();
        try {
            db.beginTransaction();
            dao.saveOption(db, id, option);
            db.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            Log.e("tetra", "Failed to save view option", e);
        } finally {
            db.endTransaction();
        }
        return false;
    }

    /**
     * Any failure is logged and turned into null, which getViewOption treats like a missing row.
     */
    private ViewOption loadOption(String id) {
        try {
            DatabaseHelper helper = DatabaseHelper.getInstance();
            SQLiteDatabase db = helper.getReadableDatabase();
            return dao.loadOption(db, id);
        } catch (Exception e) {
            Log.e("tetra", "Failed to load view option", e);
        }
        return null;
    }

    private void savePreferences(Context context, ViewOption option) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("view_mode", option.getViewMode());
        editor.putInt("sort_item", option.getSortItem());
        editor.putInt("sort_direction", option.getSortDirection());
        editor.apply();
    }

    /**
     * A null file or id, a missing row and a load failure all fall back to the defaults from
     * preferences.
     */
    public ViewOption getViewOption(Context context, FileItem file) {
        String id = file == null ? null : file.getId();
        if (id != null) {
            ViewOption option = loadOption(id);
            if (option != null) {
                return option;
            }
        }
        return loadDefaultOption(context);
    }

    /**
     * Rows are deleted before the new defaults are written, so after a commit every folder reads
     * the new defaults through getViewOption.
     */
    public void resetViewOption(Context context, ViewOption option) {
        DatabaseHelper helper = DatabaseHelper.getInstance();
        SQLiteDatabase db = helper.getWritableDatabase();
        try {
            db.beginTransaction();
            dao.deleteAll(db);
            savePreferences(context, option);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e("tetra", "Failed to reset view option", e);
        } finally {
            db.endTransaction();
        }
    }

    public boolean updateViewOption(Context context, FileItem file, ViewOption option) {
        String id = file == null ? null : file.getId();
        if (id == null) {
            savePreferences(context, option);
            return true;
        }
        ViewOption defaultOption = loadDefaultOption(context);
        // Deleting rather than saving a row equal to the defaults, per ViewOption.equals, keeps
        // that folder following later default changes.
        if (defaultOption.equals(option)) {
            return deleteOption(id);
        }
        return saveOption(id, option);
    }
}
