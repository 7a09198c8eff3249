/*
 * Base screen for acting on one selected file through three floating buttons: share, details and
 * delete. A click first calls the onActionStarted hook. Each action then asks the subclass for the
 * item through getSelectedItem and does nothing when it gets null. Deletion goes through a
 * headless DeleteTaskFragment that asks for confirmation and then calls back onDelete. onDelete
 * deletes the file, requests a media scan, sets a refresh result and closes the screen. The delete
 * button is hidden unless the launching intent granted write permission.
 */
package jp.norrilor.brits.android.filer;

import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import jp.norrilor.brits.android.filer.app.R;
import jp.norrilor.brits.android.filer.model.file.FileItem;
import jp.norrilor.brits.android.filer.service.media.MediaScanHelper;
import jp.norrilor.brits.android.filer.task.DeleteTaskFragment;
import jp.norrilor.brits.android.filer.ui.dialog.FileDetailDialog;
import jp.norrilor.brits.android.filer.util.IntentHelper;

public abstract class BaseFileActivity extends BaseActivity implements DeleteTaskFragment.DeleteCallback {
    /**
     * One listener serves all three buttons registered in onPostCreate, and the view id picks the
     * action. A click on any other id only runs the hook.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onActionStarted();

            switch (v.getId()) {
                case R.id.fab_share: {
                    share();

                    break;
                }
                case R.id.fab_info: {
                    showDetails();

                    break;
                }
                case R.id.fab_delete: {
                    showDeleteDialog();

                    break;
                }
            }
        }
    };

    private void showDeleteDialog() {
        FileItem item = getSelectedItem();
        if (item == null) {
            return;
        }

        // The confirm dialog and the delete callback both work on lists, so the single item is
        // wrapped in a one-element list.
        List<FileItem> items = new ArrayList<>(1);
        items.add(item);

        FragmentManager fm = getFragmentManager();
        // Reuses a fragment already added under this tag, so repeated clicks do not add a second
        // delete task.
        DeleteTaskFragment task = (DeleteTaskFragment) fm.findFragmentByTag("DeleteTaskFragment");

        if (task == null) {
            task = new DeleteTaskFragment();
            fm.beginTransaction().add(task, "DeleteTaskFragment").commit();
            // Forces the add to finish now, so the fragment is attached before confirm is called
            // on it.
            fm.executePendingTransactions();
        }

        task.confirm(items, getString(R.string.confirm_delete));
    }

    private void share() {
        FileItem item = getSelectedItem();

        if (item != null) {
            IntentHelper.shareFile(this, item);
        }
    }

    private void showDetails() {
        FileItem item = getSelectedItem();

        if (item != null) {
            List<FileItem> items = new ArrayList<>(1);
            items.add(item);

            FileDetailDialog dialog = FileDetailDialog.newInstance(items);
            dialog.show(getFragmentManager(), "FileDetailDialogFragment");
        }
    }

    @Override
    public void onDelete(List<FileItem> items) {
        // Only a one-item delete is handled, which matches the single-element list built in
        // showDeleteDialog; any other size is ignored.
        if (items.size() != 1) {
            return;
        }

        FileItem item = items.get(0);
        // On success the media store is asked to rescan the path, the caller gets RESULT_OK with a
        // refresh action, and the screen closes. On failure the screen stays open and shows a
        // short toast.
        if (item.delete()) {
            MediaScanHelper.requestScan(this, item);
            setResult(RESULT_OK, new Intent("jp.norrilor.brits.android.filer.ACTION_REFRESH"));
            closeActivity();
        } else {
            Toast.makeText(this, getString(R.string.fail), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected int prepareResult() {
        // The same code 2 is passed to IntentHelper.applyResult and returned, so the two cannot
        // differ.
        final int resultCode = 2;

        IntentHelper.applyResult(this, resultCode);

        return resultCode;
    }

    protected abstract FileItem getSelectedItem();

    /**
     * onDelete calls this after a successful delete, so subclasses can override how the screen
     * closes.
     */
    protected void closeActivity() {
        finish();
    }

    protected void onActionStarted() {
        // Hook for subclasses; does nothing by default.
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before any content is added, so this has to run early
        // in creation.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Listeners are attached here, after onCreate, because these views only exist once a
        // layout containing these ids has been set; findViewById would return null before that.
        findViewById(R.id.fab_share).setOnClickListener(clickListener);
        findViewById(R.id.fab_info).setOnClickListener(clickListener);
        findViewById(R.id.fab_delete).setOnClickListener(clickListener);

        Intent intent = getIntent();

        if (intent != null) {
            // The delete button is shown only when write permission was granted.
            int visibility = ((intent.getFlags() & Intent.FLAG_GRANT_WRITE_URI_PERMISSION) != 0)
                    ? View.VISIBLE : View.GONE;
            findViewById(R.id.fab_delete_container).setVisibility(visibility);
        }
    }
}
