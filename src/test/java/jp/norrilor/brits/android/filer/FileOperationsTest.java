/*
 * Drives new folder, copy, move, compress, extract, delete and details through menus and dialogs,
 * then checks the results on disk. Jobs confirmed in a dialog run in the background, so each test
 * calls waitForJobs before reading files. After any job that changes the listing, it calls
 * waitForRows before touching rows again. paste() opens the target folder and waits for the title
 * before pasting, because the paste acts on the folder the screen has open.
 */
package jp.norrilor.brits.android.filer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.util.Arrays;
import java.util.zip.ZipFile;

import jp.norrilor.brits.android.filer.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FileOperationsTest extends ScreenTest {

    @Test
    public void newFolderRefusesATakenName() throws Exception {
        // "docs" already exists, so entering it must leave the dialog open with the already-exists
        // error on the name field. A free name then closes the dialog and creates the folder.
        new File(storage, "docs").mkdir();
        start();
        menu(R.id.action_new_folder);
        enterName("docs");
        EditText name = dialog().findViewById(R.id.name);
        assertTrue(dialog().isShowing());
        assertEquals(app.getString(R.string.file_already_exists), name.getError().toString());
        enterName("fresh");
        assertFalse(dialog().isShowing());
        waitForRows(Arrays.asList("docs", "fresh"));
        assertTrue(new File(storage, "fresh").isDirectory());
    }

    private void paste(String folder) throws Exception {
        tap(folder);
        // Waits until the title shows the folder's name, so the paste goes into that opened folder
        // and not into storage.
        AppHost.idleUntil(() -> activity.getTitle().toString().equals(folder));
        menu(R.id.action_paste);
        press(DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void copyAsksOnClashThenMoves() throws Exception {
        write(storage, "a.txt", "new a");
        write(storage, "b.txt", "b");
        File old = write(storage, "dest/a.txt", "old");
        start();

        contextMenu("a.txt", R.string.copy);
        paste("dest");
        // dest/a.txt clashes with the copy. Pressing the negative button keeps its content "old",
        // which the assert then reads.
        press(DialogInterface.BUTTON_NEGATIVE); // skip
        waitForJobs();
        assertEquals("old", read(old));

        // Back returns to storage. Its rows must be listed again before contextMenu looks up a
        // position.
        activity.onBackPressed();
        waitForRows(Arrays.asList("dest", "a.txt", "b.txt"));
        contextMenu("a.txt", R.string.copy);
        paste("dest");
        press(DialogInterface.BUTTON_POSITIVE); // overwrite
        waitForJobs();
        assertEquals("new a", read(old));
        assertEquals("new a", read(new File(storage, "a.txt")));

        activity.onBackPressed();
        waitForRows(Arrays.asList("dest", "a.txt", "b.txt"));
        // dest has no b.txt, so the move needs no clash answer. Once it ends, dest lists both
        // names and the source file is gone.
        contextMenu("b.txt", R.string.move);
        paste("dest");
        waitForJobs();
        waitForRows(Arrays.asList("a.txt", "b.txt"));
        assertFalse(new File(storage, "b.txt").exists());
    }

    @Test
    public void copyOfAFolderIntoItselfFails() throws Exception {
        write(storage, "folder/x.txt", "x");
        start();
        contextMenu("folder", R.string.copy);
        // Pasting "folder" into itself must fail with the sub-folder message, and only x.txt may
        // remain inside.
        paste("folder");
        waitForJobs();
        assertEquals(app.getString(R.string.msg_fail_sub_folder), ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("x.txt"), Arrays.asList(new File(storage, "folder").list()));
    }

    @Test
    public void compressThenExtractBesideIt() throws Exception {
        write(storage, "photos/a.jpg", "A");
        write(storage, "photos/sub/b.jpg", "B");
        start();
        contextMenu("photos", R.string.compress);
        // The name dialog proposes the folder's own name. The archive then comes out as
        // photos.zip, with its entries kept under the "photos/" prefix.
        assertEquals("photos", ((EditText) dialog().findViewById(R.id.name)).getText().toString());
        press(DialogInterface.BUTTON_POSITIVE);
        waitForJobs();
        File zip = new File(storage, "photos.zip");
        try (ZipFile zipFile = new ZipFile(zip)) {
            assertEquals("B", new String(zipFile.getInputStream(zipFile.getEntry("photos/sub/b.jpg"))
                    .readAllBytes()));
        }

        waitForRows(Arrays.asList("photos", "photos.zip"));
        contextMenu("photos.zip", R.string.extract);
        // Extracting into "out" places the archive's photos folder below it. The archive must not
        // stay open afterwards.
        enterName("out");
        waitForJobs();
        File extracted = new File(storage, "out/photos/sub/b.jpg");
        assertEquals("B", read(extracted));
        assertFalse(isOpen(zip));

        // into the same folder again: skip keeps the file, overwrite restores it
        write(storage, "out/photos/sub/b.jpg", "changed");
        // Waits for out to appear in the rows before the next context menu, since row positions
        // come from the current listing.
        waitForRows(Arrays.asList("out", "photos", "photos.zip"));
        contextMenu("photos.zip", R.string.extract);
        enterName("out");
        press(DialogInterface.BUTTON_NEGATIVE);
        waitForJobs();
        assertEquals("changed", read(extracted));
        contextMenu("photos.zip", R.string.extract);
        enterName("out");
        press(DialogInterface.BUTTON_POSITIVE);
        waitForJobs();
        assertEquals("B", read(extracted));
    }

    @Test
    public void compressSuggestsAFreeNameAndAsksBeforeOverwriting() throws Exception {
        write(storage, "photo.jpg", "P");
        File zip = write(storage, "photo.zip", "not a zip yet");
        start();
        contextMenu("photo.jpg", R.string.compress);
        // photo.zip already exists, so the proposed name moves on to "photo (1)".
        assertEquals("photo (1)", ((EditText) dialog().findViewById(R.id.name)).getText().toString());
        // Entering the taken name "photo" leads to another dialog. Cancelling it must leave the
        // existing photo.zip with its old text.
        enterName("photo");
        dialog().cancel();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("not a zip yet", read(zip));
        contextMenu("photo.jpg", R.string.compress);
        enterName("photo");
        press(DialogInterface.BUTTON_POSITIVE);
        waitForJobs();
        try (ZipFile zipFile = new ZipFile(zip)) {
            // After the overwrite, the archive's first entry is the bare file name with no folder
            // prefix.
            assertEquals("photo.jpg", zipFile.entries().nextElement().getName());
        }
    }

    @Test
    public void deleteAfterConfirmation() throws Exception {
        write(storage, "old/x.txt", "x");
        write(storage, "keep.txt", "k");
        start();
        contextMenu("old", R.string.delete);
        // The negative button on the delete confirmation must leave the folder and its contents on
        // disk.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(new File(storage, "old").exists());
        contextMenu("old", R.string.delete);
        press(DialogInterface.BUTTON_POSITIVE);
        waitForJobs();
        waitForRows(Arrays.asList("keep.txt"));
        assertFalse(new File(storage, "old").exists());
    }

    @Test
    public void detailsCountTheFolder() throws Exception {
        write(storage, "folder/a.txt", "12345");
        write(storage, "folder/sub/b.txt", "123");
        start();
        contextMenu("folder", R.string.details);
        TextView counts = dialog().findViewById(R.id.counts);
        // The counts are filled in after the dialog opens, so the test waits for them. The
        // expected values are 2 files, 1 folder (sub) and 5 + 3 = 8 bytes.
        AppHost.idleUntil(() -> counts.getText().toString().startsWith("Files: 2, folders: 1"));
        assertEquals("Files: 2, folders: 1, total: 8 B (8 bytes)", counts.getText().toString());
        assertTrue(((TextView) dialog().findViewById(R.id.details)).getText().toString()
                .contains("Name: folder"));
    }
}
