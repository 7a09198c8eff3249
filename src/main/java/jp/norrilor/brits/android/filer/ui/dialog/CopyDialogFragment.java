/*
 * newInstance keeps only the mode and the items' display names in the arguments, so the dialog can
 * show the list after recreation without holding the items. The positive button reports
 * onCopyAccepted. The Cancel button calls onCancel directly, so it reports onCopyCancelled just as
 * the back key does.
 */
package jp.norrilor.brits.android.filer.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import jp.norrilor.brits.android.filer.app.R;
import jp.norrilor.brits.android.filer.model.file.FileItem;

/**
 * Asks whether the marked items are copied (mode 1) or moved (mode 2) into the current folder.
 */
public class CopyDialogFragment extends DialogFragment {
    public interface Listener {
        void onCopyAccepted();

        void onCopyCancelled();
    }

    public static CopyDialogFragment newInstance(int mode, List<FileItem> items) {
        // The names are later joined one per line as the dialog message, in the order of items.
        ArrayList<String> names = new ArrayList<>();
        for (FileItem item : items) {
            names.add(item.getDisplayName());
        }
        Bundle args = new Bundle();
        args.putInt("mode", mode);
        args.putStringArrayList("names", names);
        CopyDialogFragment dialog = new CopyDialogFragment();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        // Any mode other than 2 shows the copy title and the copy button.
        boolean move = args.getInt("mode") == 2;
        return new AlertDialog.Builder(getActivity())
                .setTitle(move ? R.string.move_here : R.string.copy_here)
                .setMessage(TextUtils.join("\n", args.getStringArrayList("names")))
                .setPositiveButton(move ? R.string.move : R.string.copy,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The listener is resolved on each click. With no listener, the
                                // press only closes the dialog.
                                Listener listener = Listeners.of(CopyDialogFragment.this, Listener.class);
                                if (listener != null) {
                                    listener.onCopyAccepted();
                                }
                            }
                        })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Routes the Cancel button through onCancel, which a button press would
                        // not otherwise call.
                        onCancel(dialog);
                    }
                })
                .create();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        Listener listener = Listeners.of(this, Listener.class);
        if (listener != null) {
            listener.onCopyCancelled();
        }
    }
}
