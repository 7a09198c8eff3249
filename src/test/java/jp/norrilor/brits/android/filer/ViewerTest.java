/*
 * Follows a file from the list into FileViewActivity and back. Tapping a row starts the viewer for
 * a result, and the recorded intent, which carries a write grant on the file's uri, is replayed to
 * build the viewer. The viewer's share, info and delete buttons are then pressed, and the viewer's
 * result is handed back to the list by hand. The second test removes the write grant and checks
 * that delete is hidden, then opens a file uri that java.net.URI cannot parse.
 */
package jp.norrilor.brits.android.filer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.util.Arrays;

import jp.norrilor.brits.android.filer.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class ViewerTest extends ScreenTest {

    @Test
    public void viewerSharesShowsAndDeletesTheFile() throws Exception {
        File notes = write(storage, "notes.txt", "n");
        write(storage, "keep.txt", "k");
        start();
        tap("notes.txt");
        // Under Robolectric, startActivityForResult only records the intent. That recorded intent
        // is used below to build the viewer.
        ShadowActivity.IntentForResult opened = shadowOf(activity).getNextStartedActivityForResult();
        Intent intent = opened.intent;
        assertEquals(FileViewActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue((intent.getFlags() & Intent.FLAG_GRANT_WRITE_URI_PERMISSION) != 0);

        FileViewActivity viewer = Robolectric.buildActivity(FileViewActivity.class, intent).setup().get();
        assertEquals("notes.txt", ((TextView) viewer.findViewById(R.id.file_name)).getText().toString());
        // The viewer sets a result code of 2 as soon as it is set up, before any button is
        // pressed.
        assertEquals(2, shadowOf(viewer).getResultCode());

        viewer.findViewById(R.id.fab_share).performClick();
        // The share button starts an intent that carries the actual send intent in EXTRA_INTENT,
        // as a chooser does, so the test reads it from there.
        Intent send = shadowOf(viewer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals(intent.getData(), send.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class));
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        viewer.findViewById(R.id.fab_info).performClick();
        // Idling the main looper lets the info dialog show before dialog() looks for it.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(((TextView) dialog().findViewById(R.id.details)).getText().toString()
                .startsWith("Name: notes.txt"));

        viewer.findViewById(R.id.fab_delete).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        press(DialogInterface.BUTTON_POSITIVE);
        assertFalse(notes.exists());
        assertTrue(viewer.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(viewer).getResultCode());
        // Robolectric does not pass results between activities on its own. The viewer's code and
        // data are handed to the list here, and the list then reloads until only keep.txt is
        // shown.
        shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, shadowOf(viewer).getResultIntent());
        waitForRows(Arrays.asList("keep.txt"));
    }

    @Test
    public void deleteIsHiddenWithoutWritePermission() throws Exception {
        write(storage, "notes.txt", "n");
        start();
        tap("notes.txt");
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Only the write grant is taken away from the same intent, which is enough to hide the
        // delete button's container.
        intent.removeFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        FileViewActivity viewer = Robolectric.buildActivity(FileViewActivity.class, intent).setup().get();
        assertEquals(View.GONE, viewer.findViewById(R.id.fab_delete_container).getVisibility());

        // a file uri that java.net.URI can't parse opens with no item
        Intent raw = new Intent(Intent.ACTION_VIEW, Uri.parse("file://" + new File(storage, "a b.txt")));
        // Uri.parse keeps the raw space. The viewer still sets up without throwing and shows an
        // empty name.
        viewer = Robolectric.buildActivity(FileViewActivity.class, raw).setup().get();
        assertEquals("", ((TextView) viewer.findViewById(R.id.file_name)).getText().toString());
    }
}
