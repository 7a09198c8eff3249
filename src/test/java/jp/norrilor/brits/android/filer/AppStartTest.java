/*
 * Robolectric tests that run the app over the storage folder set up by ScreenTest. They check the
 * database, the listing order, the home folder and the sort order kept per folder. Each test
 * writes files under storage, starts the activity and compares the visible row names.
 */
package jp.norrilor.brits.android.filer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import java.io.File;
import java.util.Arrays;

import jp.norrilor.brits.android.filer.app.R;
import jp.norrilor.brits.android.filer.application.App;
import jp.norrilor.brits.android.filer.db.DatabaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest extends ScreenTest {

    @Test
    public void appCreatesItsDatabaseWithBothTables() {
        assertTrue(app instanceof App);
        SQLiteDatabase db = DatabaseHelper.getInstance().getReadableDatabase();
        // Both table names are bound as parameters, so a count of 2 means both tables exist.
        try (Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name IN (?, ?)",
                new String[]{"tbl_bookmark", "tbl_view_option"})) {
            assertEquals(2, c.getCount());
        }
    }

    @Test
    public void listsHomeFoldersFirstAndHidesHiddenEntries() throws Exception {
        write(storage, "b.txt", "bb");
        write(storage, "a10.txt", "a");
        write(storage, "a9.txt", "a");
        write(storage, ".hidden", "h");
        new File(storage, "Zeta").mkdir();
        new File(storage, "alpha").mkdir();
        start();
        // Folders come first, names ignore case (alpha before Zeta), digit runs compare as numbers
        // (a9 before a10), and the dot file is hidden.
        assertEquals(Arrays.asList("alpha", "Zeta", "a9.txt", "a10.txt", "b.txt"), rows());
        assertEquals("storage", activity.getTitle().toString());

        // commit writes the preference before restart reads it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("show_hidden", true).commit();
        restart();
        assertTrue(rows().contains(".hidden"));
    }

    @Test
    public void invalidHomeIsResetAtStart() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("home_path", new File(storage, "gone").getPath()).commit();
        write(storage, "x.txt", "x");
        // Runs the application start again so it sees a stored home path whose folder is missing.
        // The listing then shows the storage root.
        app.onCreate();
        start();
        assertEquals(Arrays.asList("x.txt"), rows());
    }

    @Test
    public void browsesIntoFoldersAndBackToTheStorageRoot() throws Exception {
        write(storage, "docs/inner/deep.txt", "d");
        start();
        tap("docs");
        waitForRows(Arrays.asList("inner"));
        tap("inner");
        waitForRows(Arrays.asList("deep.txt"));
        activity.onBackPressed();
        waitForRows(Arrays.asList("inner"));
        activity.onBackPressed();
        waitForRows(Arrays.asList("docs"));
        activity.onBackPressed();
        // Pressing back at the storage root ends the activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void sortOrderIsKeptPerFolderAcrossRestarts() throws Exception {
        for (File dir : new File[]{storage, new File(storage, "sub")}) {
            write(dir, "a-small.txt", "1");
            write(dir, "b-large.txt", "1234567890");
        }
        start();
        tap("sub");
        waitForRows(Arrays.asList("a-small.txt", "b-large.txt"));
        // Size order puts the larger file first.
        menu(R.id.action_sort_size);
        waitForRows(Arrays.asList("b-large.txt", "a-small.txt"));
        restart();
        // After a restart the root keeps its own order, while sub keeps its size order.
        assertEquals(Arrays.asList("sub", "a-small.txt", "b-large.txt"), rows());
        tap("sub");
        waitForRows(Arrays.asList("b-large.txt", "a-small.txt"));
        // this folder's order becomes every folder's
        menu(R.id.action_sort_default);
        activity.onBackPressed();
        // The root, which was in name order before, now lists by size.
        waitForRows(Arrays.asList("sub", "b-large.txt", "a-small.txt"));
    }

    @Test
    public void setHomeAndGoHome() throws Exception {
        write(storage, "work/plan.txt", "p");
        write(storage, "top.txt", "t");
        start();
        tap("work");
        waitForRows(Arrays.asList("plan.txt"));
        menu(R.id.action_set_home);
        restart();
        // The app reopens in the folder that was set as home.
        assertEquals(Arrays.asList("plan.txt"), rows());
        activity.onBackPressed();
        // Pressing back from home goes to its parent, the storage root.
        waitForRows(Arrays.asList("work", "top.txt"));
        menu(R.id.action_home);
        waitForRows(Arrays.asList("plan.txt"));
        // Going home does not end the activity.
        assertFalse(activity.isFinishing());
    }
}
