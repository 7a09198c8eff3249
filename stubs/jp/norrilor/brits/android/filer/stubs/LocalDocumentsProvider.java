// Stand-in for the host's documents provider, used when the app runs under Robolectric (the start
// command and the tests); not part of the app.
package jp.norrilor.brits.android.filer.stubs;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;
import android.provider.DocumentsContract.Root;
import android.provider.DocumentsProvider;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLConnection;

/**
 * Serves one folder on disk. Document ids are "stub:" for the folder itself and "stub:a/b.txt"
 * for the files below it.
 */
public class LocalDocumentsProvider extends DocumentsProvider {
    public static final String AUTHORITY = "jp.norrilor.brits.android.filer.stubs.documents";
    private static final String VOLUME = "stub";
    private static final String ROOT_ID = VOLUME + ":";

    private static final String[] DOCUMENT_COLUMNS = {
            Document.COLUMN_DOCUMENT_ID, Document.COLUMN_MIME_TYPE, Document.COLUMN_DISPLAY_NAME,
            Document.COLUMN_LAST_MODIFIED, Document.COLUMN_FLAGS, Document.COLUMN_SIZE};
    private static final String[] ROOT_COLUMNS = {
            Root.COLUMN_ROOT_ID, Root.COLUMN_DOCUMENT_ID, Root.COLUMN_TITLE, Root.COLUMN_FLAGS};

    private File folder;

    /**
     * Registers a provider serving folder and returns the tree uri of its root, as the system's
     * folder picker would hand it back.
     */
    public static Uri register(File folder) {
        ProviderInfo info = new ProviderInfo();
        info.authority = AUTHORITY;
        info.exported = true;
        info.grantUriPermissions = true;
        info.readPermission = Manifest.permission.MANAGE_DOCUMENTS;
        info.writePermission = Manifest.permission.MANAGE_DOCUMENTS;
        LocalDocumentsProvider provider =
                Robolectric.buildContentProvider(LocalDocumentsProvider.class).create(info).get();
        provider.folder = folder;
        // Registered second, the bridge takes the authority over; it passes every call on.
        Robolectric.buildContentProvider(Bridge.class).create(info).get().provider = provider;
        return DocumentsContract.buildTreeDocumentUri(AUTHORITY, ROOT_ID);
    }

    /**
     * Robolectric's ContentResolver hands a query to the provider in the five-argument form,
     * which DocumentsProvider declares final and refuses. The bridge passes queries on in the
     * Bundle form that DocumentsProvider serves, and the rest as they come.
     */
    public static class Bridge extends ContentProvider {
        private LocalDocumentsProvider provider;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection,
                            String[] selectionArgs, String sortOrder) {
            return provider.query(uri, projection, new Bundle(), null);
        }

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            return provider.call(method, arg, extras);
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            return provider.openFile(uri, mode);
        }

        @Override
        public String getType(Uri uri) {
            return provider.getType(uri);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return provider.insert(uri, values);
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection,
                          String[] selectionArgs) {
            return provider.update(uri, values, selection, selectionArgs);
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return provider.delete(uri, selection, selectionArgs);
        }
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    private File toFile(String documentId) throws FileNotFoundException {
        if (!documentId.startsWith(ROOT_ID)) {
            throw new FileNotFoundException("Unknown document " + documentId);
        }
        String path = documentId.substring(ROOT_ID.length());
        return path.isEmpty() ? folder : new File(folder, path);
    }

    private String toDocumentId(File file) {
        String root = folder.getPath();
        String path = file.getPath();
        return path.equals(root) ? ROOT_ID : ROOT_ID + path.substring(root.length() + 1);
    }

    private File existing(String documentId) throws FileNotFoundException {
        File file = toFile(documentId);
        if (!file.exists()) {
            throw new FileNotFoundException("Missing document " + documentId);
        }
        return file;
    }

    private void addRow(MatrixCursor cursor, File file) {
        boolean dir = file.isDirectory();
        int flags = Document.FLAG_SUPPORTS_DELETE | Document.FLAG_SUPPORTS_WRITE
                | Document.FLAG_SUPPORTS_RENAME | Document.FLAG_SUPPORTS_MOVE;
        String mimeType = Document.MIME_TYPE_DIR;
        if (dir) {
            flags |= Document.FLAG_DIR_SUPPORTS_CREATE;
        } else {
            // Guesses the type from java.net's own table, not from MimeTypeMap as the platform's
            // file-based documents providers do. An extension known to one of them can therefore
            // get a different type, or application/octet-stream, here.
            mimeType = URLConnection.guessContentTypeFromName(file.getName());
            if (mimeType == null) {
                mimeType = "application/octet-stream";
            }
        }
        MatrixCursor.RowBuilder row = cursor.newRow();
        row.add(Document.COLUMN_DOCUMENT_ID, toDocumentId(file));
        row.add(Document.COLUMN_MIME_TYPE, mimeType);
        row.add(Document.COLUMN_DISPLAY_NAME, file.getName());
        row.add(Document.COLUMN_LAST_MODIFIED, file.lastModified());
        row.add(Document.COLUMN_FLAGS, flags);
        row.add(Document.COLUMN_SIZE, dir ? null : file.length());
    }

    @Override
    public Cursor queryRoots(String[] projection) {
        MatrixCursor cursor = new MatrixCursor(projection != null ? projection : ROOT_COLUMNS);
        cursor.newRow()
                .add(Root.COLUMN_ROOT_ID, VOLUME)
                .add(Root.COLUMN_DOCUMENT_ID, ROOT_ID)
                .add(Root.COLUMN_TITLE, folder.getName())
                .add(Root.COLUMN_FLAGS, Root.FLAG_SUPPORTS_CREATE | Root.FLAG_SUPPORTS_IS_CHILD);
        return cursor;
    }

    @Override
    public Cursor queryDocument(String documentId, String[] projection)
            throws FileNotFoundException {
        MatrixCursor cursor = new MatrixCursor(projection != null ? projection : DOCUMENT_COLUMNS);
        addRow(cursor, existing(documentId));
        return cursor;
    }

    @Override
    public Cursor queryChildDocuments(String parentDocumentId, String[] projection,
                                      String sortOrder) throws FileNotFoundException {
        MatrixCursor cursor = new MatrixCursor(projection != null ? projection : DOCUMENT_COLUMNS);
        File[] children = existing(parentDocumentId).listFiles();
        if (children != null) {
            for (File child : children) {
                addRow(cursor, child);
            }
        }
        return cursor;
    }

    @Override
    public ParcelFileDescriptor openDocument(String documentId, String mode,
                                             CancellationSignal signal)
            throws FileNotFoundException {
        File file = toFile(documentId);
        // "w" truncates, as "wt" does: the file is emptied before it is opened.
        if (mode.equals("w") || mode.contains("t")) {
            try {
                new FileOutputStream(file).close();
            } catch (IOException e) {
                throw new FileNotFoundException(e.getMessage());
            }
        }
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public String createDocument(String parentDocumentId, String mimeType, String displayName)
            throws FileNotFoundException {
        File file = new File(existing(parentDocumentId), displayName);
        boolean created;
        try {
            // Any MIME type other than a folder is ignored and the name is used exactly as given.
            // The platform's file-based providers instead add an extension to match the type and
            // pick a free name such as "note (1).txt" when the name is already taken.
            created = Document.MIME_TYPE_DIR.equals(mimeType) ? file.mkdir() : file.createNewFile();
        } catch (IOException e) {
            created = false;
        }
        // A name already taken fails.
        if (!created) {
            throw new FileNotFoundException("Cannot create " + file);
        }
        return toDocumentId(file);
    }

    @Override
    public void deleteDocument(String documentId) throws FileNotFoundException {
        if (!deleteRecursively(existing(documentId))) {
            throw new FileNotFoundException("Cannot delete " + documentId);
        }
    }

    private static boolean deleteRecursively(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        return file.delete();
    }

    @Override
    public String renameDocument(String documentId, String displayName)
            throws FileNotFoundException {
        File file = existing(documentId);
        return moveFile(file, new File(file.getParentFile(), displayName));
    }

    @Override
    public String moveDocument(String sourceDocumentId, String sourceParentDocumentId,
                               String targetParentDocumentId) throws FileNotFoundException {
        File file = existing(sourceDocumentId);
        return moveFile(file, new File(existing(targetParentDocumentId), file.getName()));
    }

    private String moveFile(File from, File to) throws FileNotFoundException {
        if (to.exists() || !from.renameTo(to)) {
            throw new FileNotFoundException("Cannot move " + from + " to " + to);
        }
        return toDocumentId(to);
    }

    @Override
    public boolean isChildDocument(String parentDocumentId, String documentId) {
        if (parentDocumentId.equals(ROOT_ID)) {
            return documentId.startsWith(ROOT_ID);
        }
        return documentId.startsWith(parentDocumentId + "/");
    }
}
