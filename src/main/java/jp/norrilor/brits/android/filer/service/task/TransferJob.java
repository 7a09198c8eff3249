package jp.norrilor.brits.android.filer.service.task;

import java.util.List;

import jp.norrilor.brits.android.filer.model.file.FileItem;

public class TransferJob {
    public String name;
    /**
     * New jobs start enabled unless something clears this flag.
     */
    public boolean enabled = true;
    public int index;
    public List<FileItem> files;
    public FileItem current;
}
