/*
 * Checks rules under the screen: comparator orders, name and extension handling, unique names,
 * item types, invalid names, search matching, and LocalFile's create, move and delete. These tests
 * call the model and service classes directly on the test's storage folder; none of them starts
 * the screen.
 */
package jp.norrilor.brits.android.filer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import jp.norrilor.brits.android.filer.model.Label;
import jp.norrilor.brits.android.filer.model.file.FileItem;
import jp.norrilor.brits.android.filer.model.file.LocalFile;
import jp.norrilor.brits.android.filer.service.FileSearcher;
import jp.norrilor.brits.android.filer.service.sort.ComparatorFactory;
import jp.norrilor.brits.android.filer.util.FileChecker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The rules of names, types, orders and searches that listing and the operations rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class ModelRulesTest extends ScreenTest {

    /**
     * Lists storage's direct children through LocalFile and sorts them with the comparator for
     * that mode and sign. It returns their display names in sorted order.
     */
    private List<String> sorted(int mode, int sign) {
        List<FileItem> items = new LocalFile(storage).listChildren();
        Collections.sort(items, ComparatorFactory.forSortMode(mode, sign));
        List<String> names = new ArrayList<>();
        for (FileItem item : items) {
            names.add(item.getDisplayName());
        }
        return names;
    }

    @Test
    public void comparatorsKeepFoldersFirstInBothDirections() throws Exception {
        write(storage, "file10.txt", "1234");
        write(storage, "file9.txt", "12");
        write(storage, "file9.jpg", "123");
        new File(storage, "dir").mkdir();
        // The modification times rise from file9.jpg to file9.txt to file10.txt. The sizes are 2
        // bytes for file9.txt, 3 for file9.jpg and 4 for file10.txt.
        new File(storage, "file9.jpg").setLastModified(1000000000000L);
        new File(storage, "file9.txt").setLastModified(1100000000000L);
        new File(storage, "file10.txt").setLastModified(1200000000000L);
        // Every order keeps dir first. Here file9 sorts before file10, so numbers in names compare
        // by value, and sign -1 reverses only the files.
        assertEquals(Arrays.asList("dir", "file9.jpg", "file9.txt", "file10.txt"), sorted(10, 1));
        assertEquals(Arrays.asList("dir", "file10.txt", "file9.txt", "file9.jpg"), sorted(10, -1));
        assertEquals(Arrays.asList("dir", "file10.txt", "file9.jpg", "file9.txt"), sorted(30, -1));
        assertEquals(Arrays.asList("dir", "file9.jpg", "file9.txt", "file10.txt"), sorted(20, 1));
        assertEquals(Arrays.asList("dir", "file9.txt", "file10.txt", "file9.jpg"), sorted(40, -1));
    }

    @Test
    public void namesAndTypes() throws Exception {
        assertEquals("photo", FileChecker.removeExtension("photo.jpg"));
        assertEquals("jpg", FileChecker.getExtension("photo.jpg"));
        // A leading dot does not start an extension, so ".profile" keeps its whole name. "README"
        // has an empty extension.
        assertEquals(".profile", FileChecker.removeExtension(".profile"));
        assertEquals("", FileChecker.getExtension("README"));
        write(storage, "a.zip", "z");
        write(storage, "a (1).zip", "z");
        // a.zip and "a (1).zip" both exist, so the next free name is "a (2).zip", with the number
        // placed before the extension.
        assertEquals("a (2).zip", FileChecker.uniqueName(new LocalFile(storage), "a.zip"));
        assertEquals(70, new LocalFile(write(storage, "app.apk", "a")).getType());
        assertEquals(1, new LocalFile(storage).getType());
        // A ".." path segment makes the name invalid, while "..b" counts as an ordinary segment.
        assertTrue(FileChecker.isInvalidName("a/../../x"));
        assertEquals(false, FileChecker.isInvalidName("a/..b/x"));
    }

    @Test
    public void searchMatchesWholeNamesByPatternWithinACategory() throws Exception {
        write(storage, "a.txt", "a");
        write(storage, "sub/ba.txt", "b");
        write(storage, "sub/a.txt.jpg", "c");
        write(storage, ".hidden/a.txt", "h");
        List<String> found = new ArrayList<>();
        Label label = new Label();
        // "A*.TXT" must match only the top a.txt, ignoring case. It does not match ba.txt or
        // a.txt.jpg, which shows the whole name must match. The a.txt under .hidden is not
        // reported either.
        label.setName("A*.TXT");
        new FileSearcher().search(new LocalFile(storage), label, f -> found.add(f.getDisplayName()), false);
        assertEquals(Arrays.asList("a.txt"), found);

        found.clear();
        label.setName("a.txt");
        // With the label's count set to 10, the same text matches a.txt.jpg alone and no longer
        // the plain a.txt.
        label.setCount(10);
        new FileSearcher().search(new LocalFile(storage), label, f -> found.add(f.getDisplayName()), false);
        assertEquals(Arrays.asList("a.txt.jpg"), found);

        // a searcher cancelled once searches again
        found.clear();
        FileSearcher searcher = new FileSearcher();
        searcher.cancel();
        searcher.search(new LocalFile(storage), label, f -> found.add(f.getDisplayName()), false);
        assertEquals(Arrays.asList("a.txt.jpg"), found);
    }

    @Test
    public void localFileCreatesMovesAndDeletes() throws Exception {
        LocalFile root = new LocalFile(storage);
        FileItem dir = root.createDirectory("dir");
        FileItem file = root.createFile("f.txt");
        // Creating a file whose name is taken returns null, not an item.
        assertNull(root.createFile("f.txt"));
        // moveTo returns the item at its new place, and that item is the one deleted afterwards.
        FileItem moved = file.moveTo(dir);
        assertTrue(new File(storage, "dir/f.txt").exists());
        assertTrue(moved.delete());
        assertTrue(dir.delete());
        assertEquals(0, storage.list().length);
        // The test expects no parent for the item made from storage, even though that folder lies
        // inside the temporary folder on disk.
        assertNull(root.getParent());
    }
}
