package jp.norrilor.brits.android.filer.service.task;

import android.content.Context;

import java.util.List;

import jp.norrilor.brits.android.filer.model.file.FileItem;
import jp.norrilor.brits.android.filer.service.FileCounter;
import jp.norrilor.brits.android.filer.service.media.MediaScanHelper;

/**
 * Deletes job.files, the contents of a folder before the folder itself.
 */
public class DeleteTask extends FileTask {

    private long totalCount = 0;
    private long doneCount = 0;
    private TaskError error = null;

    public DeleteTask(Context context, TransferJob job) {
        super(context, job);
    }

    private boolean deleteItem(FileItem item) {
        if (cancelled) {
            return false;
        }
        if (item.isDirectory()) {
            for (FileItem child : item.listChildren()) {
                if (!deleteItem(child)) {
                    return false;
                }
            }
        }
        if (!item.delete()) {
            // 104 when the item may not be written, else the generic failure.
            error = new TaskError(item.canWrite() ? 100 : 104);
            error.setFile(item);
            return false;
        }
        doneCount++;
        if (listener != null && totalCount > 0) {
            listener.onProgress(job, (int) (doneCount * 100 / totalCount));
        }
        return true;
    }

    @Override
    public TaskError execute() {
        List<FileItem> files = job.files;
        FileCounter counter = new FileCounter();
        counter.countAll(files, false);
        totalCount = counter.getFileCount() + counter.getDirCount();

        for (FileItem file : files) {
            boolean deleted = deleteItem(file);
            // The index drops the rows of what is gone, even when the folder was only emptied.
            MediaScanHelper.requestScan(appContext, file);
            if (!deleted) {
                break;
            }
        }
        return error != null ? error : new TaskError(0);
    }
}
