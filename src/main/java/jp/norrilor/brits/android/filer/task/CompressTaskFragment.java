/*
 * Collects a name for a zip archive and hands the archive plus the source items to a callback that
 * does the compressing. start records the parent directory and items and opens a name dialog
 * pre-filled by defaultName. onNameEntered appends .zip to the entered name. If that child already
 * exists it asks for overwrite confirmation; otherwise it creates the file and calls the callback
 * at once. Every dialog outcome ends with finish.
 */
package jp.norrilor.brits.android.filer.task;

import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.List;

import jp.norrilor.brits.android.filer.app.R;
import jp.norrilor.brits.android.filer.model.file.FileItem;
import jp.norrilor.brits.android.filer.ui.dialog.ConfirmDialogFragment;
import jp.norrilor.brits.android.filer.ui.dialog.NameDialogFragment;
import jp.norrilor.brits.android.filer.util.FileChecker;

public class CompressTaskFragment extends TaskFragment
        implements NameDialogFragment.Listener, ConfirmDialogFragment.Listener {

  public interface Callback {
    void onCompress(FileItem destination, List<FileItem> items);
  }

  private FileItem parent;

  private List<FileItem> items;

  private FileItem archive;

  private Callback callback;

  /**
   * Only a single item gets a suggested name; several items yield an empty string. Example: a file
   * report.txt gives report.zip. uniqueName(parent, ...) adjusts that if it is taken, and the
   * extension is stripped again so the dialog shows the bare name, because onNameEntered re-adds
   * .zip.
   */
  private String defaultName() {
    String name = "";

    if (items.size() == 1) {
      FileItem f = items.get(0);
      boolean isDir = f.isDirectory();

      name = f.getDisplayName();
      // Directories keep their full name, so a folder a.b becomes a.b.zip rather than a.zip.
      if (!isDir) {
        name = FileChecker.removeExtension(name);
      }
      name += ".zip";

      name = FileChecker.removeExtension(FileChecker.uniqueName(parent, name));
    }

    return name;
  }

  private void showNameDialog() {
    String name = defaultName();

    DialogFragment dlg = NameDialogFragment.newInstance(getString(R.string.compress),
            getString(R.string.file_name), getString(R.string.ok), name, "");

    dlg.setTargetFragment(this, 0);
    dlg.show(getFragmentManager(), "CompressTaskFragmentNameDialogFragment");
  }

  private void showOverwriteConfirm() {
    ConfirmDialogFragment.Builder builder = new ConfirmDialogFragment.Builder();
    builder.setPositiveText(getString(R.string.yes));
    builder.setNegativeText(getString(R.string.no));
    builder.setMessage(getString(R.string.confirm_overwrite));
    builder.setCancelable(true);
    builder.setTarget(this, 0);

    builder.build().show(getFragmentManager(), "CONFIRM_DIALOG");
  }

  private void compress() {
    callback.onCompress(archive, items);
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
    // Only the positive button compresses; the negative button still finishes without compressing.
    if (which == DialogInterface.BUTTON_POSITIVE) {
      compress();
    }
    finish();
  }

  public void start(FileItem parent, List<FileItem> items) {
    this.parent = parent;
    this.items = items;
    showNameDialog();
  }

  @Override
  public boolean onNameEntered(NameDialogFragment dialog, String tag, String name) {
    if (TextUtils.isEmpty(name)) {
      return false;
    }

    // When the child exists, archive holds that existing item, so confirming overwrite passes this
    // same item to onCompress.
    archive = parent.getChild(name + ".zip");

    if (archive != null) {
      showOverwriteConfirm();
    } else {
      // With no existing child the archive file is created first, and the fragment compresses and
      // finishes without any confirm dialog.
      archive = parent.createFile(name + ".zip");
      compress();

      finish();
    }

    return true;
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);

    // Looks first at the target fragment, then the context, and falls back to an empty callback so
    // compress can always call it.
    if (getTargetFragment() != null && getTargetFragment() instanceof Callback) {
      callback = (Callback) getTargetFragment();
    } else if (context != null && context instanceof Callback) {
      callback = (Callback) context;
    } else {
      this.callback = new Callback() {
        public void onCompress(FileItem destination, List<FileItem> items) {
        }
      };
    }
  }

}
