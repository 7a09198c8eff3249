/*
 * Exercises bookmarks end to end, through the list screen and the database under it. Each test
 * reads the saved rows back through BookmarkDao with stored(), so the assertions check what was
 * persisted and not only what the screen shows. The first test adds, renames, opens and removes a
 * bookmark, with a restart in between. The second seeds rows and runs the helper's upgrade from
 * version 2 to 3. The third hides the table while the screen starts, then checks that a later add
 * leaves the existing row in place.
 */
package jp.norrilor.brits.android.filer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import jp.norrilor.brits.android.filer.app.R;
import jp.norrilor.brits.android.filer.db.BookmarkDao;
import jp.norrilor.brits.android.filer.db.DatabaseHelper;
import jp.norrilor.brits.android.filer.model.Bookmark;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BookmarkTest extends ScreenTest {

    /**
     * Reads every bookmark row through the shared helper's readable database. The tests index the
     * result by position, so they rely on its order.
     */
    private List<Bookmark> stored() {
        return BookmarkDao.getInstance().queryAll(DatabaseHelper.getInstance().getReadableDatabase());
    }

    @Test
    public void addRenameOpenAndRemoveABookmark() throws Exception {
        write(storage, "docs/a.txt", "a");
        start();
        tap("docs");
        waitForRows(Arrays.asList("a.txt"));
        menu(R.id.action_add_bookmark);
        // The empty name is submitted with the name dialog's positive button. The dialog must
        // still be showing afterwards, because an empty name is refused.
        enterName("");
        assertTrue("an empty name is refused", dialog().isShowing());
        enterName("My docs");
        assertEquals(app.getString(R.string.bookmark_added), ShadowToast.getTextOfLatestToast());
        assertEquals("My docs", stored().get(0).getName());
        assertEquals(new File(storage, "docs").getPath(), stored().get(0).getPath());

        menu(R.id.action_bookmarks);
        pick("My docs");
        pick(app.getString(R.string.rename));
        enterName("Work");
        // The bookmark list is reopened after a restart, so finding "Work" shows the rename
        // reached storage and did not just change the open dialog.
        restart();
        menu(R.id.action_bookmarks);
        pick("Work");
        pick(app.getString(R.string.open));
        waitForRows(Arrays.asList("a.txt"));

        menu(R.id.action_bookmarks);
        pick("Work");
        pick(app.getString(R.string.remove));
        assertEquals(0, stored().size());
    }

    @Test
    public void upgradeKeepsOnlyAccessibleBookmarks() {
        SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
        Bookmark inStorage = new Bookmark();
        inStorage.setName("in");
        inStorage.setPath(new File(storage, "docs").getPath());
        inStorage.setExtra2(null);
        Bookmark outside = new Bookmark();
        outside.setName("out");
        outside.setPath("/elsewhere/docs");
        Bookmark document = new Bookmark();
        document.setName("tree");
        document.setPath("stub:docs");
        document.setExtra1(tree.toString());
        // The in-storage row is inserted second, after the row outside storage. After the upgrade
        // the test expects it first with id 1, the "/elsewhere" row dropped and the row carrying
        // extra1 kept.
        BookmarkDao.getInstance().insertAll(db, Arrays.asList(outside, inStorage, document));

        DatabaseHelper.getInstance().onUpgrade(db, 2, 3);

        List<Bookmark> kept = stored();
        assertEquals(2, kept.size());
        assertEquals("in", kept.get(0).getName());
        assertEquals(1, kept.get(0).getId());
        assertEquals(tree.toString(), kept.get(1).getExtra1());
    }

    @Test
    public void aFailedReadIsNotSavedOverTheTable() throws Exception {
        Bookmark old = new Bookmark();
        old.setName("old");
        old.setPath(storage.getPath());
        SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
        BookmarkDao.getInstance().insertAll(db, Arrays.asList(old));
        // The table is renamed away before start(), so the screen's first read of bookmarks fails.
        // It is renamed back afterwards, and the final assert checks that the add did not replace
        // the old row.
        db.execSQL("ALTER TABLE tbl_bookmark RENAME TO tbl_away");
        write(storage, "a.txt", "a");
        start();
        db.execSQL("ALTER TABLE tbl_away RENAME TO tbl_bookmark");
        menu(R.id.action_add_bookmark);
        enterName("new");
        assertEquals("old", stored().get(0).getName());
    }
}
