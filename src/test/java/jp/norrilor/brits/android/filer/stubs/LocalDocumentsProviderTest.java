/*
 * Checks that a DocumentFile over the tree uri from LocalDocumentsProvider.register works on the
 * real files of a temporary folder under Robolectric. The single test lists a file made
 * beforehand, creates a folder and a file through the tree, writes to the file, reads the bytes
 * back from disk, finds the file again by name and deletes the folder.
 */
package jp.norrilor.brits.android.filer.stubs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.provider.DocumentsContract;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import jp.norrilor.brits.android.filer.model.file.DocumentFile;
import jp.norrilor.brits.android.filer.model.file.FileItem;

@RunWith(RobolectricTestRunner.class)
public class LocalDocumentsProviderTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void documentFileWorksOnServedFolder() throws Exception {
        File folder = temp.getRoot();
        assertTrue(new File(folder, "old.txt").createNewFile());
        Uri treeUri = LocalDocumentsProvider.register(folder);
        DocumentFile root = new DocumentFile(treeUri, DocumentsContract.getTreeDocumentId(treeUri));

        // The file made before registering must show up, so the listing reads what is really in
        // the folder.
        assertEquals(1, root.listChildren().size());
        assertEquals("old.txt", root.listChildren().get(0).getDisplayName());

        FileItem dir = root.createDirectory("docs");
        FileItem file = dir.createFile("note.txt");
        try (OutputStream out = file.openOutputStream()) {
            out.write("hello".getBytes(StandardCharsets.UTF_8));
        }
        // The nested path proves that createDirectory and createFile put real entries on disk, not
        // just entries in the tree.
        File onDisk = new File(folder, "docs/note.txt");
        assertEquals("hello", new String(Files.readAllBytes(onDisk.toPath()), StandardCharsets.UTF_8));

        FileItem found = root.getChild("docs").getChild("note.txt");
        assertNotNull(found);
        // Five bytes: "hello" in UTF-8, counted again through a fresh lookup by name.
        assertEquals(5, found.getSize());

        // Deleting the folder through the tree must remove it from disk even though note.txt is
        // still inside.
        assertTrue(root.getChild("docs").delete());
        assertFalse(new File(folder, "docs").exists());
    }
}
