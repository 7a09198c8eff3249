/*
 * Wraps one Storage Access Framework document as a FileItem that can be parceled and bookmarked,
 * identified by a tree URI plus a document ID. Public and parcel construction query the content
 * resolver once for the PROJECTION columns and cache them in fields; items made by listChildren
 * are filled from the listing cursor instead, so each child costs no extra query. Getters serve
 * those cached fields until refresh reloads them, while exists, getChildCount and the move,
 * rename, create, delete and stream operations call the provider each time. Parent and child IDs
 * are derived from the document ID string by splitting on "/" and ":" without asking the provider.
 */
package jp.norrilor.brits.android.filer.model.file;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.DocumentsContract;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import jp.norrilor.brits.android.filer.application.AppContext;
import jp.norrilor.brits.android.filer.model.Bookmark;
import jp.norrilor.brits.android.filer.util.FileChecker;

public class DocumentFile implements FileItem, Parcelable {

    // parcelable APIs
    private DocumentFile(Parcel in) {
        // Reads in the order writeToParcel writes: tree URI string, then document ID. The document
        // URI is rebuilt and metadata is queried again, so only these two strings cross the
        // parcel.
        Uri uri = Uri.parse(in.readString());
        String docId = in.readString();
        this.treeUri = uri;
        this.documentId = docId;
        this.documentUri = DocumentsContract.buildDocumentUriUsingTree(uri, docId);
        loadMetadata();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Only identity is written; cached metadata such as size and flags is re-queried on the
        // receiving side.
        out.writeString(treeUri.toString());
        out.writeString(documentId);
    }

    public static final Parcelable.Creator<DocumentFile> CREATOR = new Creator<DocumentFile>() {

        @Override
        public DocumentFile createFromParcel(Parcel source) {
            return new DocumentFile(source);
        }

        @Override
        public DocumentFile[] newArray(int size) {
            return new DocumentFile[size];
        }
    };

    // retrieve APIs
    private static final String[] PROJECTION = {
            DocumentsContract.Document.COLUMN_DOCUMENT_ID,
            DocumentsContract.Document.COLUMN_MIME_TYPE,
            DocumentsContract.Document.COLUMN_DISPLAY_NAME,
            DocumentsContract.Document.COLUMN_LAST_MODIFIED,
            DocumentsContract.Document.COLUMN_FLAGS,
            DocumentsContract.Document.COLUMN_SIZE};


    // member fields
    @NonNull
    private final Uri treeUri;

    /**
     * Parent, child and volume derivation all assume this ID is built from segments joined by ":"
     * and "/".
     */
    @NonNull
    private final String documentId;

    /**
     * Built from treeUri and documentId in every constructor; every query and DocumentsContract
     * call on this item goes through it.
     */
    @NonNull
    private final Uri documentUri;

    /**
     * True only after a metadata query returned a row; canRead reports it as is.
     */
    private boolean loaded;
    private String displayName;
    private String mimeType;
    /**
     * Filled lazily by getType; readCursor puts it back to null so the type is recomputed after
     * each successful load.
     */
    private Integer cachedType;
    private long lastModified;
    private long size;
    /**
     * Provider capability bits from COLUMN_FLAGS, tested by canWrite.
     */
    private long flags;

    // ctors & initializers
    public DocumentFile(@NonNull Uri treeUri, @NonNull String docId) {
        this.treeUri = treeUri;
        this.documentId = docId;
        this.documentUri = DocumentsContract.buildDocumentUriUsingTree(treeUri, docId);
        loadMetadata();
    }

    /**
     * Used by listChildren: the cursor must already sit on this child's row and carry the
     * PROJECTION columns, because readCursor reads by index without querying.
     */
    private DocumentFile(@NonNull Uri treeUri, @NonNull String docId, @NonNull Cursor cursor) {
        this.treeUri = treeUri;
        this.documentId = docId;
        this.documentUri = DocumentsContract.buildDocumentUriUsingTree(treeUri, docId);
        readCursor(cursor);
    }

    /**
     * Restores an item from a bookmark written by toRecord, where extra1 holds the tree URI and
     * path holds the document ID.
     */
    public DocumentFile(@NonNull Bookmark record) {
        Uri uri = Uri.parse(record.getExtra1());
        String docId = record.getPath();
        this.treeUri = uri;
        this.documentId = docId;
        this.documentUri = DocumentsContract.buildDocumentUriUsingTree(uri, docId);
        loadMetadata();
    }

    public static DocumentFile fromTreeUri(@NonNull Uri uri) {
        String treeDocId = DocumentsContract.getTreeDocumentId(uri);
        Uri docsUri =
                new Uri.Builder()
                        .scheme(ContentResolver.SCHEME_CONTENT)
                        .authority(uri.getAuthority())
                        .appendPath("tree")
                        .appendPath(treeDocId).build();
        String docId = DocumentsContract.getDocumentId(uri);
        return new DocumentFile(docsUri, docId);
    }

    public static boolean isTreeDocumentUri(Context context, Uri uri) {
        return DocumentsContract.isTreeUri(uri) && DocumentsContract.isDocumentUri(context, uri);
    }

    /**
     * displayName is kept from extractName. cachedType becomes 0, not null, so getType() then
     * returns 0 without consulting FileChecker until a later load succeeds.
     */
    private void resetFields() {
        mimeType = null;
        cachedType = 0;
        size = 0;
        flags = 0;
        lastModified = 0;
        loaded = false;
    }

    /**
     * Indexes follow PROJECTION: 0 is the ID (unused here), 1 MIME type, 2 display name, 3 last
     * modified, 4 flags, 5 size, so reordering PROJECTION breaks this. The provider's display name
     * replaces the provisional one from extractName.
     */
    private void readCursor(@NonNull Cursor cursor) {
        mimeType = cursor.getString(1);
        displayName = cursor.getString(2);
        lastModified = cursor.getLong(3);
        flags = cursor.getLong(4);
        size = cursor.getLong(5);
        cachedType = null;
        loaded = true;
    }

    /**
     * Takes the last "/" segment, else the last ":" segment. Example: "primary:Music/a.mp3" gives
     * "a.mp3"; "primary:Music" gives "Music"; "primary:" gives "primary" because split drops the
     * trailing empty piece.
     */
    private String extractName(String path) {
        String[] names = path.split("/");
        if (names.length > 1) {
            return names[names.length - 1];
        }
        names = names[0].split(":");
        return names[names.length - 1];
    }

    /**
     * The name is set from the ID before querying so a failed or empty query still leaves
     * something to show; any provider exception counts as failure and falls through to
     * resetFields.
     */
    private boolean loadMetadata() {
        displayName = extractName(documentId);
        ContentResolver contentResolver = AppContext.getInstance().getContentResolver();
        try (Cursor cursor = contentResolver.query(documentUri, PROJECTION,
                null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                readCursor(cursor);
                return true;
            }
        } catch (Exception e) {
            // ignore
        }

        resetFields();
        return false;
    }

    @Override
    public boolean isSupported() {
        return true;
    }

    @Override
    public Uri getUri(Context context) {
        return documentUri;
    }

    @Override
    public String getId() {
        return documentId;
    }

    @Override
    public String getParentId() {
        // Example: "primary:Music/a.mp3" gives "primary:Music"; "primary:Music" gives "primary:",
        // keeping the colon in the form getChild appends to without a slash; "primary:" has its
        // colon as the last character and gives null, so a volume root has no parent.
        int slashIndex = documentId.lastIndexOf("/");
        int separatorIndex = documentId.lastIndexOf(":");
        if (slashIndex > 0) {
            return documentId.substring(0, slashIndex);
        } else if (separatorIndex > 0 && separatorIndex + 1 < documentId.length()) {
            return documentId.substring(0, separatorIndex + 1);
        } else {
            return null;
        }
    }

    @Override
    public FileItem getParent() {
        String parentId = getParentId();
        // Covers the null that getParentId returns for a root ID.
        if (TextUtils.isEmpty(parentId)) {
            return null;
        }
        return new DocumentFile(treeUri, parentId);
    }

    @Override
    public List<FileItem> listChildren() {
        List<FileItem> children = new ArrayList<>();

        // One query lists all children with the full PROJECTION, each row becoming an already
        // loaded item; a null cursor gives an empty list. Exceptions from this query propagate to
        // the caller.
        Uri childrenUri = DocumentsContract.buildChildDocumentsUriUsingTree(treeUri, documentId);
        ContentResolver contentResolver = AppContext.getInstance().getContentResolver();

        try (Cursor cursor = contentResolver.query(childrenUri, PROJECTION, null, null, null)) {
            while (cursor != null && cursor.moveToNext()) {
                String childId = cursor.getString(0);
                children.add(new DocumentFile(treeUri, childId, cursor));
            }
        }

        return children;
    }

    @Nullable
    @Override
    public FileItem getChild(String fileName) {
        // Example: "primary:" plus "Music" gives "primary:Music"; "primary:Music" plus "a.mp3"
        // gives "primary:Music/a.mp3". Constructing the item runs one metadata query and exists
        // runs another.
        String childId = documentId.endsWith(":")
                ? documentId + fileName
                : documentId + "/" + fileName;
        FileItem file = new DocumentFile(treeUri, childId);
        return file.exists() ? file : null;
    }

    @Override
    public boolean exists() {
        ContentResolver contentResolver = AppContext.getInstance().getContentResolver();
        try (Cursor cursor = contentResolver.query(documentUri, new String[]{
                DocumentsContract.Document.COLUMN_DOCUMENT_ID
        }, null, null, null)) {
            // Only the ID column is requested; a row means the document exists, and a provider
            // exception is reported as absent.
            return cursor != null && cursor.moveToFirst();
        } catch (Exception e) {
            // ignore
            return false;
        }
    }

    @Override
    public String getMimeType() {
        // Directories report null here even though mimeType holds MIME_TYPE_DIR.
        return isDirectory() ? null : mimeType;
    }

    @Override
    public int getType() {
        if (cachedType == null) {
            cachedType = FileChecker.getType(this);
        }
        return cachedType;
    }

    @Override
    public String getVolumeId() {
        // Example: "primary:Music" gives "primary"; an ID with no colon, or one starting with a
        // colon, gives null. moveTo compares these values.
        int index = documentId.indexOf(":");
        return index > 0 ? documentId.substring(0, index) : null;
    }

    @Override
    public long getLastModified() {
        return this.lastModified;
    }

    @Override
    public void setLastModified(long lastModified) {
    }

    @Override
    public long getSize() {
        return this.size;
    }

    @Override
    public boolean isHidden() {
        return displayName != null && displayName.startsWith(".");
    }

    @Override
    public boolean canRead() {
        // Reports whether the last metadata load found a row, not a permission check.
        return this.loaded;
    }

    @Override
    public boolean isDirectory() {
        return DocumentsContract.Document.MIME_TYPE_DIR.equals(mimeType);
    }

    @Override
    public boolean canWrite() {
        // Without delete support nothing counts as writable; past that, directories need create
        // support and files need write support. Example: a file with FLAG_SUPPORTS_DELETE and
        // FLAG_SUPPORTS_WRITE gives true, while a file with only FLAG_SUPPORTS_WRITE gives false.
        if ((this.flags & DocumentsContract.Document.FLAG_SUPPORTS_DELETE) == 0) {
            return false;
        } else if (isDirectory()) {
            return (this.flags & DocumentsContract.Document.FLAG_DIR_SUPPORTS_CREATE) > 0;
        } else {
            return (this.flags & DocumentsContract.Document.FLAG_SUPPORTS_WRITE) > 0;
        }
    }

    @Override
    public int getChildCount() {
        // Decided from the cached MIME type; the count walks an ID-only child query row by row.
        if (!isDirectory()) {
            return 0;
        }
        Uri childrenUri = DocumentsContract.buildChildDocumentsUriUsingTree(treeUri, documentId);
        ContentResolver contentResolver = AppContext.getInstance().getContentResolver();
        int count = 0;
        try (Cursor cursor = contentResolver.query(childrenUri, new String[]{
                DocumentsContract.Document.COLUMN_DOCUMENT_ID
        }, null, null, null)) {
            while (cursor != null && cursor.moveToNext()) {
                ++count;
            }
        }
        return count;
    }

    @Override
    public String getDisplayName() {
        return this.displayName;
    }

    @Override
    public FileItem moveTo(FileItem newDir) {
        if (!(newDir instanceof DocumentFile)) {
            return null;
        }

        DocumentFile toDir = (DocumentFile) newDir;
        DocumentFile currentDir = (DocumentFile) this.getParent();
        // moveDocument needs the source parent URI, so a derivable parent is required, and the
        // volume IDs must match; Objects.equals lets two null volume IDs match.
        if (currentDir == null || !Objects.equals(currentDir.getVolumeId(), toDir.getVolumeId())) {
            return null;
        }

        try {
            ContentResolver contentResolver = AppContext.getInstance().getContentResolver();
            Uri uri = DocumentsContract.moveDocument(
                    contentResolver,
                    this.documentUri,
                    currentDir.documentUri,
                    toDir.documentUri
            );
            // The returned URI is a document-under-tree URI and fromTreeUri turns it into a new
            // item; this item's fields still describe the old location.
            return uri != null ? fromTreeUri(uri) : null;
        } catch (Exception e) {
            // ignore
            return null;
        }
    }

    @Override
    public boolean rename(String newFileName) {
        ContentResolver contentResolver = AppContext.getInstance().getContentResolver();
        try {
            // Reports only whether the provider returned a URI; documentId and displayName here
            // are not updated, so the new state needs a fresh item.
            Uri uri = DocumentsContract.renameDocument(contentResolver, this.documentUri, newFileName);
            return uri != null;
        } catch (Exception e) {
            return false;
        }
    }

    @Nullable
    @Override
    public FileItem createFile(String fileName) {
        // The MIME type is guessed from the file name, so the extension decides how the provider
        // stores the document.
        String mimeType = FileChecker.guessMimeType(fileName);
        return createDocument(fileName, mimeType);
    }

    @Nullable
    @Override
    public FileItem createDirectory(String directoryName) {
        return createDocument(directoryName, DocumentsContract.Document.MIME_TYPE_DIR);
    }

    private FileItem createDocument(String displayName, String mimeType) {
        // Requires this item to be a directory by its cached MIME type; the new item is loaded
        // with one query under the same tree, and any exception along the way ends in null.
        if (!isDirectory()) {
            return null;
        }
        try {
            ContentResolver resolver = AppContext.getInstance().getContentResolver();
            Uri uri = DocumentsContract.createDocument(resolver, this.documentUri,
                    mimeType, displayName);
            String docId = DocumentsContract.getDocumentId(uri);
            return new DocumentFile(treeUri, docId);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public boolean delete() {
        try {
            ContentResolver contentResolver = AppContext.getInstance().getContentResolver();
            return DocumentsContract.deleteDocument(contentResolver, this.documentUri);
        } catch (Exception e) {
            // ignore
            return false;
        }
    }

    @Nullable
    @Override
    public InputStream openInputStream() {
        try {
            ContentResolver contentResolver = AppContext.getInstance().getContentResolver();
            return contentResolver.openInputStream(this.documentUri);
        } catch (Exception e) {
            return null;
        }
    }

    @Nullable
    @Override
    public OutputStream openOutputStream() {
        try {
            ContentResolver contentResolver = AppContext.getInstance().getContentResolver();
            return contentResolver.openOutputStream(this.documentUri);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public boolean refresh() {
        // Returns whether a row was found; on false the fields are reset except the name taken
        // from the ID.
        return loadMetadata();
    }

    @Override
    public FileItem clone() {
        // Re-queries the provider instead of copying the cached fields.
        return new DocumentFile(treeUri, documentId);
    }

    @Override
    public boolean isSameFile(FileItem another) {
        // Compares document IDs only; tree URIs are not compared.
        return another instanceof DocumentFile
                && another.getId().equals(this.getId());
    }

    @Nullable
    @Override
    public File toFile(Context ignored) {
        return null;
    }

    @Override
    public boolean canCreateChildren() {
        return true;
    }

    @Override
    public Bookmark toRecord() {
        Bookmark record = new Bookmark();
        record.setName(getDisplayName());
        record.setPath(getId());
        record.setExtra1(this.treeUri.toString());
        return record;
    }
}
