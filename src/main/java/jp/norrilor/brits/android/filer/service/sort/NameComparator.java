/*
 * Orders folders before files, then by natural name order; the sign reverses names within each
 * group but never moves files above folders.
 */
package jp.norrilor.brits.android.filer.service.sort;

import java.util.Comparator;

import jp.norrilor.brits.android.filer.model.file.FileItem;

public class NameComparator extends BaseFileComparator implements Comparator<FileItem> {
    public NameComparator(int sign) {
        super(sign);
    }

    @Override
    public int compare(FileItem  arg0, FileItem arg1) {
        int         res = compareFolderFirst(arg0, arg1);

        if (res != 0 && res != 100)
            return res;
        return compareByName(arg0, arg1, (res == 100)) * sign;
    }
}
