/*
 * Tests the background operation service after the screen has gone. It covers the foreground
 * notification and its cancel action, the notification a failed job posts, and media index updates
 * after copies and deletes. startJobAndLeave begins a paste and stops the activity once the status
 * line shows, so later steps work through AppHost.service. runScans then runs each recorded
 * ScanService start by hand, because Robolectric records started services without running them.
 */
package jp.norrilor.brits.android.filer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;
import android.view.View;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.Arrays;

import jp.norrilor.brits.android.filer.app.R;
import jp.norrilor.brits.android.filer.service.media.ScanService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaScannerConnection;

@RunWith(RobolectricTestRunner.class)
public class OperationServiceTest extends ScreenTest {

    private void startJobAndLeave(String item, String folder) throws Exception {
        contextMenu(item, R.string.copy);
        tap(folder);
        AppHost.idleUntil(() -> activity.getTitle().toString().equals(folder));
        menu(R.id.action_paste);
        press(DialogInterface.BUTTON_POSITIVE);
        // The status line turning visible shows the job has begun, so the activity is only paused
        // and stopped after that point.
        AppHost.idleUntil(() -> activity.findViewById(R.id.status).getVisibility() == View.VISIBLE);
        controller.pause().stop();
    }

    @Test
    public void statusNotificationCancelStopsTheJob() throws Exception {
        try (RandomAccessFile big = new RandomAccessFile(new File(storage, "big.bin"), "rw")) {
            // The 64 MiB file keeps the copy under way when the cancel intent is delivered.
            big.setLength(64L * 1024 * 1024);
        }
        new File(storage, "dest").mkdir();
        start();
        startJobAndLeave("big.bin", "dest");

        Notification status = shadowOf(AppHost.service).getLastForegroundNotification();
        assertEquals(app.getString(R.string.msg_copying),
                status.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        Notification.Action cancel = status.actions[0];
        assertEquals(app.getString(R.string.cancel), cancel.title.toString());
        // Delivers the cancel action's saved intent straight to onStartCommand, as a tap on the
        // notification action would.
        Intent delivered = shadowOf(cancel.actionIntent).getSavedIntent();
        AppHost.service.onStartCommand(delivered, 0, 1);
        waitForJobs();
        // After the cancel, no copy of big.bin may remain in dest.
        assertFalse(new File(storage, "dest/big.bin").exists());
    }

    @Test
    public void failedJobPostsItsMessageWhileAway() throws Exception {
        write(storage, "folder/x.txt", "x");
        start();
        // Pasting the folder into itself fails. With the activity stopped, the failure message
        // must arrive in the notification posted with id 2.
        startJobAndLeave("folder", "folder");
        waitForJobs();
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        Notification result = shadowOf(manager).getNotification(2);
        assertEquals(app.getString(R.string.msg_fail_sub_folder),
                result.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    private void runScans() throws Exception {
        // Drains every service start the shadow application recorded. Only ScanService starts are
        // built and run, and all others are dropped.
        for (Intent intent = shadowOf(app).getNextStartedService(); intent != null;
                intent = shadowOf(app).getNextStartedService()) {
            if (ScanService.class.getName().equals(intent.getComponent().getClassName())) {
                Robolectric.buildService(ScanService.class, intent).create().startCommand(0, 1);
            }
        }
    }

    private int indexedRows(String path) {
        // Counts MediaStore file rows whose _data column equals the path exactly. Zero rows means
        // the path is no longer indexed.
        try (Cursor c = app.getContentResolver().query(MediaStore.Files.getContentUri("external"),
                null, "_data = ?", new String[]{path}, null)) {
            return c.getCount();
        }
    }

    @Test
    public void mediaIndexFollowsDeletesAndCopies() throws Exception {
        File photo = write(storage, "photo.jpg", "jpg");
        new File(storage, "dest").mkdir();
        ContentValues row = new ContentValues();
        row.put("_data", photo.getPath());
        // The file's modification time is converted from milliseconds to seconds for
        // date_modified.
        row.put("date_modified", photo.lastModified() / 1000);
        app.getContentResolver().insert(MediaStore.Files.getContentUri("external"), row);
        start();

        contextMenu("photo.jpg", R.string.copy);
        tap("dest");
        menu(R.id.action_paste);
        press(DialogInterface.BUTTON_POSITIVE);
        waitForJobs();
        runScans();
        String copy = new File(storage, "dest/photo.jpg").getPath();
        // After the copy, the new path must have been handed to the media scanner.
        AppHost.idleUntil(() -> ShadowMediaScannerConnection.getSavedPaths().contains(copy));
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(copy));

        activity.onBackPressed();
        waitForRows(Arrays.asList("dest", "photo.jpg"));
        contextMenu("photo.jpg", R.string.delete);
        press(DialogInterface.BUTTON_POSITIVE);
        waitForJobs();
        runScans();
        // After the delete, the original path's index row must disappear.
        AppHost.idleUntil(() -> indexedRows(photo.getPath()) == 0);
        assertEquals(0, indexedRows(photo.getPath()));
    }
}
