/*
 * onCreateDialog writes one block per item into detailView: the name, the size for files only, and
 * the date. Folders are gathered and handed together to a FileCountTask, which reports running
 * totals through onProgress into countView. onDestroy cancels that task so counting does not
 * outlive the dialog.
 */
package jp.norrilor.brits.android.filer.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.text.format.Formatter;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.norrilor.brits.android.filer.app.R;
import jp.norrilor.brits.android.filer.model.file.FileItem;
import jp.norrilor.brits.android.filer.task.FileCountTask;

/**
 * Name, size and date of the items. Folders are counted in the background, and their file and
 * folder counts and total size show as they are counted.
 */
public class FileDetailDialog extends DialogFragment implements FileCountTask.ProgressCallback {
    private TextView detailView;
    private TextView countView;
    private FileCountTask countTask;

    public static FileDetailDialog newInstance(List<FileItem> items) {
        Bundle args = new Bundle();
        // The items travel as a parcelable list in the arguments, so the dialog can rebuild itself
        // after recreation.
        args.putParcelableArrayList("items", new ArrayList<>(items));
        FileDetailDialog dialog = new FileDetailDialog();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        List<FileItem> items = getArguments().getParcelableArrayList("items");
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_detail, null);
        detailView = view.findViewById(R.id.details);
        countView = view.findViewById(R.id.counts);

        StringBuilder text = new StringBuilder();
        List<FileItem> folders = new ArrayList<>();
        for (FileItem item : items) {
            // A blank line separates the blocks of consecutive items.
            if (text.length() > 0) {
                text.append("\n\n");
            }
            text.append(getString(R.string.detail_name, item.getDisplayName()));
            if (item.isDirectory()) {
                folders.add(item);
            } else {
                // The size is passed to the format twice: as Formatter's readable text and as the
                // raw byte count.
                text.append('\n').append(getString(R.string.detail_size,
                        Formatter.formatFileSize(getActivity(), item.getSize()), item.getSize()));
            }
            text.append('\n').append(getString(R.string.detail_date,
                    DateFormat.format("yyyy-MM-dd HH:mm", item.getLastModified())));
        }
        detailView.setText(text);

        // countView stays empty when none of the items is a folder.
        if (!folders.isEmpty()) {
            // Shows zero counts at once, before the task's first report arrives.
            onProgress(0, 0, 0);
            // A new count starts each time the dialog is created, including after recreation.
            countTask = new FileCountTask(true);
            countTask.setCallback(this);
            countTask.execute(folders.toArray(new FileItem[0]));
        }
        return new AlertDialog.Builder(getActivity())
                .setView(view)
                .setPositiveButton(R.string.ok, null)
                .create();
    }

    @Override
    public void onProgress(int fileCount, int dirCount, long totalSize) {
        countView.setText(getString(R.string.detail_counts, fileCount, dirCount,
                Formatter.formatFileSize(getActivity(), totalSize), totalSize));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (countTask != null) {
            // Stops the count so it does not keep walking folders and updating views of a dialog
            // that is gone.
            countTask.cancelCount();
        }
    }
}
