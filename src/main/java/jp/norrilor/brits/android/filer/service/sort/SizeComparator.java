/*
 * Orders folders before files, then by size, with the sign setting the direction.
 */
package jp.norrilor.brits.android.filer.service.sort;

import java.util.Comparator;

import jp.norrilor.brits.android.filer.model.file.FileItem;

public class SizeComparator extends BaseFileComparator implements Comparator<FileItem> {
    public  SizeComparator(int sign) {
        super(sign);
    }

    @Override
    public int compare(FileItem arg0, FileItem arg1) {
        int       res = compareFolderFirst(arg0, arg1);

        if (res != 0 && res != 100)
            return res;

        Long  length0 = arg0.getSize();
        Long  length1 = arg1.getSize();

        // Equal sizes, including two folders reporting the same size, fall back to ascending name
        // order.
        if (length0.equals(length1))
            return compareByName(arg0, arg1, (res == 100));
        return length0.compareTo(length1) * sign;
    }
}
