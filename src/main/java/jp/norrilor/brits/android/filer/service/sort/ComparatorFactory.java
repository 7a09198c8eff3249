/*
 * Maps a numeric sort mode to its comparator, built with the caller's direction sign, and gives
 * each mode a default sign.
 */
package jp.norrilor.brits.android.filer.service.sort;

import java.util.Comparator;

import jp.norrilor.brits.android.filer.model.file.FileItem;

public class ComparatorFactory {
    // Sort modes: 10 name, 20 date, 30 size, 40 extension.
    public static Comparator<FileItem> forSortMode(int mode, int sign) {
        switch (mode) {
            case 10:
                return new NameComparator(sign);
            case 20:
                return new DateComparator(sign);
            case 30:
                return new SizeComparator(sign);
            case 40:
                return new ExtensionComparator(sign);
        }
        // Any mode other than the four listed yields null rather than a comparator.
        return null;
    }

    // Default direction for a sort mode: descending for date and size.
    public static int directionOf(int mode) {
        switch (mode) {
            case 10:
                return 1;
            case 20:
            case 30:
                return -1;
        }
        // Extension mode 40 and any unknown mode default to ascending (1).
        return 1;
    }
}
