/*
 * Each node keeps the archive item it came from, its entry path, and the entry's time, size and
 * directory flag. Parent and child links are wired from outside through setParent and getChildren.
 * Every modifying method refuses by returning null or false, and setLastModified does nothing.
 * Uri, stream and file lookups give null, so a node can be listed and inspected but not opened or
 * changed. Identity comes from getId, which joins the archive's id with the path.
 */
package jp.norrilor.brits.android.filer.model.file;

import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;

import jp.norrilor.brits.android.filer.model.Bookmark;
import jp.norrilor.brits.android.filer.util.FileChecker;

/**
 * A read-only item for one zip entry, or for a folder that entry paths imply. The node with a null
 * path is the archive itself, the root of the tree. Paths have no trailing separator, so "a/b/"
 * and "a/b/c.txt" give the paths "a/b" and "a/b/c.txt".
 */
public class TreeNode implements FileItem {
    private final FileItem archive;
    private final String path;
    private final long lastModified;
    private final long size;
    private final boolean directory;
    private TreeNode parent;
    private final List<FileItem> children = new ArrayList<>();

    public TreeNode(FileItem archive, String path, long lastModified, long size, boolean directory) {
        this.archive = archive;
        // Only one trailing separator is cut, and a null path stays null for the root.
        this.path = (path != null && path.endsWith("/")) ? path.substring(0, path.length() - 1) : path;
        this.lastModified = lastModified;
        this.size = size;
        this.directory = directory;
    }

    public TreeNode(FileItem archive, ZipArchiveEntry entry) {
        // A directory entry is given size 0, whatever size the entry reports.
        this(archive, entry.getName(), entry.getTime(), entry.isDirectory() ? 0 : entry.getSize(),
                entry.isDirectory());
    }

    public String getPath() {
        return path;
    }

    /**
     * Null for a top-level entry, whose parent is the root; "" for a path that starts with the
     * separator.
     */
    public String getParentPath() {
        if (path == null) {
            return null;
        }
        int index = path.lastIndexOf('/');
        // For example, "a/b/c.txt" gives "a/b".
        return index < 0 ? null : path.substring(0, index);
    }

    public void setParent(TreeNode parent) {
        this.parent = parent;
    }

    public List<FileItem> getChildren() {
        return children;
    }

    @Override
    public boolean isSupported() {
        return false;
    }

    @Override
    public Uri getUri(Context context) {
        return null;
    }

    @Override
    public String getId() {
        String archiveId = archive != null ? archive.getId() : "";
        // With archive id "Z", path "a/b" gives "Z/a/b" and the root gives "Z". With no archive,
        // the id starts with "/".
        return path == null ? archiveId : archiveId + "/" + path;
    }

    @Override
    public String getParentId() {
        // A node whose parent was never set reports a null parent id, like the root.
        return parent != null ? parent.getId() : null;
    }

    @Override
    public FileItem getParent() {
        return parent;
    }

    @Override
    public List<FileItem> listChildren() {
        // A copy is returned, so callers cannot change the tree through it; getChildren gives the
        // live list.
        return new ArrayList<>(children);
    }

    @Override
    public FileItem getChild(String fileName) {
        // The first child whose display name matches exactly is returned, so a duplicate name
        // hides any later child.
        for (FileItem child : children) {
            if (child.getDisplayName().equals(fileName)) {
                return child;
            }
        }
        return null;
    }

    @Override
    public boolean exists() {
        return true;
    }

    @Override
    public String getMimeType() {
        // Directories report no MIME type, and files are guessed from their display name alone.
        return directory ? null : FileChecker.guessMimeType(getDisplayName());
    }

    @Override
    public int getType() {
        return FileChecker.getType(this);
    }

    @Override
    public String getVolumeId() {
        return null;
    }

    @Override
    public long getLastModified() {
        return lastModified;
    }

    @Override
    public void setLastModified(long lastModified) {
    }

    @Override
    public long getSize() {
        return size;
    }

    @Override
    public boolean isHidden() {
        return getDisplayName().startsWith(".");
    }

    @Override
    public boolean canRead() {
        return true;
    }

    @Override
    public boolean isDirectory() {
        return directory;
    }

    @Override
    public boolean canWrite() {
        return false;
    }

    @Override
    public int getChildCount() {
        return children.size();
    }

    @Override
    public String getDisplayName() {
        if (path == null) {
            return archive != null ? archive.getDisplayName() : "";
        }
        // "a/b/c.txt" gives "c.txt". A path without a separator, such as "c.txt", has lastIndexOf
        // -1, so the whole path is returned.
        return path.substring(path.lastIndexOf('/') + 1);
    }

    @Override
    public FileItem moveTo(FileItem newParent) {
        return null;
    }

    @Override
    public boolean rename(String newFileName) {
        return false;
    }

    @Override
    public FileItem createFile(String fileName) {
        return null;
    }

    @Override
    public FileItem createDirectory(String directoryName) {
        return null;
    }

    @Override
    public boolean delete() {
        return false;
    }

    @Override
    public InputStream openInputStream() {
        return null;
    }

    @Override
    public OutputStream openOutputStream() {
        return null;
    }

    @Override
    public boolean refresh() {
        return true;
    }

    @Override
    public FileItem clone() {
        // The same node is returned rather than a new one.
        return this;
    }

    @Override
    public boolean isSameFile(FileItem another) {
        // Nodes match only other tree nodes with an equal id, so an entry never equals a real file
        // at the same place.
        return another instanceof TreeNode && another.getId().equals(getId());
    }

    @Override
    public File toFile(Context context) {
        return null;
    }

    @Override
    public boolean canCreateChildren() {
        return false;
    }

    @Override
    public Bookmark toRecord() {
        return null;
    }

    // parcelable APIs: the archive and the entry's own fields; parent and children stay behind.
    private TreeNode(Parcel in) {
        // The reads follow the order of writeToParcel exactly; changing one side without the other
        // misreads the parcel.
        this(in.readParcelable(FileItem.class.getClassLoader()), in.readString(), in.readLong(),
                in.readLong(), in.readInt() != 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeParcelable(archive, flags);
        out.writeString(path);
        out.writeLong(lastModified);
        out.writeLong(size);
        // The flag is written as 1 or 0, and the reading constructor treats any nonzero value as a
        // directory.
        out.writeInt(directory ? 1 : 0);
    }

    public static final Parcelable.Creator<TreeNode> CREATOR = new Parcelable.Creator<TreeNode>() {
        @Override
        public TreeNode createFromParcel(Parcel source) {
            return new TreeNode(source);
        }

        @Override
        public TreeNode[] newArray(int size) {
            return new TreeNode[size];
        }
    };
}
