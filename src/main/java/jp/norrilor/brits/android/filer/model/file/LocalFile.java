package jp.norrilor.brits.android.filer.model.file;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import jp.norrilor.brits.android.filer.model.Bookmark;
import jp.norrilor.brits.android.filer.util.FileChecker;

public class LocalFile implements FileItem, Parcelable {
    // parcelable APIs
    private LocalFile(Parcel in) {
        // The parcel carries only the path; attributes are read from disk again on the receiving
        // side.
        this(in.readString());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(file.getPath());
    }

    public static final Parcelable.Creator<LocalFile> CREATOR = new Creator<LocalFile>() {

        @Override
        public LocalFile createFromParcel(Parcel source) {
            return new LocalFile(source);
        }

        @Override
        public LocalFile[] newArray(int size) {
            return new LocalFile[size];
        }
    };

    // static methods
    public static LocalFile fromUri(Context context, @NonNull Uri uri) {
        // Only file and content schemes are handled; a missing or other scheme gives null.
        String scheme = uri.getScheme();
        if (scheme == null) {
            return null;
        }

        if (scheme.equals(ContentResolver.SCHEME_FILE)) {
            return fromFileUri(uri);
        } else if (scheme.equals(ContentResolver.SCHEME_CONTENT)) {
            return fromContentUri(context, uri);
        } else {
            return null;
        }
    }

    private static LocalFile fromFileUri(@NonNull Uri uri) {
        File file = uriToFile(uri);
        return file != null ? new LocalFile(file) : null;
    }

    private static File uriToFile(@NonNull Uri uri) {
        try {
            // Going through java.net.URI decodes percent-escapes in the path; a string that URI
            // cannot parse gives null.
            return new File(new URI(uri.toString()));
        } catch (URISyntaxException e) {
            return null;
        }
    }

    private static LocalFile fromContentUri(Context context, @NonNull Uri uri) {
        String authority = uri.getAuthority();
        // Only URIs issued by this app's own provider authority are mapped back to paths.
        if (authority == null || !authority.equals(getProviderAuthority(context))) {
            return null;
        }

        // the first path segment stands for the external storage root
        StringBuilder pathBuilder = null;
        for (String pathElement : uri.getPathSegments()) {
            if (pathBuilder == null) {
                pathBuilder = new StringBuilder();
                pathElement = getExternalStoragePath();
            } else {
                pathBuilder.append(File.separator);
            }
            pathBuilder.append(pathElement);
        }

        if (pathBuilder != null) {
            return new LocalFile(pathBuilder.toString());
        } else {
            return null;
        }
    }

    private static String getProviderAuthority(Context context) {
        // The same authority is used to decode content URIs here and to issue them in getUri, so
        // the two must match the provider declared by the app.
        return context.getPackageName() + ".provider";
    }

    public static boolean isStorageUri(Context context, @NonNull Uri uri) {
        String scheme = uri.getScheme();
        if (scheme == null) {
            return false;
        }

        if (scheme.equals(ContentResolver.SCHEME_FILE)) {
            File file = uriToFile(uri);
            return file != null && isInStorage(file.getPath());
        } else if (scheme.equals(ContentResolver.SCHEME_CONTENT)) {
            String authority = uri.getAuthority();
            List<String> paths = uri.getPathSegments();
            // A content URI qualifies with this app's authority, at least two segments and
            // "storage" first; a bare /storage path fails the size check.
            return authority != null && authority.equals(getProviderAuthority(context))
                    && paths.size() >= 2 && paths.get(0).equals("storage");
        } else {
            return false;
        }
    }

    public static boolean isInStorage(String path) {
        String storagePath = getExternalStoragePath();
        // Matching root + separator as a prefix keeps a sibling such as root + "x" from counting
        // as inside the root.
        return path != null
                && (path.equals(storagePath)
                || path.startsWith(storagePath + File.separator));
    }

    /**
     * A path that the media index covers, that is one in external storage.
     */
    public static boolean isLocalPath(String path) {
        return isInStorage(path);
    }

    public static String getExternalStoragePath() {
        return Environment.getExternalStorageDirectory().getPath();
    }

    // member fields
    @NonNull
    private final File file;

    /**
     * Written only when the file exists, so if the file disappears, refresh leaves the previous
     * value.
     */
    private boolean directory;
    private long lastModified;
    private long size;
    private boolean readable;
    private boolean writable;

    /**
     * Neither cache is cleared by refresh.
     */
    private String cachedMimeType;
    private Integer cachedType;

    // ctor & initializer
    public LocalFile() {
        // Points at the external storage root.
        this(getExternalStoragePath());
    }

    private LocalFile(@NonNull String path) {
        this(new File(path));
    }

    public LocalFile(@NonNull File file) {
        this.file = file;
        loadAttributes();
    }

    public LocalFile(@NonNull Bookmark record) {
        this(new File(record.getPath()));
    }

    /**
     * Returns whether the file existed at load time; exists() checks the disk live.
     */
    private boolean loadAttributes() {
        if (file.exists()) {
            directory = file.isDirectory();
            lastModified = file.lastModified();
            size = file.length();
            readable = file.canRead();
            writable = file.canWrite();
            return true;
        } else {
            lastModified = 0;
            size = 0;
            readable = false;
            writable = false;
            return false;
        }
    }

    // public methods
    @Override
    public File toFile(Context ignore) {
        return file;
    }

    @Override
    public Uri getUri(Context context) {
        // FileProvider.getUriForFile throws IllegalArgumentException when the file lies outside
        // the paths configured for that provider.
        return FileProvider.getUriForFile(
                context,
                getProviderAuthority(context),
                file);
    }

    @Override
    public List<FileItem> listChildren() {
        List<FileItem> children = new ArrayList<>();
        // list() is null for a non-directory or an I/O error; listFiles then reads the directory a
        // second time to build the children.
        if (file.list() != null) {  // check if the file is a directory
            for (File f : file.listFiles()) {
                children.add(new LocalFile(f));
            }
        }
        return children;
    }

    @Override
    public FileItem createDirectory(String newDirectoryName) {
        if (!isDirectory()) {
            return null;
        }

        try {
            File newDirectoryFile = new File(file, newDirectoryName);
            // mkdirs also creates missing intermediate directories, so a name such as "a/b" makes
            // nested folders; it returns false if the directory already exists.
            return newDirectoryFile.mkdirs()
                    ? new LocalFile(newDirectoryFile)
                    : null;
        } catch (Exception e) {
        }
        return null;
    }

    @Override
    public String getId() {
        return file.getPath();
    }

    @Override
    public String getParentId() {
        return file.getParent();
    }

    @Override
    public FileItem getParent() {
        // stop at the external storage root
        if (file.getParentFile() == null) {
            return null;
        } else if (getExternalStoragePath().startsWith(getId())) {
            return null;
        }

        return new LocalFile(file.getParentFile());
    }

    @Override
    public boolean exists() {
        return file.exists();
    }

    @Override
    public String getMimeType() {
        if (cachedMimeType == null) {
            cachedMimeType = FileChecker.getMimeType(file);
        }
        return cachedMimeType;
    }

    @Override
    public int getType() {
        if (cachedType == null) {
            cachedType = FileChecker.getType(this);
        }
        return cachedType;
    }

    @Override
    public long getLastModified() {
        return lastModified;
    }

    @Override
    public void setLastModified(long lastModified) {
        // Changes the timestamp on disk but not the cached field; getLastModified shows it only
        // after refresh.
        file.setLastModified(lastModified);
    }

    @Override
    public long getSize() {
        return size;
    }

    @Override
    public boolean isDirectory() {
        return directory;
    }

    @Override
    public String getVolumeId() {
        // Always null for local paths; LocalFile.moveTo does not compare volumes.
        return null;
    }

    @Override
    public boolean isHidden() {
        return file.getName().startsWith(".");
    }

    @Override
    public InputStream openInputStream() {
        try {
            // FileInputStream throws for a missing file or a directory, which is reported as null.
            return new FileInputStream(file);
        } catch (Exception e) {
        }
        return null;
    }

    @Override
    public OutputStream openOutputStream() {
        try {
            // FileOutputStream truncates any existing content.
            return new FileOutputStream(file);
        } catch (Exception e) {
        }
        return null;
    }

    @Override
    public boolean isSameFile(FileItem another) {
        return another instanceof LocalFile
                && another.getId().equals(this.getId());
    }

    @Override
    public boolean refresh() {
        return loadAttributes();
    }

    @Override
    public FileItem moveTo(FileItem newParent) {
        if (!(newParent instanceof LocalFile)) {
            return null;
        }

        LocalFile newParentLocalFile = (LocalFile) newParent;
        // The name is kept. File.renameTo depends on the platform and can fail, for instance
        // across file systems; failure returns null and nothing is copied.
        File newFile = new File(newParentLocalFile.file, getDisplayName());

        if (this.file.renameTo(newFile)) {
            return new LocalFile(newFile);
        } else {
            return null;
        }
    }

    @Override
    public boolean rename(String newFileName) {
        String parent = file.getParent();
        // This object still refers to the old path afterwards.
        File tobe = new File(parent, newFileName);
        return file.renameTo(tobe);
    }

    @Override
    public boolean delete() {
        return file.delete();
    }

    @Override
    public String getDisplayName() {
        return file.getName();
    }

    @Override
    public FileItem createFile(String fileName) {
        if (!isDirectory()) {
            return null;
        }

        try {
            File newFile = new File(file, fileName);
            // createNewFile returns false when the name already exists; an IOException also ends
            // in null.
            return newFile.createNewFile() ? new LocalFile(newFile) : null;
        } catch (Exception e) {
        }
        return null;
    }

    @Override
    public boolean isSupported() {
        return true;
    }

    @Override
    public FileItem clone() {
        // Re-reads attributes from disk instead of copying fields.
        return new LocalFile(file);
    }

    @Override
    public FileItem getChild(String fileName) {
        File child = new File(file, fileName);
        if (child.exists()) {
            return new LocalFile(child);
        } else {
            return null;
        }
    }

    @Override
    public Bookmark toRecord() {
        Bookmark record = new Bookmark();
        record.setName(getDisplayName());
        // Only the path is stored; extra1 stays unset because a path is enough for the Bookmark
        // constructor.
        record.setPath(getId());
        return record;
    }

    @Override
    public boolean canCreateChildren() {
        return true;
    }

    @Override
    public boolean canRead() {
        return readable;
    }

    @Override
    public boolean canWrite() {
        return writable;
    }

    @Override
    public int getChildCount() {
        if (!isDirectory()) {
            return 0;
        }

        // Uses the cached directory flag first; the count includes hidden entries and is 0 if
        // listing fails.
        String[] files = file.list();
        return files != null ? files.length : 0;
    }
}
