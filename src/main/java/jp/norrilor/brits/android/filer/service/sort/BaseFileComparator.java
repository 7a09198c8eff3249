/*
 * Provides the natural name ordering and folders-first check that the sort comparators share.
 * Names are lowercased and split into alternating runs of digits and non-digits, and digit runs
 * compare by numeric value. Subclasses call compareFolderFirst first, then pass whether both items
 * are folders to compareByName. Folders compare by whole name, while files compare by base name
 * and then by extension. The sign field holds the direction each subclass applies to its own key.
 */
package jp.norrilor.brits.android.filer.service.sort;

import java.util.Locale;

import jp.norrilor.brits.android.filer.model.file.FileItem;
import jp.norrilor.brits.android.filer.util.FileChecker;

public class BaseFileComparator {
    protected int sign;

    public BaseFileComparator(int sign) {
        this.sign = sign;
    }

    /**
     * Ranks a chunk's first character as symbol 1, digit 2, letter 3, so chunks of different kinds
     * order symbols before digits before letters.
     */
    private int charType(final char c) {
        if (Character.isDigit(c))
            return 2;
        if (Character.isLetter(c))
            return 3;
        return 1;
    }

    private int chunkLength(final String s) {
        final boolean isDigit = Character.isDigit(s.charAt(0));
        int     len     = 1;

        // Counts the leading characters that match the first one's digit-or-not kind, so s must be
        // non-empty.
        for (; len < s.length() && Character.isDigit(s.charAt(len)) == isDigit; len++);
        return len;
    }

    private int compareChunks(final String s1, final String s2) {
        final int len1 = s1.length();
        final int len2 = s2.length();

        if (len1 == 0 && len2 == 0)
            return 0;
        if (len1 == 0)
            return -1;
        if (len2 == 0)
            return 1;

        final int type1 = charType(s1.charAt(0));
        final int type2 = charType(s2.charAt(0));
        if (type1 != type2)
            return type1 - type2;

        final int chunk1len = chunkLength(s1);
        final int chunk2len = chunkLength(s2);
        String chunk1 = s1.substring(0, chunk1len);
        String chunk2 = s2.substring(0, chunk2len);
        // Digit runs are zero-padded to equal length so that string order matches numeric order;
        // for example "9" against "10" becomes "09" against "10" and sorts first.
        if (type1 == 2) {
            if (chunk1.length() > chunk2.length())
                chunk2 = padLeft(chunk2, chunk1.length());
            else if (chunk1.length() < chunk2.length())
                chunk1 = padLeft(chunk1, chunk2.length());
        }

        final int res = chunk1.compareTo(chunk2);
        if (res != 0)
            return res;

        // When runs are equal after padding, as with "7" and "007", the shorter run sorts first: 1
        // - 3 = -2.
        if (chunk1len != chunk2len)
            return chunk1len - chunk2len;

        return compareChunks(s1.substring(chunk1len, len1), s2.substring(chunk2len, len2));
    }

    private String padLeft(String s, final int newLength) {
        char[]  chars = new char[newLength - s.length()];

        for (int i = 0; i < chars.length; i++)
            chars[i] = '0';
        return new String(chars).concat(s);
    }

    protected int compareFolderFirst(FileItem arg1, FileItem arg2) {
        boolean is1folder = arg1.isDirectory();
        boolean is2folder = arg2.isDirectory();

        if (is1folder && !is2folder)
            return -1;
        if (!is1folder && is2folder)
            return 1;

        // Both folders return the marker 100 and both files return 0; callers treat either as a
        // tie and pass res == 100 as the forDirectory flag.
        return (is1folder) ? 100 : 0;
    }

    protected int compareByName(final FileItem a, final FileItem b, final boolean forDirectory) {
        String fullA = a.getDisplayName();
        String fullB;

        if (forDirectory)
            fullB = b.getDisplayName();
        else {
            fullA = FileChecker.removeExtension(fullA);
            fullB = FileChecker.removeExtension(b.getDisplayName());
        }

        final int     res = compareChunks(fullA.toLowerCase(Locale.getDefault()), fullB.toLowerCase(Locale.getDefault()));

        // Files whose base names tie are ordered by plain string comparison of their extensions.
        if (res == 0 && !forDirectory)
            return FileChecker.getExtension(a.getDisplayName()).compareTo(FileChecker.getExtension(b.getDisplayName()));
        return res;
    }
}
