package jp.norrilor.brits.android.filer.task;

import android.app.Fragment;

/**
 * A fragment with no view that carries one task through its dialogs. finish() ends the task by
 * removing the fragment.
 */
public abstract class TaskFragment extends Fragment {
    protected void finish() {
        if (isAdded() && !getFragmentManager().isDestroyed()) {
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
