/*
 * Builder stores the message, both button texts and the cancel flag in the arguments bundle, and
 * sets the optional target fragment, so the dialog can be rebuilt from its arguments alone.
 * onCreateDialog reads that bundle back. One click listener serves both buttons, so the pressed
 * button is told apart only by which. The back key or a touch outside calls onCancel instead.
 */
package jp.norrilor.brits.android.filer.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * A yes or no question. The target fragment, else the activity, hears which button was pressed or
 * that the dialog was cancelled.
 */
public class ConfirmDialogFragment extends DialogFragment {
    /**
     * which is the AlertDialog constant of the pressed button. checked is always false from this
     * class, and bundle is the dialog's own arguments.
     */
    public interface Listener {
        void onConfirmClicked(String tag, Bundle bundle, int which, boolean checked);

        void onConfirmCancelled(String tag, Bundle bundle);
    }

    public static class Builder {
        private final Bundle args = new Bundle();
        private Fragment target;
        private int requestCode;

        public Builder setMessage(String message) {
            args.putString("message", message);
            return this;
        }

        public Builder setPositiveText(String text) {
            args.putString("positive", text);
            return this;
        }

        public Builder setNegativeText(String text) {
            args.putString("negative", text);
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            args.putBoolean("cancelable", cancelable);
            return this;
        }

        public Builder setTarget(Fragment target, int requestCode) {
            this.target = target;
            this.requestCode = requestCode;
            return this;
        }

        public ConfirmDialogFragment build() {
            ConfirmDialogFragment dialog = new ConfirmDialogFragment();
            dialog.setArguments(args);
            // Without a call to setCancelable on the builder, the dialog stays cancelable. Passing
            // false leaves the buttons as the only way out.
            dialog.setCancelable(args.getBoolean("cancelable", true));
            if (target != null) {
                dialog.setTargetFragment(target, requestCode);
            }
            return dialog;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        DialogInterface.OnClickListener onClick = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The listener is looked up at click time, so a target or activity recreated since
                // the dialog was built is still reached. When there is none, the click is dropped.
                Listener listener = Listeners.of(ConfirmDialogFragment.this, Listener.class);
                if (listener != null) {
                    listener.onConfirmClicked(getTag(), getArguments(), which, false);
                }
            }
        };
        return new AlertDialog.Builder(getActivity())
                .setMessage(args.getString("message"))
                .setPositiveButton(args.getString("positive"), onClick)
                .setNegativeButton(args.getString("negative"), onClick)
                .create();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        Listener listener = Listeners.of(this, Listener.class);
        if (listener != null) {
            listener.onConfirmCancelled(getTag(), getArguments());
        }
    }
}
