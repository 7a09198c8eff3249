/*
 * Writes the job's files and folders into one zip archive. execute first counts files, folders and
 * bytes with FileCounter for progress. compress then opens the destination stream and calls
 * writeEntry for each root item; writeEntry recurses through writeDirectory into folders and
 * copies file data in writeFile. Failures deep in the recursion travel up as CompressException,
 * and compress turns them into a TaskError carrying the code and the item; success is code 0.
 */
package jp.norrilor.brits.android.filer.service.task;

import android.content.Context;
import android.text.TextUtils;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipArchiveOutputStream;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.List;

import jp.norrilor.brits.android.filer.model.file.FileItem;
import jp.norrilor.brits.android.filer.service.FileCounter;

/**
 * Writes job.files into the archive job.destination, using job.charset as the entry-name
 * charset.
 */
public class CompressTask extends FileTask {

    private static class CompressException extends Exception {
        int code;
        FileItem item;

        private CompressException(int code, FileItem item) {
            this.code = code;
            this.item = item;
        }

        private TaskError toResult() {
            TaskError result = new TaskError(code);
            result.setFile(item);
            return result;
        }
    }

    private long totalSize = 0;
    private long totalFiles = 0;
    private long writtenBytes = 0;
    private long doneFiles = 0;

    public CompressTask(Context context, TransferJob job) {
        super(context, job);
    }

    /**
     * A null or unwritable archive fails before any stream is opened. Closing the
     * try-with-resources stream also finishes the zip, writing its central directory, and an
     * IOException from opening, writing or closing is reported against the archive.
     */
    private TaskError compress(FileItem archive, List<FileItem> rootFiles, String charset) {
        if (archive == null || !archive.canWrite()) {
            return new TaskError(100);
        }
        try (ZipArchiveOutputStream zip = new ZipArchiveOutputStream(
                new BufferedOutputStream(archive.openOutputStream()))) {
            // The entry-name charset falls back to UTF8 when none is given.
            if (TextUtils.isEmpty(charset)) {
                charset = "UTF8";
            }
            zip.setUseLanguageEncodingFlag(true);
            zip.setEncoding(charset);
            for (FileItem file : rootFiles) {
                writeEntry(zip, file, "");
            }
            zip.flush();
        } catch (IOException e) {
            TaskError error = new TaskError(100);
            error.setFile(archive);
            return error;
        } catch (CompressException e) {
            return e.toResult();
        }
        return new TaskError(0);
    }

    private void writeEntry(ZipArchiveOutputStream zip, FileItem item, String baseEntryName)
            throws CompressException {
        // After a cancel, the remaining items are skipped without an error.
        if (cancelled) {
            return;
        }
        if (!item.canRead()) {
            throw new CompressException(104, item);
        }

        if (item.isDirectory()) {
            writeDirectory(zip, item, baseEntryName);
        } else {
            writeFile(zip, item, baseEntryName);
        }
        doneFiles++;
        reportProgress();
    }

    private void writeDirectory(ZipArchiveOutputStream zip, FileItem baseDir, String baseEntryName)
            throws CompressException {

        // The trailing separator marks the entry as a directory, and its full name becomes the
        // prefix for its children, so a folder b inside a gives a/b/ and then a/b/x.txt.
        String entryName = baseEntryName + baseDir.getDisplayName() + File.separator;
        try {
            zip.putArchiveEntry(new ZipArchiveEntry(entryName));
            zip.closeArchiveEntry();
        } catch (IOException e) {
            throw new CompressException(100, baseDir);
        }

        // A null child list still leaves the directory's own entry in the archive.
        List<FileItem> children = baseDir.listChildren();
        if (children != null) {
            for (FileItem file : children) {
                writeEntry(zip, file, entryName);
            }
        }
    }

    private void writeFile(ZipArchiveOutputStream zip, FileItem baseFile, String baseEntryName)
            throws CompressException {
        final byte[] buffer = new byte[1048576];

        try (BufferedInputStream in = new BufferedInputStream(baseFile.openInputStream())) {
            ZipArchiveEntry entry = new ZipArchiveEntry(baseEntryName + baseFile.getDisplayName());
            entry.setSize(baseFile.getSize());
            entry.setTime(baseFile.getLastModified());
            zip.putArchiveEntry(entry);

            int length;
            // A cancel stops the copy between 1 MiB chunks; any exception, including one from
            // opening the input, becomes a CompressException for this file.
            while ((length = in.read(buffer, 0, buffer.length)) != -1 && !cancelled) {
                zip.write(buffer, 0, length);
                writtenBytes += length;
                reportProgress();
            }

            zip.closeArchiveEntry();
        } catch (Exception e) {
            throw new CompressException(100, baseFile);
        }
    }

    private void reportProgress() {
        if (cancelled) {
            return;
        }
        // every file or directory weighs as much as 1 MiB of data
        long totalCost = totalSize + totalFiles * 1048576L;
        // Example: two files of 3 MiB in total plus one folder give a total cost of 6 MiB; once
        // the folder and a 1 MiB file are done, the done cost is 3 MiB and progress is 50.
        long doneCost = writtenBytes + doneFiles * 1048576L;
        int progress = 0;
        if (totalCost > 0) {
            progress = (int) (doneCost * 100 / totalCost);
        }
        if (listener != null) {
            listener.onProgress(job, progress);
        }
    }

    @Override
    public TaskError execute() {
        FileCounter counter = new FileCounter();
        counter.countAll(job.files, false);
        // Folders count alongside files, matching doneFiles, which writeEntry increments for both.
        totalFiles = counter.getFileCount() + counter.getDirCount();
        totalSize = counter.getTotalSize();
        return compress(job.destination, job.files, job.charset);
    }
}
