/*
 * Walks FileItem trees depth first, adding up the number of files, the number of directories and
 * the total file size. Nothing resets the counters, so a second countAll adds to the first totals.
 * cancel sets a flag that is checked at every step of the walk.
 */
package jp.norrilor.brits.android.filer.service;

import java.util.List;

import jp.norrilor.brits.android.filer.model.file.FileItem;

public class FileCounter {
    private int fileCount = 0;
    private int dirCount = 0;
    private long totalSize = 0;
    private boolean cancelled = false;
    // When subDirOnly is set, the item itself is not counted, only its contents.
    private void countRecursive(FileItem item, boolean subDirOnly) {
        if (cancelled)
            return;
        if (item.isDirectory()) {
            if (!subDirOnly)
                dirCount++;
            // A null child list is treated as an empty directory.
            List<FileItem> children = item.listChildren();
            if (children != null) {
                for (FileItem child : children)
                    countRecursive(child, false);
            }
        } else if (!subDirOnly) {
            fileCount++;
            totalSize += item.getSize();
        }
    }
    public void cancel() {
        cancelled = true;
    }
    /**
     * Items that do not exist are skipped. For example, with subDirOnly set, a selected directory
     * holding two files gives dirCount 0 and fileCount 2.
     */
    public void countAll(List<FileItem> files, boolean subDirOnly) {
        for (FileItem file : files) {
            if (file.exists())
                countRecursive(file, subDirOnly);
        }
    }
    public int getFileCount() {
        return fileCount;
    }
    public int getDirCount() {
        return dirCount;
    }
    public long getTotalSize() {
        return totalSize;
    }
}
