/*
 * Checks every item in job.files against job.destination before anything is changed, then walks
 * each item with transfer, which recurses into folders and hands file bodies to copyFile. Progress
 * is counted in cost units: totalCost is fixed once for the whole selection, and each step adds to
 * doneCost through addProgress, so the sum reaches totalCost when the walk finishes. The first
 * failure is recorded through fail and stops the walk, and so does cancellation.
 */
package jp.norrilor.brits.android.filer.service.task;

import android.content.Context;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.List;

import jp.norrilor.brits.android.filer.model.file.FileItem;
import jp.norrilor.brits.android.filer.service.FileCounter;
import jp.norrilor.brits.android.filer.service.media.MediaScanHelper;

/**
 * Copies (index 1) or moves (index 2) job.files into the folder job.destination. job.overwrite
 * allows overwriting files of the same name; without it they are skipped. A move that the store
 * cannot do in place is a copy followed by deleting what was copied.
 */
public class CopyMoveTask extends FileTask {

    private final boolean move;
    private final boolean overwrite;
    /**
     * Both fields are in cost units. For an empty selection totalCost stays 0, and addProgress
     * then skips the division.
     */
    private long totalCost = 0;
    private long doneCost = 0;
    private TaskError error = null;

    public CopyMoveTask(Context context, TransferJob job) {
        super(context, job);
        this.move = job.index == 2;
        this.overwrite = job.overwrite;
    }

    /**
     * Records code and the item it concerns, and returns false so a caller can return the result
     * directly. 104 marks an item that may not be read or written, and 100 marks any other
     * failure.
     */
    private boolean fail(int code, FileItem item) {
        error = new TaskError(code);
        error.setFile(item);
        return false;
    }

    /**
     * True when dir is the folder src or lies below it.
     */
    private static boolean isInside(FileItem dir, FileItem src) {
        // Walks up from dir through its parents. For dir /a/b/c and src /a/b, the second step
        // matches.
        for (FileItem current = dir; current != null; current = current.getParent()) {
            if (current.isSameFile(src)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Bytes to copy, with every file or folder weighing as much as 1 MiB of data.
     */
    private static long cost(List<FileItem> items) {
        FileCounter counter = new FileCounter();
        counter.countAll(items, false);
        // A single 500-byte file costs 500 + 1048576, so empty files and folders still move the
        // progress.
        return counter.getTotalSize() + (counter.getFileCount() + counter.getDirCount()) * 1048576L;
    }

    private void addProgress(long cost) {
        doneCost += cost;
        if (listener != null && totalCost > 0) {
            // Gives an integer percent of the weighted work: 1048576 done of 4194304 gives 25.
            listener.onProgress(job, (int) (doneCost * 100 / totalCost));
        }
    }

    private boolean transfer(FileItem src, FileItem destDir) {
        if (cancelled) {
            return false;
        }
        if (!src.canRead()) {
            return fail(104, src);
        }
        FileItem target = destDir.getChild(src.getDisplayName());

        // Only a move with no name clash tries the store's own move. When moveTo returns null, the
        // code falls through to copying and deletes the source afterwards.
        if (move && target == null) {
            FileItem moved = src.moveTo(destDir);
            if (moved != null) {
                addProgress(cost(Collections.singletonList(moved)));
                return true;
            }
        }

        if (src.isDirectory()) {
            // An existing folder of the same name is merged into. An existing file of that name
            // stops the job with 100.
            if (target == null) {
                target = destDir.createDirectory(src.getDisplayName());
                if (target == null) {
                    return fail(destDir.canWrite() ? 100 : 104, destDir);
                }
            } else if (!target.isDirectory()) {
                return fail(100, target);
            }
            for (FileItem child : src.listChildren()) {
                if (!transfer(child, target)) {
                    return false;
                }
            }
            // Only an emptied folder is removed, so skipped files stay where they were.
            if (move && src.getChildCount() == 0 && !src.delete()) {
                return fail(104, src);
            }
            addProgress(1048576L);
            return true;
        }

        // A skipped file still adds its bytes and its item weight, so the total is reached.
        if (target != null && !overwrite) {
            addProgress(src.getSize() + 1048576L);
            return true;
        }
        if (target == null) {
            target = destDir.createFile(src.getDisplayName());
            if (target == null) {
                return fail(destDir.canWrite() ? 100 : 104, destDir);
            }
        }
        if (!copyFile(src, target)) {
            return false;
        }
        if (move && !src.delete()) {
            return fail(104, src);
        }
        addProgress(1048576L);
        return true;
    }

    private boolean copyFile(FileItem src, FileItem target) {
        // The stream is read in 1 MiB chunks, and each chunk's length is added to progress as it
        // is written.
        final byte[] buffer = new byte[1048576];
        try (InputStream in = src.openInputStream(); OutputStream out = target.openOutputStream()) {
            if (in == null || out == null) {
                // A stream that fails to open on the source gives 104. On the target it gives 104
                // when the target may not be written, else 100.
                return fail(in == null ? 104 : (target.canWrite() ? 100 : 104),
                        in == null ? src : target);
            }
            int length;
            // Cancellation is checked after each read, so at most one chunk is read but not
            // written.
            while ((length = in.read(buffer)) != -1 && !cancelled) {
                out.write(buffer, 0, length);
                addProgress(length);
            }
        } catch (Exception e) {
            return fail(100, src);
        }
        // A cancelled copy leaves a partial file, so it is removed.
        if (cancelled) {
            target.delete();
            return false;
        }
        target.setLastModified(src.getLastModified());
        return true;
    }

    @Override
    public TaskError execute() {
        FileItem destDir = job.destination;
        // Every item is checked before any is transferred, so a rejected selection changes
        // nothing.
        for (FileItem src : job.files) {
            // 101: a folder into itself or below it; 102: an item onto itself.
            if (src.isDirectory() && isInside(destDir, src)) {
                fail(101, src);
                return error;
            }
            FileItem target = destDir.getChild(src.getDisplayName());
            if (target != null && target.isSameFile(src)) {
                fail(102, src);
                return error;
            }
        }

        totalCost = cost(job.files);

        for (FileItem src : job.files) {
            boolean done = transfer(src, destDir);
            // A moved source is scanned whether or not its transfer finished, since part of it may
            // already be gone.
            if (move) {
                MediaScanHelper.requestScan(appContext, src);
            }
            if (!done) {
                break;
            }
        }
        MediaScanHelper.requestScan(appContext, destDir);
        // A cancelled run that hit no error still returns code 0.
        return error != null ? error : new TaskError(0);
    }
}
