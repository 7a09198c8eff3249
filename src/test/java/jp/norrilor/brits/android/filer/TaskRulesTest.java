/*
 * Runs each file task directly and checks the result code that execute returns: 0 on success, 106
 * when an archive entry would leave the target folder, 105 for an unknown charset, 102 when a file
 * is copied into the folder it is already in, and 101 when a folder is copied or moved into
 * itself. The job helper fills a TransferJob's public fields. The zip helper writes a test archive
 * into the inherited storage folder. A task is built from the app and a job, and execute is called
 * once on the test thread.
 */
package jp.norrilor.brits.android.filer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Collections;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import jp.norrilor.brits.android.filer.model.file.FileItem;
import jp.norrilor.brits.android.filer.model.file.LocalFile;
import jp.norrilor.brits.android.filer.service.task.CompressTask;
import jp.norrilor.brits.android.filer.service.task.CopyMoveTask;
import jp.norrilor.brits.android.filer.service.task.ExtractTask;
import jp.norrilor.brits.android.filer.service.task.TransferJob;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The error codes and rules that the file tasks rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class TaskRulesTest extends ScreenTest {

    /**
     * Fills the public fields the tasks read and wraps each source File in a LocalFile. The
     * charset may be null, as in the copy and move tests, which pass none.
     */
    private TransferJob job(int index, FileItem destination, String charset, File... files) {
        TransferJob job = new TransferJob();
        job.index = index;
        job.destination = destination;
        job.charset = charset;
        job.files = new java.util.ArrayList<>();
        for (File file : files) {
            job.files.add(new LocalFile(file));
        }
        return job;
    }

    /**
     * Always writes storage/test.zip, so each call replaces the archive from the previous call.
     * Each entry's content is the bytes of its own name, which lets the extract test check a file
     * by its name.
     */
    private File zip(String... names) throws Exception {
        File zip = new File(storage, "test.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            for (String name : names) {
                out.putNextEntry(new ZipEntry(name));
                out.write(name.getBytes());
                out.closeEntry();
            }
        }
        return zip;
    }

    @Test
    public void extractRefusesEntriesThatLeaveTheFolder() throws Exception {
        File out = new File(storage, "out");
        out.mkdir();
        // There are three ways out of the target folder: a parent step, an absolute path, and a
        // parent step after a subfolder (a/../../b.txt resolves to ../b.txt). ok.txt is written
        // first, so a harmless entry ahead of the bad one must not change the 106 result.
        for (String name : new String[]{"../evil.txt", "/abs.txt", "a/../../b.txt"}) {
            TransferJob job = job(4, new LocalFile(out), "UTF8", zip("ok.txt", name));
            assertEquals(name, 106, new ExtractTask(app, job).execute().getCode());
        }
        // evil.txt would land in storage, the parent of out, if ../evil.txt had been followed.
        // Only that one name is checked on disk.
        assertFalse(new File(storage, "evil.txt").exists());
    }

    @Test
    public void extractRefusesAnUnknownCharset() throws Exception {
        File out = new File(storage, "out");
        out.mkdir();
        TransferJob job = job(4, new LocalFile(out), "no-such-charset", zip("a.txt"));
        assertEquals(105, new ExtractTask(app, job).execute().getCode());
    }

    @Test
    public void extractMakesTheFoldersOnAnEntrysPath() throws Exception {
        File out = new File(storage, "out");
        out.mkdir();
        // The archive holds no folder entries, so x and x/y exist afterwards only if the task
        // makes the parents itself. Both entries share x, so making it a second time must not
        // fail.
        TransferJob job = job(4, new LocalFile(out), "UTF8", zip("x/y/z.txt", "x/w.txt"));
        assertEquals(0, new ExtractTask(app, job).execute().getCode());
        assertEquals("x/y/z.txt", read(new File(out, "x/y/z.txt")));
        assertEquals("x/w.txt", read(new File(out, "x/w.txt")));
    }

    @Test
    public void compressWritesEntryNamesInTheChosenCharset() throws Exception {
        // The name is not plain ASCII. Reading the archive back with a ZipFile set to Shift_JIS
        // checks that the task stored the name in that charset.
        File source = write(storage, "日本.txt", "j");
        File archive = new File(storage, "sjis.zip");
        archive.createNewFile();
        TransferJob job = job(3, new LocalFile(archive), "Shift_JIS", source);
        assertEquals(0, new CompressTask(app, job).execute().getCode());
        try (java.util.zip.ZipFile read = new java.util.zip.ZipFile(archive, Charset.forName("Shift_JIS"))) {
            assertTrue(read.getEntry("日本.txt") != null);
        }
    }

    @Test
    public void copyOntoItselfAndIntoItselfFail() throws Exception {
        File file = write(storage, "dir/a.txt", "a");
        File dir = file.getParentFile();
        File below = new File(dir, "below");
        below.mkdir();
        // Copying a.txt into dir, the folder it already lives in, is refused with 102.
        assertEquals(102, new CopyMoveTask(app, job(1, new LocalFile(dir), null, file)).execute().getCode());
        // Moving dir into its own subfolder below, and then copying dir into dir itself, both give
        // 101.
        assertEquals(101, new CopyMoveTask(app, job(2, new LocalFile(below), null, dir)).execute().getCode());
        assertEquals(101, new CopyMoveTask(app, job(1, new LocalFile(dir), null, dir)).execute().getCode());
        // None of the three refused jobs created or removed anything: dir still holds only what
        // the test made.
        assertEquals(Arrays.asList("a.txt", "below"), sorted(dir.list()));
    }

    @Test
    public void moveSkipsClashesAndKeepsWhatItSkipped() throws Exception {
        write(storage, "src/a.txt", "new");
        write(storage, "src/b.txt", "b");
        File kept = write(storage, "dest/src/a.txt", "old");
        TransferJob job = job(2, new LocalFile(new File(storage, "dest")), null, new File(storage, "src"));
        // With overwrite off, a name that already exists at the destination is skipped instead of
        // failing the job, which still reports 0.
        job.overwrite = false;
        assertEquals(0, new CopyMoveTask(app, job).execute().getCode());
        assertEquals("old", read(kept));
        assertEquals("b", read(new File(storage, "dest/src/b.txt")));
        // Only the skipped a.txt is left in src. This shows that moved files leave the source
        // while skipped ones stay there.
        assertEquals(Collections.singletonList("a.txt"), sorted(new File(storage, "src").list()));
    }

    /**
     * Arrays.asList gives a fixed-size list backed by the array, which Collections.sort can still
     * reorder in place. A null array from File.list makes Arrays.asList throw.
     */
    private static java.util.List<String> sorted(String[] names) {
        java.util.List<String> list = Arrays.asList(names);
        Collections.sort(list);
        return list;
    }
}
