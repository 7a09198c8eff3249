package jp.norrilor.brits.android.filer.service.task;

import java.util.List;

import jp.norrilor.brits.android.filer.model.file.FileItem;

public class TransferJob {
    public String charset;
    /**
     * New jobs overwrite unless something clears this flag.
     */
    public boolean overwrite = true;
    public int index;
    public List<FileItem> files;
    public FileItem destination;
}
