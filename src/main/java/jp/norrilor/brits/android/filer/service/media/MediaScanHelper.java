package jp.norrilor.brits.android.filer.service.media;

import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.norrilor.brits.android.filer.model.file.FileItem;
import jp.norrilor.brits.android.filer.model.file.LocalFile;

/**
 * Scan a filesystem directory and insert/delete MediaStore records to fit.
 */
public class MediaScanHelper {


    /**
     * Escape a string for the SQLite LIKE operator. The condition "ESCAPE escapeString" must also
     * be specified to the LIKE operator.
     *
     * @param string a string for matching with the LIKE operator
     * @param escapeString a single-character string
     * @return a pattern string for constructing LIKE selections
     */
    private static String escapeLike(String string, String escapeString) {
        // The escape character must be doubled first. Otherwise the escapes added for % and _
        // would be doubled too.
        string = string.replace(escapeString, escapeString + escapeString);
        string = string.replace("%", escapeString + "%");
        string = string.replace("_", escapeString + "_");
        return string;
    }

    /**
     * lastModified is in seconds, as MediaStore stores it, not milliseconds.
     */
    static class MediaEntry {
        long id;
        File file;
        long lastModified;

        private MediaEntry(long id, String path, long lastModified) {
            this.id = id;
            this.lastModified = lastModified;
            this.file = new File(path);
        }
    }

    /**
     * Returns the MediaStore entries for the given path and everything below it, keyed by path.
     */
    private static Map<String, MediaEntry> queryFilesUnder(Context context, String path) {
        // The path itself is matched exactly. Its descendants are matched by the prefix query
        // below.
        Map<String, MediaEntry> media = queryMediaFiles(context,
            String.format("%1$s = ?", MediaStore.Files.FileColumns.DATA),
            new String[] { path });

        // The trailing separator keeps the prefix from matching siblings, such as "/x/music2" for
        // "/x/music".
        if (!path.endsWith(File.separator))
            path += File.separator;

        // Entries below the directory
        media.putAll(queryMediaFiles(context,
            String.format("%1$s LIKE ? ESCAPE '%2$s'", MediaStore.Files.FileColumns.DATA, "\\"),
            new String[] { escapeLike(path, "\\") + '%' }));

        return media;
    }

    // Returns the MediaStore entries matching the selection, keyed by path
    private static Map<String, MediaEntry> queryMediaFiles(Context context,
            String selection, String[] selectionArgs) {
        final Map<String, MediaEntry> media = new HashMap<>();
        final Uri baseUri = MediaStore.Files.getContentUri("external");
        final String[] fileColumns = new String[]{
                MediaStore.Files.FileColumns._ID,
                MediaStore.Files.FileColumns.DATA,
                MediaStore.Files.FileColumns.DATE_MODIFIED,
        };

        try (ContentProviderClient mediaProvider = context.getContentResolver()
                .acquireContentProviderClient(baseUri)) {
            if (mediaProvider == null)
                return media;

            try (Cursor c = mediaProvider.query(baseUri, fileColumns, selection, selectionArgs, null)) {
                if (c == null)
                    return media;

                for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
                    final long id = c.getLong(0);
                    final String path = c.getString(1);
                    final long lastModified = c.getLong(2);

                    // Only absolute paths are kept
                    if (path != null && path.startsWith("/"))
                        media.put(path, new MediaEntry(id, path, lastModified));
                }
            }
        } catch (Exception e) {
            // On failure the entries gathered so far are returned, possibly none. An empty map
            // makes every file look new, and nothing is deleted.
            Log.e("tetra", e.getMessage(), e);
        }

        return media;
    }

    /**
     * Removes MediaStore entries under the given file whose files no longer exist, then requests
     * a scan of new or changed files.
     *
     * @param context
     * @param file
     */
     public static void updateIndex(Context context, File file) {
        Context appContext = context.getApplicationContext();
        String path = file.getPath();
        // One snapshot of the index drives both the deletions and the scan request.
        Map<String, MediaEntry> mediaFiles = queryFilesUnder(appContext, path);

        removeStaleEntries(appContext, mediaFiles);
        scanChangedFiles(appContext, file, mediaFiles);
    }

    // Requests a media scan of new or changed files under file
    private static void scanChangedFiles(Context context, File file,
                                               Map<String, MediaEntry> existingEntries) {
        // Nothing is scanned for missing, non-local or dot-prefixed paths, or for a file whose
        // directory holds ".nomedia".
        if (!shouldIndex(file))
            return;
        final List<String> addedPaths = new ArrayList<>();
        collectChangedFiles(file, existingEntries, addedPaths);
        // The scan runs asynchronously with no callback, so this method returns before indexing
        // finishes.
        if (addedPaths.size() > 0) {
            MediaScannerConnection.scanFile(context,
                addedPaths.toArray(new String[addedPaths.size()]), null /* mime types */,
                null /* completion callback */);
        }
    }

    /* Adds the paths of new or changed files under the given file to the passed collection. */
    private static void collectChangedFiles(File root,
                                            Map<String, MediaEntry> index,
                                            List<String> out) {

        // A hidden file or directory is skipped together with everything below it.
        if(root.isHidden()) return;

        MediaEntry mediaEntry = index.get(root.getPath());

        if (root.isFile()) {
            // Include the file if it is not indexed yet or has changed since.
            // MediaStore keeps modification times in seconds.
            if (mediaEntry == null || Math.abs(mediaEntry.lastModified - root.lastModified() / 1000) > 1)
                out.add(root.getPath());

        } else if (root.isDirectory()) {
            // If this directory contains ".nomedia", its files are skipped but its
            // subdirectories are still visited.
            final File noMediaFile = new File(root, ".nomedia");
            final boolean shouldSkipChildFilesOfRoot = noMediaFile.exists();

            final File[] children = root.listFiles();
            // listFiles returns null for an unreadable directory, and then its contents are
            // skipped.
            if (children == null)
                return;

            for(File child: children) {
                if(shouldSkipChildFilesOfRoot && child.isFile())
                    continue;
                collectChangedFiles(child, index, out);
            }
        }
    }

      /**
     * Removes MediaStore entries whose files no longer exist on the file system.
     */
    private static void removeStaleEntries(Context context, Map<String, MediaEntry> index) {
        final Uri baseUri = MediaStore.Files.getContentUri("external");

        try (ContentProviderClient mediaProvider = context.getContentResolver()
                .acquireContentProviderClient(baseUri)) {

            if (mediaProvider == null)
                return;

            // Delete the entries of missing files by their ids.
            for (MediaEntry entry : index.values()) {
                if (!entry.file.exists())
                    mediaProvider.delete(baseUri, MediaStore.MediaColumns._ID + "=?", new String[]{String.valueOf(entry.id)});
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static boolean isScannable(File file) {
        return LocalFile.isLocalPath(file.getPath());
    }

    private static boolean shouldIndex(File dir) {
        if (dir == null)
            return false;
        if (!dir.exists())
            return false;
        if (!isScannable(dir))
            return false;
        // This matches any path component that starts with a dot, not only the last one.
        if (dir.getPath().contains(File.separator + "."))
            return false;
        if (dir.isFile() && new File(dir.getParent(), ".nomedia").exists())
            return false;
        return true;
    }

    /**
     * Only LocalFile items are scanned. The path is handed to ScanService in the "file" extra, and
     * other items are ignored.
     */
    public static void requestScan(Context context, FileItem file) {
        if (context == null)
            return;
        if (file instanceof LocalFile) {
            Intent intent = new Intent(context, ScanService.class);
            intent.setAction("jp.norrilor.brits.android.filer.ACTION_SCAN");
            intent.putExtra("file", file.toFile(context).getPath());
            context.startService(intent);
        }
    }
}
