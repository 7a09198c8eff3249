/*
 * Orders folders before files, then by last-modified time; the sign reverses only the time order.
 */
package jp.norrilor.brits.android.filer.service.sort;

import java.util.Comparator;

import jp.norrilor.brits.android.filer.model.file.FileItem;

public class DateComparator extends BaseFileComparator implements Comparator<FileItem> {
    public DateComparator(int sign) {
        super(sign);
    }

    @Override
    public int compare(FileItem arg0, FileItem arg1) {
        int   res = compareFolderFirst(arg0, arg1);

        // A folder paired with a file returns here, unaffected by sign.
        if (res != 0 && res != 100)
            return res;

        Long  date0 = arg0.getLastModified();
        Long  date1 = arg1.getLastModified();

        if (date0.equals(date1)) {
            // Equal times fall back to name order, which stays ascending whatever the sign.
            return compareByName(arg0, arg1, (res == 100));
        } else {
            return date0.compareTo(date1) * sign;
        }
    }
}
