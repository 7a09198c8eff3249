/*
 * Checks MediaScanHelper.updateIndex against MediaFilesProvider, which answers for the media
 * authority from an in-memory table. Rows are seeded for a Music file that is not on disk and for
 * a file in the sibling folder Music2. After Music is updated, only the sibling's row may remain,
 * and the scanner must have been handed song.mp3 alone.
 */
package jp.norrilor.brits.android.filer.stubs;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;
import java.util.Collections;

import jp.norrilor.brits.android.filer.service.media.MediaScanHelper;

@RunWith(RobolectricTestRunner.class)
public class MediaFilesProviderTest {
    @Test
    public void updateIndexDeletesStaleRowsAndScansNewFiles() throws Exception {
        // Registering under MediaStore.AUTHORITY lets the resolver's files uri reach the
        // provider's table.
        Robolectric.setupContentProvider(MediaFilesProvider.class, MediaStore.AUTHORITY);
        Context context = RuntimeEnvironment.getApplication();
        ContentResolver resolver = context.getContentResolver();
        Uri files = MediaStore.Files.getContentUri("external");

        File folder = new File(Environment.getExternalStorageDirectory(), "Music");
        File song = new File(folder, "song.mp3");
        folder.mkdirs();
        song.createNewFile();
        // gone.mp3 exists only as a row, never on disk, so the update must drop it.
        seed(resolver, files, new File(folder, "gone.mp3"));
        // A sibling folder sharing the prefix is out of scope and keeps its row.
        seed(resolver, files, new File(folder.getPath() + "2", "other.mp3"));

        MediaScanHelper.updateIndex(context, folder);

        try (Cursor c = resolver.query(files, new String[] {MediaStore.Files.FileColumns.DATA},
                null, null, null)) {
            // A single row is left, the Music2 entry; song.mp3 gets no row here and only reaches
            // the scanner.
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals(folder.getPath() + "2/other.mp3", c.getString(0));
        }
        // The shadow records each path passed to the scanner, so the deleted file must not appear.
        assertEquals(Collections.singleton(song.getPath()),
                ShadowMediaScannerConnection.getSavedPaths());
    }

    private static void seed(ContentResolver resolver, Uri files, File file) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Files.FileColumns.DATA, file.getPath());
        // Each seeded row holds only a path and a modified time of 0; its id comes from
        // AUTOINCREMENT.
        values.put(MediaStore.Files.FileColumns.DATE_MODIFIED, 0);
        resolver.insert(files, values);
    }
}
