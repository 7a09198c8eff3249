/*
 * Unpacks a zip archive into a destination folder. extract makes a local file available, opens it
 * with the requested charset and sums entry sizes and counts in countEntries. extractEntries then
 * checks each entry, creates missing folders and files through resolveItem and copies data in
 * copyEntry, skipping existing files unless overwrite is set. Failures travel up as
 * ExtractException and become a TaskError with the code and the item. The finally block in extract
 * always requests a media scan of the destination, closes the archive and deletes any temp copy.
 */
package jp.norrilor.brits.android.filer.service.task;

import android.content.Context;
import android.text.TextUtils;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipFile;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.CharacterCodingException;
import java.util.Date;
import java.util.Enumeration;

import jp.norrilor.brits.android.filer.model.file.FileItem;
import jp.norrilor.brits.android.filer.model.file.TreeNode;
import jp.norrilor.brits.android.filer.service.media.MediaScanHelper;
import jp.norrilor.brits.android.filer.util.FileChecker;

/**
 * Extracts job.files[0] into job.destination, reading entry names in job.charset. job.overwrite
 * allows overwriting existing files.
 */
public class ExtractTask extends FileTask {

    private static class ExtractException extends Exception {
        int code;
        FileItem item;

        private ExtractException(int code, FileItem item) {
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
    private long totalCount = 0;
    private long writtenBytes = 0;
    private long doneCount = 0;

    private boolean overwrite;

    public ExtractTask(Context context, TransferJob job) {
        super(context, job);
        this.overwrite = job.overwrite;
    }

    /**
     * Charset problems get their own code, distinct from the one used for other read failures. The
     * multi-catch must precede the IOException catch, since CharacterCodingException and
     * UnsupportedEncodingException are IOException subclasses.
     */
    private ZipFile openArchive(File localFile, String charset, FileItem archive)
            throws ExtractException {
        if (!localFile.exists()) {
            throw new ExtractException(100, archive);
        }
        if (!localFile.canRead()) {
            throw new ExtractException(104, archive);
        }

        try {
            return new ZipFile(localFile, charset);
        } catch (CharacterCodingException | UnsupportedEncodingException | IllegalArgumentException e) {
            throw new ExtractException(105, archive);
        } catch (IOException e) {
            throw new ExtractException(100, archive);
        }
    }

    /**
     * Walks every name but the last, taking an existing child or else resolveChild, then creates
     * or resolves the last name; a null at any step yields null. Example: a/b/c.txt splits into a,
     * b and c.txt, so a and b are walked and c.txt is created. A folder entry a/b/ splits into
     * just a and b, because split drops trailing empty strings, so b is the part resolved.
     */
    private FileItem resolveItem(final FileItem dir, String name, boolean createIfNotExist) {
        String[] names = name.split(File.separator);
        int last = names.length - 1;
        FileItem current = dir;
        for (int i = 0; i < last && current != null; ++i) {
            FileItem file = current.getChild(names[i]);
            if (file == null) {
                file = current.resolveChild(names[i]);
            }
            current = file;
        }
        if (current != null) {
            if (createIfNotExist) {
                current = current.createFile(names[last]);
            } else {
                current = current.resolveChild(names[last]);
            }
        }
        return current;
    }

    private TaskError extract(FileItem archive, FileItem dir, String charset) {
        File localFile = null;
        ZipFile reader = null;
        boolean copied = false;
        try {
            if (TextUtils.isEmpty(charset)) {
                charset = "UTF8";
            }

            // With no direct file, the archive is copied to a temp file, since ZipFile reads from
            // a File.
            localFile = archive.toFile(appContext);
            if (localFile == null) {
                localFile = FileChecker.createTempFile(appContext, archive);
                copied = true;
            }

            reader = openArchive(localFile, charset, archive);
            countEntries(reader);
            extractEntries(reader, dir);

            return new TaskError(0);
        } catch (ExtractException e) {
            return e.toResult();
        } finally {
            // The scan is requested even after a failure, so partly extracted files are picked up.
            MediaScanHelper.requestScan(appContext, dir);
            ZipFile.closeQuietly(reader);
            if (copied) {
                FileChecker.deleteTempFile(localFile);
            }
        }
    }

    private void copyEntry(ZipArchiveEntry entry, ZipFile zip, FileItem destFile) throws ExtractException {
        final byte[] buffer = new byte[1048576];
        try (BufferedInputStream in = new BufferedInputStream(zip.getInputStream(entry))) {
            try (BufferedOutputStream out = new BufferedOutputStream(destFile.openOutputStream())) {
                int length;
                while ((length = in.read(buffer, 0, buffer.length)) != -1 && !cancelled) {
                    out.write(buffer, 0, length);
                    writtenBytes += length;
                    reportProgress();
                }
            }
        } catch (Exception e) {
            // Any stream failure is reported against a TreeNode built from the entry, with no
            // archive item attached.
            throw new ExtractException(100, new TreeNode(null, entry));
        }

        Date modTime = entry.getLastModifiedDate();
        // After a cancel, the partly written file is deleted; otherwise its time is set from the
        // entry when the entry has one.
        if (cancelled) {
            destFile.delete();
        } else {
            if (destFile.canWrite()) {
                if (modTime != null) {
                    destFile.setLastModified(modTime.getTime());
                }
            }
        }
    }

    /**
     * destDir here is the existing item found for the entry, or null. Names rejected by
     * FileChecker fail first; an existing writable item whose file-or-folder kind differs from the
     * entry's fails with its own code.
     */
    private void checkEntry(ZipArchiveEntry entry, FileItem destDir)
            throws ExtractException {
        String name = entry.getName();
        if (FileChecker.isInvalidName(name)) {
            throw new ExtractException(106, new TreeNode(null, entry));
        }

        if (destDir != null && destDir.canWrite()) {
            boolean isSame = destDir.isDirectory() == entry.isDirectory();
            if (!isSame) {
                throw new ExtractException(103, new TreeNode(null, entry));
            }
        }
    }

    /**
     * Folders add to the count but not the size, so an archive of only folders leaves totalSize at
     * 0.
     */
    private void countEntries(ZipFile zip) {
        totalSize = 0;
        totalCount = 0;
        Enumeration<ZipArchiveEntry> entries = zip.getEntries();
        while (entries.hasMoreElements() && !cancelled) {
            ZipArchiveEntry entry = entries.nextElement();
            if (!entry.isDirectory()) {
                totalSize += entry.getSize();
            }
            totalCount++;
        }
    }

    private void extractEntries(ZipFile zip, FileItem destDir) throws ExtractException {
        Enumeration<ZipArchiveEntry> entries = zip.getEntries();
        while (entries.hasMoreElements() && !cancelled) {
            ZipArchiveEntry entry = entries.nextElement();
            // found is null when nothing exists yet under the entry's name.
            FileItem found = destDir.getChild(entry.getName());

            checkEntry(entry, found);

            if (entry.isDirectory()) {
                if (found == null) {
                    if (resolveItem(destDir, entry.getName(), false) == null) {
                        throw new ExtractException(100,
                                new TreeNode(null, entry));
                    }
                }
            } else if (found != null && !overwrite) {
                // A kept existing file still adds its size, so progress moves past it as if it had
                // been copied.
                writtenBytes += entry.getSize();
            } else {
                if (found == null) {
                    found = resolveItem(destDir, entry.getName(), true);
                    if (found == null) {
                        throw new ExtractException(100,
                                new TreeNode(null, entry));
                    }
                }
                copyEntry(entry, zip, found);
            }
            doneCount++;
            reportProgress();
        }
    }

    private void reportProgress() {
        if (cancelled) {
            return;
        }
        // every entry weighs as much as 1 MiB of data; without sizes only entries count
        long totalCost = totalSize <= 0 ?
                totalCount : totalSize + totalCount * 1048576L;
        long doneCost = totalSize <= 0 ?
                doneCount : writtenBytes + doneCount * 1048576L;
        // With a positive size, two 1 MiB files plus a folder give a total cost of 5 MiB, and
        // after the folder alone progress is 20. With no size, 4 entries of which 2 are done give
        // 50.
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
        // An empty file list is treated as success, and only the first file is extracted.
        if (job.files.size() == 0) {
            return new TaskError(0);
        }

        FileItem archive = job.files.get(0);
        return extract(archive, job.destination, job.charset);
    }
}
