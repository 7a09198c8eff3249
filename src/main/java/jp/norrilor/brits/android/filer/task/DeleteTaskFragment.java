/*
 * Asks for confirmation before deleting and then hands the items to a DeleteCallback. confirm
 * stores the list and shows a dialog with the caller's message. A positive click passes that list
 * to onDelete; any other button or a cancel finishes without deleting. The callback is resolved at
 * attach time from the target fragment, then the context, else a no-op.
 */
package jp.norrilor.brits.android.filer.task;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import java.util.List;

import jp.norrilor.brits.android.filer.app.R;
import jp.norrilor.brits.android.filer.model.file.FileItem;
import jp.norrilor.brits.android.filer.ui.dialog.ConfirmDialogFragment;

public class DeleteTaskFragment extends TaskFragment implements ConfirmDialogFragment.Listener {

  public interface DeleteCallback {
    void onDelete(List<FileItem> items);
  }

  private DeleteCallback callback;

  private List<FileItem> items;

  @Override
  public void onConfirmCancelled(String tag, Bundle bundle) {
    finish();
  }

  @Override
  public void onConfirmClicked(String tag, Bundle bundle, int which, boolean checked) {
    if (which == DialogInterface.BUTTON_POSITIVE) {
      callback.onDelete(items);
      finish();
    } else {
      // Non-positive buttons reuse the cancel path, so both end in finish without deleting.
      onConfirmCancelled(tag, bundle);
    }
  }

  public void confirm(List<FileItem> list, String message) {
    // Stored before the dialog shows, so the click handler sends exactly this list.
    items = list;

    ConfirmDialogFragment.Builder builder = new ConfirmDialogFragment.Builder();
    builder.setPositiveText(getString(R.string.delete));
    builder.setNegativeText(getString(R.string.cancel));
    builder.setMessage(message);
    builder.setCancelable(true);
    builder.setTarget(this, 0);

    builder.build().show(getFragmentManager(), "delete_confirm");
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);

    if (getTargetFragment() != null && getTargetFragment() instanceof DeleteCallback) {
      callback = (DeleteCallback) getTargetFragment();
    } else if (context != null && context instanceof DeleteCallback) {
      callback = (DeleteCallback) context;
    } else {
      this.callback = new DeleteCallback() {
        public void onDelete(List<FileItem> items) {
        }
      };
    }
  }


}
