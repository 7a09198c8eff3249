/*
 * Prompts for a folder name and creates that folder inside the LabeledItem's directory. start
 * stores the parent and opens a name dialog. onNameEntered calls createFolder and, when that
 * returns true, notifies the callback and finishes. An empty name or an existing child returns
 * false, and for a clash an error is also set on the dialog.
 */
package jp.norrilor.brits.android.filer.task;

import android.app.DialogFragment;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import jp.norrilor.brits.android.filer.app.R;
import jp.norrilor.brits.android.filer.model.LabeledItem;
import jp.norrilor.brits.android.filer.model.file.FileItem;
import jp.norrilor.brits.android.filer.ui.dialog.NameDialogFragment;

public class NewFolderTaskFragment extends TaskFragment implements NameDialogFragment.Listener {

  private LabeledItem parent;

  private Callback callback;

  public interface Callback {
    void onCreated();
  }

  /**
   * Returns false only when the name already exists, after setting the error on the dialog. A
   * failed create is logged, shown as a toast and still returns true, so the task ends either way.
   */
  private boolean createFolder(NameDialogFragment dialog, String name, LabeledItem dir) {
    if (dir.getItem().getChild(name) != null) {
      dialog.setError(getText(R.string.file_already_exists));
      return false;
    } else {
      try {
        FileItem newFolder = dir.getItem().createDirectory(name);
        // A null result or a folder that does not exist afterwards falls through to the failure
        // toast.
        if (newFolder != null && newFolder.exists()) {
          return true;
        }
      } catch (Exception ex) {
        Log.e("tetra", "createFolder", ex);
      }

      Toast.makeText(getActivity(), R.string.fail_create, Toast.LENGTH_SHORT).show();
      return true;
    }
  }

  @Override
  public void onNameCancelled() {
    finish();
  }

  private void showNameDialog() {
    DialogFragment dlg = NameDialogFragment.newInstance(getString(R.string.new_folder),
            getString(R.string.folder_name), getString(R.string.create), "", "");
    dlg.setTargetFragment(this, 0);
    dlg.show(getFragmentManager(), "NewFolderTaskFragmentNameDialogFragment");
  }

  public void start(LabeledItem file) {
    parent = file;
    showNameDialog();
  }

  @Override
  public boolean onNameEntered(NameDialogFragment dialog, String tag, String name) {
    // An empty name returns false without touching the file system.
    if (!TextUtils.isEmpty(name)) {
      if (createFolder(dialog, name, parent)) {
        callback.onCreated();
        finish();
        return true;
      }
    }
    return false;
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);

    // Target fragment first, then the context, else an empty callback, so onCreated can be called
    // without a null check.
    if (getTargetFragment() != null && getTargetFragment() instanceof Callback) {
      callback = (Callback) getTargetFragment();
    } else if (context instanceof Callback) {
      callback = (Callback) context;
    } else {
      callback = new Callback() {
        public void onCreated() { }
      };
    }
  }

}
