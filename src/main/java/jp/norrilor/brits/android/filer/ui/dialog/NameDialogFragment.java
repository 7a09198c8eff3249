/*
 * The arguments carry the title, the label, the button text, the starting value and a caller's
 * tag, and that tag is passed to onNameEntered in place of the fragment tag. The positive button
 * gets its real handler only in onStart, so the listener can reject a name, call setError and keep
 * the dialog open. The Cancel button and the back key both end in onCancel and onNameCancelled.
 */
package jp.norrilor.brits.android.filer.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import jp.norrilor.brits.android.filer.app.R;

/**
 * Asks for a name. The target fragment, else the activity, decides in onNameEntered whether the
 * dialog closes; a refused name keeps it open.
 */
public class NameDialogFragment extends DialogFragment {
    public interface Listener {
        boolean onNameEntered(NameDialogFragment dialog, String tag, String result);

        void onNameCancelled();
    }

    private EditText nameView;

    public static NameDialogFragment newInstance(String title, String label, String buttonText,
                                                 String value, String tag) {
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("label", label);
        args.putString("button", buttonText);
        args.putString("value", value);
        args.putString("tag", tag);
        NameDialogFragment dialog = new NameDialogFragment();
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * Shows error on the name field. It works only once onCreateDialog has made the field, as it
     * has by the time onNameEntered is called.
     */
    public void setError(CharSequence error) {
        nameView.setError(error);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_name, null);
        ((TextView) view.findViewById(R.id.label)).setText(args.getString("label"));
        nameView = view.findViewById(R.id.name);
        // The starting value is set only on first creation, so a recreated dialog does not
        // overwrite what the user had typed.
        if (savedInstanceState == null) {
            nameView.setText(args.getString("value"));
        }
        return new AlertDialog.Builder(getActivity())
                .setTitle(args.getString("title"))
                .setView(view)
                .setPositiveButton(args.getString("button"), null)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Sends the Cancel button through onCancel so it reports onNameCancelled
                        // as the back key does.
                        onCancel(dialog);
                    }
                })
                .create();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Set here, after show, so that a refused name does not close the dialog.
        ((AlertDialog) getDialog()).getButton(DialogInterface.BUTTON_POSITIVE)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Listener listener = Listeners.of(NameDialogFragment.this, Listener.class);
                        // With no listener the dialog simply closes. Otherwise it closes only when
                        // onNameEntered returns true.
                        if (listener == null || listener.onNameEntered(NameDialogFragment.this,
                                getArguments().getString("tag"), nameView.getText().toString())) {
                            dismiss();
                        }
                    }
                });
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        Listener listener = Listeners.of(this, Listener.class);
        if (listener != null) {
            listener.onNameCancelled();
        }
    }
}
