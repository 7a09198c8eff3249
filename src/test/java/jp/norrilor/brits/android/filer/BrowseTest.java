/*
 * Covers browsing: opening a zip archive as a folder, searching below the current folder, and the
 * storage space dialog. Each test builds its files under storage, starts the screen and waits for
 * the listed row names, which the expected lists give with folders first.
 */
package jp.norrilor.brits.android.filer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.usage.StorageStatsManager;
import android.os.storage.StorageManager;
import android.text.format.Formatter;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import jp.norrilor.brits.android.filer.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BrowseTest extends ScreenTest {

    @Test
    public void opensAZipAndTheFoldersItsPathsImply() throws Exception {
        // Every entry is written empty. "implied/deep/x.txt" has no entries of its own for
        // "implied" or "implied/deep", so the listing must derive both folders from that path.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(storage, "pack.zip")))) {
            for (String name : new String[]{"top.txt", "dir/", "dir/inner.txt", "implied/deep/x.txt"}) {
                zip.putNextEntry(new ZipEntry(name));
                zip.closeEntry();
            }
        }
        start();
        tap("pack.zip");
        waitForRows(Arrays.asList("dir", "implied", "top.txt"));
        // Once the archive is listed, the process must no longer hold it open. isOpen checks this
        // by scanning the process's open file descriptors.
        assertFalse(isOpen(new File(storage, "pack.zip")));
        tap("implied");
        waitForRows(Arrays.asList("deep"));
        tap("deep");
        waitForRows(Arrays.asList("x.txt"));
        // Two backs climb from deep to implied and then to the archive root. The third back leaves
        // the archive for storage.
        activity.onBackPressed();
        activity.onBackPressed();
        waitForRows(Arrays.asList("dir", "implied", "top.txt"));
        activity.onBackPressed();
        waitForRows(Arrays.asList("pack.zip"));
    }

    @Test
    public void searchesBelowTheFolderByPatternAndSubstring() throws Exception {
        write(storage, "notes.txt", "n");
        write(storage, "a/b/todo.txt", "t");
        write(storage, "a/photo.jpg", "p");
        start();
        menu(R.id.action_search);
        enterName("*.txt");
        waitForRows(Arrays.asList("notes.txt", "todo.txt"));
        TextView status = activity.findViewById(R.id.status);
        assertEquals("2 found", status.getText().toString());
        activity.onBackPressed();
        // Back ends the search and restores the plain listing of storage, which also hides the
        // status line.
        waitForRows(Arrays.asList("a", "notes.txt"));
        assertEquals(View.GONE, status.getVisibility());
        menu(R.id.action_search);
        // The upper-case term "PHO" still finds photo.jpg, so a plain term without wildcards
        // matches as a substring that ignores case.
        enterName("PHO");
        waitForRows(Arrays.asList("photo.jpg"));
    }

    @Test
    public void storageShowsFreeAndTotalSpace() throws Exception {
        write(storage, "x.txt", "x");
        // Seeds the first volume's free and total bytes through the StorageStatsManager shadow.
        // The dialog's first item must show both values formatted by Formatter.formatFileSize.
        String uuid = app.getSystemService(StorageManager.class).getStorageVolumes().get(0).getUuid();
        shadowOf(app.getSystemService(StorageStatsManager.class)).setStorageDeviceFreeAndTotalBytes(
                UUID.fromString(uuid), 1500000L, 4000000L);
        start();
        menu(R.id.action_storage);
        assertEquals("Internal storage: " + Formatter.formatFileSize(app, 1500000L) + " free of "
                + Formatter.formatFileSize(app, 4000000L),
                String.valueOf(shadowOf(dialog()).getAdapter().getItem(0)));
    }
}
