/*
 * Opens a folder through the system's document-tree picker. It then checks that the screen lists,
 * creates in, pastes into, deletes in and bookmarks that storage as it does local files. The tree
 * Uri comes from AppHost.prepare in the base class and leads to the documents folder, so each
 * change is checked on disk there.
 */
package jp.norrilor.brits.android.filer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import jp.norrilor.brits.android.filer.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DocumentStorageTest extends ScreenTest {

    /**
     * Clicks the menu item and checks that it started ACTION_OPEN_DOCUMENT_TREE for a result. It
     * then answers with RESULT_OK and the prepared tree Uri, as the picker would.
     */
    private void openStorage() throws Exception {
        menu(R.id.action_open_storage);
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.getAction());
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(tree));
    }

    @Test
    public void browsesAndChangesAStorageOpenedThroughThePicker() throws Exception {
        write(documents, "old.txt", "old");
        write(documents, "sub/inner.txt", "in");
        write(storage, "local.txt", "local");
        start();
        openStorage();
        waitForRows(Arrays.asList("sub", "old.txt"));
        assertEquals(Arrays.asList("sub", "old.txt"), rows());

        menu(R.id.action_new_folder);
        enterName("made");
        waitForRows(Arrays.asList("made", "sub", "old.txt"));
        assertTrue(new File(documents, "made").isDirectory());

        menu(R.id.action_home);
        waitForRows(Arrays.asList("local.txt"));
        // Copies a local file, then opens the picked storage through the picker again before
        // pasting. This way the paste crosses from local storage into the document tree.
        contextMenu("local.txt", R.string.copy);
        openStorage();
        waitForRows(Arrays.asList("made", "sub", "old.txt"));
        menu(R.id.action_paste);
        press(DialogInterface.BUTTON_POSITIVE);
        File copied = new File(documents, "local.txt");
        // Waits for the target's length to reach 5, the byte count of "local", before reading it.
        AppHost.idleUntil(() -> copied.length() == 5);
        assertEquals("local", new String(Files.readAllBytes(copied.toPath())));
        // The pasted file sorts in after the folders made and sub, and before old.txt.
        waitForRows(Arrays.asList("made", "sub", "local.txt", "old.txt"));

        contextMenu("old.txt", R.string.delete);
        press(DialogInterface.BUTTON_POSITIVE);
        AppHost.idleUntil(() -> !new File(documents, "old.txt").exists());
        assertFalse(new File(documents, "old.txt").exists());
        waitForRows(Arrays.asList("made", "sub", "local.txt"));

        menu(R.id.action_add_bookmark);
        enterName("Shared");
        // After the restart, the bookmark must reopen the document tree and list its current rows.
        restart();
        menu(R.id.action_bookmarks);
        pick("Shared");
        pick(app.getString(R.string.open));
        waitForRows(Arrays.asList("made", "sub", "local.txt"));
        assertEquals(Arrays.asList("made", "sub", "local.txt"), rows());
    }
}
