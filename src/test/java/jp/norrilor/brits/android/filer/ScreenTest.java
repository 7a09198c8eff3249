/*
 * Base class for the screen tests. Before each test, a TemporaryFolder supplies fresh storage and
 * documents folders, which are handed to AppHost.prepare; the test then starts FileListActivity
 * with start(). The helpers act as a user would: they tap rows by display name and click menu
 * items, dialog entries and buttons, idling the main looper after each step so the next one sees
 * its result. Row positions always come from the current adapter, so after anything that changes
 * the listing a test calls waitForRows before it taps or long-presses again.
 */
package jp.norrilor.brits.android.filer;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import jp.norrilor.brits.android.filer.app.R;
import jp.norrilor.brits.android.filer.model.file.FileItem;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Drives the list screen as a user would, on a storage folder made for each test.
 */
public abstract class ScreenTest {
    /**
     * JUnit creates these folders before each test and deletes them after it, so no files carry
     * over between tests.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    protected final Application app = RuntimeEnvironment.getApplication();
    protected File storage;
    protected File documents;
    /**
     * The document-tree Uri returned by AppHost.prepare. Tests hand it back as the picker's result
     * to open the documents folder.
     */
    protected Uri tree;
    protected ActivityController<FileListActivity> controller;
    protected FileListActivity activity;

    @Before
    public void prepareHost() throws Exception {
        storage = temp.newFolder("storage");
        documents = temp.newFolder("documents");
        tree = AppHost.prepare(storage, documents);
    }

    protected File write(File dir, String path, String text) throws Exception {
        File file = new File(dir, path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    protected void start() throws Exception {
        controller = AppHost.launch();
        activity = controller.get();
    }

    /**
     * Ends the screen as a restart would, and starts the app again.
     */
    protected void restart() throws Exception {
        // Takes the activity through pause, stop and destroy, then prepares AppHost again with the
        // same storage and documents folders before starting anew.
        controller.pause().stop().destroy();
        AppHost.prepare(storage, documents);
        start();
    }

    protected ListView list() {
        return activity.findViewById(R.id.list);
    }

    protected List<String> rows() {
        List<String> names = new ArrayList<>();
        // Reads display names from the adapter, not from laid-out views, so rows outside the
        // visible area are included.
        for (int i = 0; i < list().getAdapter().getCount(); i++) {
            names.add(((FileItem) list().getAdapter().getItem(i)).getDisplayName());
        }
        return names;
    }

    protected void waitForRows(List<String> expected) throws Exception {
        // rows() is evaluated afresh on each check, and the list comparison includes order.
        AppHost.idleUntil(() -> rows().equals(expected));
    }

    protected int position(String name) {
        int position = rows().indexOf(name);
        if (position < 0) {
            // The failure message lists the rows that are present, to show what the listing held
            // instead.
            throw new AssertionError(name + " not in " + rows());
        }
        return position;
    }

    protected void tap(String name) {
        int position = position(name);
        // Passes a null view; the click carries only the position, with an id equal to it.
        list().performItemClick(null, position, position);
    }

    protected void menu(int id) {
        shadowOf(activity).clickMenuItem(id);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * Long-presses the row and picks the context menu item of that title.
     */
    protected void contextMenu(String name, int titleId) {
        ListView list = list();
        // Lays the list out at a fixed 480 by 800 so it has child views. getChildAt counts from
        // the first visible row, hence the subtraction, and a row outside that range has no child.
        list.layout(0, 0, 480, 800);
        int position = position(name);
        list.showContextMenuForChild(list.getChildAt(position - list.getFirstVisiblePosition()));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        pick(app.getString(titleId));
    }

    /**
     * Waits until FileOperationService has run every queued job and its results are delivered.
     */
    protected void waitForJobs() throws Exception {
        // Once the service stops running, one more idle of the main looper delivers the results
        // its jobs posted back.
        AppHost.idleUntil(() -> !AppHost.service.isRunning());
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * True while this process holds the file open.
     */
    protected boolean isOpen(File file) throws Exception {
        // Uses the canonical path, because the links under /proc/self/fd point to resolved paths.
        // This needs a /proc file system, as Linux provides.
        Path path = file.getCanonicalFile().toPath();
        try (Stream<Path> fds = Files.list(new File("/proc/self/fd").toPath())) {
            return fds.anyMatch(fd -> {
                try {
                    return Files.readSymbolicLink(fd).equals(path);
                } catch (Exception e) {
                    return false;
                }
            });
        }
    }

    protected String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    protected AlertDialog dialog() {
        // Takes the latest alert dialog Robolectric recorded, which may already be dismissed.
        // Tests call isShowing to tell the two apart.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        return dialog;
    }

    /**
     * Picks the item of the latest list dialog that has that title.
     */
    protected void pick(String title) {
        // Compares each entry's string form with the title and clicks the first match.
        android.widget.Adapter items = shadowOf(dialog()).getAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            if (String.valueOf(items.getItem(i)).equals(title)) {
                shadowOf(dialog()).clickOnItem(i);
                shadowOf(android.os.Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError(title + " not offered");
    }

    protected void press(int which) {
        // Clicks the button directly, then idles the looper so the work its listener posted runs.
        dialog().getButton(which).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * Types into the name dialog and presses its positive button.
     */
    protected void enterName(String name) {
        ((EditText) dialog().findViewById(R.id.name)).setText(name);
        // press acts on the latest dialog, which is the name dialog just filled in.
        press(DialogInterface.BUTTON_POSITIVE);
    }
}
