/*
 * Orders folders before files, then files by extension and then by name, while folders skip the
 * extension step and compare by whole name.
 */
package jp.norrilor.brits.android.filer.service.sort;

import java.util.Comparator;

import jp.norrilor.brits.android.filer.model.file.FileItem;
import jp.norrilor.brits.android.filer.util.FileChecker;

public class ExtensionComparator extends BaseFileComparator implements Comparator<FileItem> {
    public ExtensionComparator(int sign) {
        super(sign);
    }

    @Override
    public int compare(FileItem  arg0, FileItem arg1) {
        int res = compareFolderFirst(arg0, arg1);
        if (res != 0 && res != 100)
            return res;

        // Only a pair of files (res 0) compares extensions. The sign reverses extension order, but
        // the name tie-break below stays ascending.
        if (res == 0) {
            String extensionA = FileChecker.getExtension(arg0.getDisplayName());
            String extensionB = FileChecker.getExtension(arg1.getDisplayName());

            if (!extensionA.equals(extensionB))
                return extensionA.compareTo(extensionB) * sign;
        }
        return compareByName(arg0, arg1, (res == 100));
    }
}
