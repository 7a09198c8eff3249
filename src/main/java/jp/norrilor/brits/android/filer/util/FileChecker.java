package jp.norrilor.brits.android.filer.util;

import android.content.Context;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

import jp.norrilor.brits.android.filer.model.file.FileItem;

/**
 * Static checks on names and items. Types: 1 folder, 10 image, 20 audio, 30 video, 40 text, 50
 * archive, 60 pdf, 70 apk, 0 any other file; a search category of 0 stands for any type.
 */
public final class FileChecker {

    private FileChecker() {
    }

    /**
     * "photo.jpg" gives "jpg"; a name with no dot, or only a leading one, gives "".
     */
    public static String getExtension(String name) {
        int index = name.lastIndexOf('.');
        return index > 0 ? name.substring(index + 1) : "";
    }

    /**
     * "photo.jpg" gives "photo"; a name with no dot, or only a leading one, is kept whole.
     */
    public static String removeExtension(String name) {
        int index = name.lastIndexOf('.');
        return index > 0 ? name.substring(0, index) : name;
    }

    public static String guessMimeType(String name) {
        String extension = getExtension(name).toLowerCase(Locale.ROOT);
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        return mimeType != null ? mimeType : "application/octet-stream";
    }

    public static String getMimeType(File file) {
        return file.isDirectory() ? null : guessMimeType(file.getName());
    }

    public static int getType(FileItem item) {
        if (item.isDirectory()) {
            return 1;
        }
        String mimeType = guessMimeType(item.getDisplayName());
        if (mimeType.equals("application/vnd.android.package-archive")) {
            return 70;
        } else if (mimeType.equals("application/pdf")) {
            return 60;
        } else if (mimeType.equals("application/zip")) {
            return 50;
        } else if (mimeType.startsWith("image/")) {
            return 10;
        } else if (mimeType.startsWith("audio/")) {
            return 20;
        } else if (mimeType.startsWith("video/")) {
            return 30;
        } else if (mimeType.startsWith("text/")) {
            return 40;
        }
        return 0;
    }

    /**
     * The name itself when parent has no child of that name, else "photo (1).zip", "photo
     * (2).zip" and so on.
     */
    public static String uniqueName(FileItem parent, String name) {
        String base = removeExtension(name);
        String extension = name.substring(base.length());
        String candidate = name;
        for (int i = 1; parent.getChild(candidate) != null; ++i) {
            candidate = base + " (" + i + ")" + extension;
        }
        return candidate;
    }

    /**
     * An entry name that is absolute or climbs out of the folder it is extracted into.
     */
    public static boolean isInvalidName(String name) {
        if (name.startsWith("/") || name.startsWith("\\")) {
            return true;
        }
        for (String part : name.split("[/\\\\]")) {
            if (part.equals("..")) {
                return true;
            }
        }
        return false;
    }

    public static boolean isAccessible(FileItem item) {
        return item != null && item.exists() && item.canRead();
    }

    public static boolean isDeletable(FileItem item) {
        return item != null && item.exists() && item.canWrite();
    }

    /**
     * Copies an item that has no local file into the cache folder. When it cannot be copied, the
     * file returned does not exist.
     */
    public static File createTempFile(Context context, FileItem item) {
        File temp = new File(context.getCacheDir(),
                "temp-" + System.nanoTime() + "." + getExtension(item.getDisplayName()));
        try (InputStream in = item.openInputStream(); OutputStream out = new FileOutputStream(temp)) {
            if (in == null) {
                throw new IOException("Cannot read " + item.getId());
            }
            byte[] buffer = new byte[65536];
            int length;
            while ((length = in.read(buffer)) != -1) {
                out.write(buffer, 0, length);
            }
        } catch (IOException e) {
            temp.delete();
        }
        return temp;
    }

    public static void deleteTempFile(File file) {
        if (file != null) {
            file.delete();
        }
    }
}
