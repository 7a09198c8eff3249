/*
 * Searches a directory tree for items whose display name matches a Label's name and reports each
 * hit through a callback as soon as it is found. The name is lowercased and matched as a
 * substring. If it contains * or ?, it is turned into a regex where ? is any single character and
 * * is any run of characters. The Label's count picks a FileChecker type, and 0 means any type.
 * All children of a directory are checked before the search goes into its subdirectories, and
 * cancel stops the search at the next child or directory.
 */
package jp.norrilor.brits.android.filer.service;

import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import jp.norrilor.brits.android.filer.model.Label;
import jp.norrilor.brits.android.filer.model.file.FileItem;
import jp.norrilor.brits.android.filer.util.FileChecker;

public class FileSearcher {
    public interface ResultCallback {
        void onMatch(FileItem file);
    }
    private boolean cancelled = false;
    private boolean showHidden = false;
    private ResultCallback callback = null;

    /**
     * Escapes the regex metacharacters except * and ?, which are left for the wildcard conversion.
     * The backslash is handled first so the backslashes added later are not doubled. For example,
     * "a.b*" becomes "a\.b*".
     */
    private String escapeRegex(String str) {
        return str.replace("\\", "\\\\")
                .replace("+", "\\+")
                .replace(".", "\\.")
                .replace("{", "\\{")
                .replace("}", "\\}")
                .replace("[", "\\[")
                .replace("]", "\\]")
                .replace("(", "\\(")
                .replace(")", "\\)")
                .replace("^", "\\^")
                .replace("$", "\\$")
                .replace("-", "\\-")
                .replace("|", "\\|");
    }
    /**
     * Hidden items are skipped along with their whole subtree unless showHidden is set.
     * Directories are tested against the pattern too, and they are also queued for the search.
     */
    private void searchRecursive(FileItem dir, String pattern, int category, Pattern regex) throws IOException {
        if (!isRunning(dir))
            return;
        List<FileItem> children = dir.listChildren();
        if (children == null || children.size() == 0)
            return;
        ArrayList<FileItem> directories = new ArrayList<>();
        for (FileItem child : children) {
            if (cancelled)
                return;
            String name = child.getDisplayName().toLowerCase(Locale.getDefault());
            boolean hidden = child.isHidden();
            if (!showHidden && hidden)
                continue;
            if (child.isDirectory())
                directories.add(child);
            // The regex must match the whole lowercased name, while a plain pattern only has to
            // appear in it. For example, "*.txt" matches "notes.txt" but not "a.txt.bak", whereas
            // "txt" matches both.
            boolean match = regex != null ? regex.matcher(name).matches() : name.contains(pattern);
            if (!match)
                continue;
            // A category of 0 matches every file type
            if (category == 0 || category == FileChecker.getType(child))
                callback.onMatch(child);
        }
        int n = directories.size();
        for (int i = 0; i < n; i++)
            searchRecursive(directories.get(i), pattern, category, regex);
    }
    private boolean isRunning(FileItem fileItem) {
        return !cancelled;
    }
    public void cancel() {
        cancelled = true;
    }
    /**
     * cancelled is reset here, so a cancel made before search starts is lost. The callback and the
     * showHidden flag are stored on the instance, so an instance runs one search at a time.
     */
    public void search(FileItem dir, Label condition, ResultCallback callback, boolean showHidden) {
        this.callback = callback;
        this.showHidden = showHidden;
        this.cancelled = false;
        int category = condition.getCount();
        String pattern = condition.getName().toLowerCase(Locale.getDefault());
        Pattern regex = null;
        if (pattern.contains("*") || pattern.contains("?")) {
            pattern = escapeRegex(pattern).replace("?", ".").replace("*", ".*?");
            // If compiling fails, regex stays null and matching falls back to a substring test on
            // the converted pattern text.
            try {
                regex = Pattern.compile(pattern);
            } catch (Exception e) {
                Log.e("tetra", pattern, e);
            }
        }
        try {
            searchRecursive(dir, pattern, category, regex);
        } catch (IOException e) {
            // The IOException is rethrown unchecked, keeping only its message.
            throw new RuntimeException(e.getMessage());
        }
    }
}
