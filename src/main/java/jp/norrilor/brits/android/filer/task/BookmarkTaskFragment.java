/*
 * Drives the naming step for a bookmark. edit keeps a clone of the given bookmark and opens a name
 * dialog that targets this fragment. onNameEntered stores the entered name, saves through the
 * shared BookmarkStore, notifies the callback and finishes, while cancelling the dialog only
 * finishes. onAttach resolves the callback from the target fragment, then the host context,
 * otherwise a no-op, so it is not null once attached.
 */
package jp.norrilor.brits.android.filer.task;

import android.app.DialogFragment;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import jp.norrilor.brits.android.filer.app.R;
import jp.norrilor.brits.android.filer.model.Bookmark;
import jp.norrilor.brits.android.filer.service.BookmarkStore;
import jp.norrilor.brits.android.filer.ui.dialog.NameDialogFragment;

public class BookmarkTaskFragment extends TaskFragment implements NameDialogFragment.Listener {

  private Bookmark bookmark;

  private Callback callback;

  public interface Callback {
    void onFinished();
  }

  /**
   * A null bookmark or an id of 0 counts as new; this picks add versus update in save and the Add
   * versus OK button label.
   */
  private boolean isNew() {
    return bookmark == null || bookmark.getId() == 0;
  }

  private void save() {
    if (isNew()) {
      BookmarkStore.getInstance().addItem(bookmark);
      Toast.makeText(getActivity(), getString(R.string.bookmark_added), Toast.LENGTH_SHORT).show();
    } else {
      BookmarkStore.getInstance().updateItem(bookmark);
    }
  }

  private void showNameDialog() {
    DialogFragment dialog =
            NameDialogFragment.newInstance(getString(R.string.bookmark), getString(R.string.name),
                    getString(isNew() ? R.string.add : R.string.ok), bookmark.getName(), bookmark.getPath());
    dialog.setTargetFragment(this, 0);
    dialog.show(getFragmentManager(), "BookmarkTaskFragmentNameDialogFragment");
  }

  @Override
  public void onNameCancelled() {
    finish();
  }

  /**
   * Stores bookmark.clone() rather than the caller's object, so the argument must not be null.
   */
  public void edit(Bookmark bookmark) {
    this.bookmark = bookmark.clone();
    showNameDialog();
  }

  @Override
  public boolean onNameEntered(NameDialogFragment dialog, String tag, String result) {
    // An empty or null name returns false and nothing is saved or notified.
    if (!TextUtils.isEmpty(result)) {
      bookmark.setName(result);
      save();
      callback.onFinished();
      finish();
      return true;
    } else {
      return false;
    }
  }

  @Override
  public void onAttach(Context activity) {
    super.onAttach(activity);

    // Resolution order is target fragment first, then the hosting context, then a do-nothing
    // callback, so onNameEntered can call it without a null check.
    if (getTargetFragment() != null && getTargetFragment() instanceof Callback) {
      callback = (Callback) getTargetFragment();
    } else if (activity instanceof Callback) {
      callback = (Callback) activity;
    } else {
      this.callback = new Callback() {
        public void onFinished() {}
      };
    }
  }


}
