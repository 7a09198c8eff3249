package jp.norrilor.brits.android.filer.ui.dialog;

import android.app.DialogFragment;

final class Listeners {
    private Listeners() {
    }

    /**
     * The dialog's target fragment when it listens, else its activity when that does, else null.
     */
    static <T> T of(DialogFragment dialog, Class<T> type) {
        if (type.isInstance(dialog.getTargetFragment())) {
            return type.cast(dialog.getTargetFragment());
        }
        return type.isInstance(dialog.getActivity()) ? type.cast(dialog.getActivity()) : null;
    }
}
