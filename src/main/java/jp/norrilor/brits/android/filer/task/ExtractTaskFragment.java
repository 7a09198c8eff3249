/*
 * Asks where to extract an archive file and passes the archive, a destination and an overwrite
 * flag to a callback that does the extraction. start finishes at once for a null, missing or
 * directory target; otherwise it opens a name dialog pre-filled with the archive's name minus
 * extension. The entered name is looked up beside the archive. An existing entry triggers an
 * overwrite/skip prompt, and a missing one is created as a directory and extracted to with
 * overwrite true.
 */
package jp.norrilor.brits.android.filer.task;

import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;

import jp.norrilor.brits.android.filer.app.R;
import jp.norrilor.brits.android.filer.model.file.FileItem;
import jp.norrilor.brits.android.filer.ui.dialog.ConfirmDialogFragment;
import jp.norrilor.brits.android.filer.ui.dialog.NameDialogFragment;
import jp.norrilor.brits.android.filer.util.FileChecker;

public class ExtractTaskFragment extends TaskFragment
        implements NameDialogFragment.Listener, ConfirmDialogFragment.Listener {

  public interface Callback {
    void onExtract(FileItem archive, FileItem destination, boolean overwrite);
  }

  private Callback callback;

  private FileItem archive;

  private FileItem destination;

  private void extract(boolean overwrite) {
    callback.onExtract(archive, destination, overwrite);
  }

  private void showNameDialog() {
    // Example: backup.zip suggests backup. The archive id goes in as the dialog's last argument.
    String name = FileChecker.removeExtension(archive.getDisplayName());
    DialogFragment dlg = NameDialogFragment.newInstance(getString(R.string.extract),
            getString(R.string.extract_to), getString(R.string.ok), name, archive.getId());
    dlg.setTargetFragment(this, 0);
    dlg.show(getFragmentManager(), "ExtractFragmentNameDialogFragment");
  }

  private void showOverwriteConfirm() {
    ConfirmDialogFragment.Builder builder = new ConfirmDialogFragment.Builder();
    builder.setPositiveText(getString(R.string.overwrite));
    builder.setNegativeText(getString(R.string.skip));
    builder.setMessage(getString(R.string.confirm_overwrite));
    builder.setCancelable(true);
    builder.setTarget(this, 0);

    builder.build().show(getFragmentManager(), "CONFIRM_DIALOG");
  }

  @Override
  public void onNameCancelled() {
    finish();
  }

  @Override
  public void onConfirmCancelled(String tag, Bundle bundle) {
    finish();
  }

  @Override
  public void onConfirmClicked(String tag, Bundle bundle, int which, boolean checked) {
    // Positive extracts with overwrite and negative extracts while skipping clashes; any other
    // value extracts nothing, and every case then finishes.
    if (which == DialogInterface.BUTTON_POSITIVE) {
      extract(true);
    } else if (which == DialogInterface.BUTTON_NEGATIVE) {
      extract(false);
    }
    finish();
  }

  public void start(FileItem target) {
    if (target == null || !target.exists() || target.isDirectory()) {
      finish();
      return;
    }

    archive = target;
    showNameDialog();
  }

  @Override
  public boolean onNameEntered(NameDialogFragment dialog, String tag, String name) {
    if (TextUtils.isEmpty(name)) {
      return false;
    }

    // check for existing file/folder.
    destination = archive.getParent().getChild(name);

    if (destination != null) {
      showOverwriteConfirm();
    } else {
      // A freshly created directory is passed with overwrite true and no prompt.
      destination = archive.getParent().createDirectory(name);
      extract(true);

      finish();
    }

    return true;
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);

    // Target fragment is tried before the context, and an empty callback covers the rest so
    // extract never has a null callback.
    if (getTargetFragment() != null && getTargetFragment() instanceof Callback) {
      callback = (Callback) getTargetFragment();
    } else if (context != null && context instanceof Callback) {
      callback = (Callback) context;
    } else {
      this.callback = new Callback() {
        public void onExtract(FileItem archive, FileItem destination, boolean overwrite) {
        }
      };
    }
  }


}
