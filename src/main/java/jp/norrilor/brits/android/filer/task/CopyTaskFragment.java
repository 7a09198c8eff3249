/*
 * Runs the confirmation flow for copying a prepared list of items into a destination. setItems
 * stores the sources and mode, and start records the destination and opens the copy dialog. When
 * that dialog is accepted, the sources are checked for name clashes in the destination. With no
 * clash, onCopy runs at once with overwrite true; with a clash, an overwrite/skip dialog decides
 * the flag. The mode is passed unchanged to both the dialog and the callback.
 */
package jp.norrilor.brits.android.filer.task;

import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import java.util.List;

import jp.norrilor.brits.android.filer.app.R;
import jp.norrilor.brits.android.filer.model.file.FileItem;
import jp.norrilor.brits.android.filer.ui.dialog.ConfirmDialogFragment;
import jp.norrilor.brits.android.filer.ui.dialog.CopyDialogFragment;

public class CopyTaskFragment extends TaskFragment
        implements CopyDialogFragment.Listener, ConfirmDialogFragment.Listener {

  public interface Callback {
    void onCopy(int mode, FileItem destination, List<FileItem> sources, boolean overwrite);
  }

  private Callback callback;

  private FileItem destination;

  private List<FileItem> items;

  /**
   * Used until setItems replaces it; its meaning is left to CopyDialogFragment and the callback.
   */
  private int mode = 1;

  /**
   * A conflict is a source whose display name already exists in dir, unless isSameFile says that
   * child is the source itself. An empty list has no conflict.
   */
  private boolean hasConflict(FileItem dir, List<FileItem> sources) {
    for (FileItem src : sources) {
      String name = src.getDisplayName();
      FileItem alreadyThere = dir.getChild(name);

      // Stops at the first clash, so later sources are not checked.
      if (alreadyThere != null && !src.isSameFile(alreadyThere)) {
        return true;
      }
    }

    return false;
  }

  private void showCopyDialog() {
    DialogFragment dialog = CopyDialogFragment.newInstance(mode, items);

    dialog.setTargetFragment(this, 0);
    dialog.show(getFragmentManager(), "CopyDialogFragment");
  }

  private void showOverwriteConfirm() {
    // confirm before copy.
    ConfirmDialogFragment.Builder builder = new ConfirmDialogFragment.Builder();
    builder.setPositiveText(getString(R.string.overwrite));
    builder.setNegativeText(getString(R.string.skip));
    builder.setMessage(getString(R.string.confirm_overwrite));
    builder.setCancelable(true);
    builder.setTarget(this, 0);

    builder.build().show(getFragmentManager(), "copy_confirm");
  }

  @Override
  public void onCopyAccepted() {
    // destination and items come from start and setItems, which run before the copy dialog can be
    // accepted.
    if (hasConflict(destination, items)) {
      showOverwriteConfirm();
    } else {
      // Without a clash there is nothing to overwrite, and true is passed as given.
      callback.onCopy(mode, destination, items, true);
      finish();
    }
  }

  @Override
  public void onCopyCancelled() {
    finish();
  }

  @Override
  public void onConfirmCancelled(String tag, Bundle bundle) {
    // don't dismiss.
  }

  @Override
  public void onConfirmClicked(String tag, Bundle bundle, int which, boolean checked) {
    boolean overwrite;
    // Positive means overwrite and negative means skip clashes; any other button value returns
    // without copying or finishing.
    if (which == DialogInterface.BUTTON_POSITIVE) {
      overwrite = true;
    } else if (which == DialogInterface.BUTTON_NEGATIVE) {
      overwrite = false;
    } else {
      return;
    }

    callback.onCopy(mode, destination, items, overwrite);
    finish();
  }

  /**
   * False for null or empty, and in that case start returns silently without showing a dialog or
   * finishing.
   */
  public boolean hasItems() {
    return items != null && items.size() > 0;
  }

  public void setItems(List<FileItem> items, int mode) {
    this.items = items;
    this.mode = mode;
  }

  public void start(FileItem destination) {
    if (!hasItems()) {
      return;
    }

    this.destination = destination;
    showCopyDialog();
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);

    // Target fragment wins over the context; if neither implements Callback an empty one is used,
    // so onCopy can always be called.
    if (getTargetFragment() != null && getTargetFragment() instanceof Callback) {
      callback = (Callback) getTargetFragment();
    } else if (context != null && context instanceof Callback) {
      callback = (Callback) context;
    } else {
      this.callback = new Callback() {
        public void onCopy(int mode, FileItem dest, List<FileItem> items, boolean overwrite) {
        }
      };
    }
  }


}
