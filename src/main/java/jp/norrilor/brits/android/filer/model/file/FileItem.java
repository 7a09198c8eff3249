package jp.norrilor.brits.android.filer.model.file;

import android.content.Context;
import android.net.Uri;
import android.os.Parcelable;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import jp.norrilor.brits.android.filer.model.Bookmark;

/**
 * A file or folder of any backing store: a local path, a document of a tree, or a zip entry.
 */
public interface FileItem extends Parcelable {
    boolean isSupported();

    Uri getUri(Context context);

    String getId();

    String getParentId();

    FileItem getParent();

    List<FileItem> listChildren();

    /**
     * Returns null when no child of that name exists.
     */
    FileItem getChild(String fileName);

    boolean exists();

    String getMimeType();

    int getType();

    String getVolumeId();

    long getLastModified();

    void setLastModified(long lastModified);

    long getSize();

    boolean isHidden();

    boolean canRead();

    boolean isDirectory();

    boolean canWrite();

    int getChildCount();

    String getDisplayName();

    FileItem moveTo(FileItem newParent);

    boolean rename(String newFileName);

    FileItem createFile(String fileName);

    FileItem createDirectory(String directoryName);

    boolean delete();

    InputStream openInputStream();

    OutputStream openOutputStream();

    boolean refresh();

    FileItem clone();

    boolean isSameFile(FileItem another);

    /**
     * Null when the item has no file on this device.
     */
    File toFile(Context context);

    boolean canCreateChildren();

    Bookmark toRecord();

    /**
     * The child folder of that name, made when it does not exist yet. Null when it can be neither
     * found nor made.
     */
    default FileItem resolveChild(String directoryName) {
        FileItem child = getChild(directoryName);
        return child != null ? child : createDirectory(directoryName);
    }
}
