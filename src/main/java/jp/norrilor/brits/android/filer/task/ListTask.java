/*
 * Builds a list of FileItems for one LabeledItem in the background and delivers it to a weakly
 * held callback. doInBackground picks one source: the item's fixed items (keeping only those that
 * exist), a tag search under the item via FileSearcher, or a directory listing filtered for hidden
 * entries. Search matches arrive through onMatch, which caps results at 500 and cancels the search
 * beyond that. A positive delay pads the run up to that many milliseconds.
 */
package jp.norrilor.brits.android.filer.task;

import android.os.AsyncTask;
import android.os.SystemClock;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import jp.norrilor.brits.android.filer.model.Label;
import jp.norrilor.brits.android.filer.model.LabeledItem;
import jp.norrilor.brits.android.filer.model.file.FileItem;
import jp.norrilor.brits.android.filer.service.FileSearcher;
import jp.norrilor.brits.android.filer.util.FileChecker;

public class ListTask extends AsyncTask<LabeledItem, FileItem, List<FileItem>>
        implements FileSearcher.ResultCallback {

  public interface Callback {

    void onCount(int count, boolean fromItems, boolean reachedLimit);

    void onResult(ListTask task, List<FileItem> items);
  }

  private Object owner = null;

  private FileSearcher searcher = null;

  protected ArrayList<FileItem> results = new ArrayList<FileItem>();

  private boolean tagged = false;

  private boolean truncated = false;

  private boolean fromItems = false;

  private final WeakReference<Callback> callbackRef;

  private final boolean showHidden;

  private final int delay;

  public ListTask(Callback callback, boolean showHidden, int delay) {
    this.callbackRef = new WeakReference<Callback>(callback);
    this.showHidden = showHidden;
    this.delay = delay;
  }

  private boolean sleepQuietly(long millis) {
    try {
      Thread.sleep(millis);
    } catch (InterruptedException e) {
      return false;
    }
    return true;
  }

  private void collectItems(LabeledItem item) {
    for (FileItem fi : item.getItems()) {
      if (!fi.exists()) {
        continue;
      }

      results.add(fi);
    }
  }

  @Override
  protected List<FileItem> doInBackground(LabeledItem... items) {
    LabeledItem item = items[0];
    // An inaccessible item still waits the full delay and then yields null, which onResult
    // receives.
    if (!canList(item)) {
      if (delay > 0) {
        sleepQuietly(delay);
      }
      return null;
    }

    long start = SystemClock.elapsedRealtime();

    // Decides in onPostExecute whether onCount is also sent; it follows hasTag even when fixed
    // items take the branch below.
    tagged = item.hasTag();

    if (item.hasItems()) {
      fromItems = true;
      collectItems(item);
    } else if (item.hasTag()) {
      searchTag(item);
    } else {
      listDirectory(item);
    }

    long elapsed = SystemClock.elapsedRealtime() - start;
    // Example: with delay 300 and a 120 ms listing, the task sleeps 180 ms more; a listing longer
    // than the delay adds no sleep.
    if (delay > 0 && delay > elapsed) {
      sleepQuietly(delay - elapsed);
    }

    return results;
  }

  @Override
  protected void onPostExecute(List<FileItem> items) {
    if (isCancelled()) {
      return;
    }

    // Nothing is delivered after cancel, or once the callback has been collected.
    Callback callback = callbackRef.get();
    if (callback == null) {
      return;
    }

    callback.onResult(this, items);
    if (tagged && items != null) {
      callback.onCount(items.size(), fromItems, truncated);
    }
  }

  protected void listDirectory(LabeledItem item) {
    for (FileItem fi : item.getItem().listChildren()) {
      if (!showHidden && fi.isHidden()) {
        continue;
      }

      results.add(fi);
    }
  }

  @Override
  public void onMatch(FileItem item) {
    // After the cap is hit, later matches are dropped while the searcher stops.
    if (truncated) {
      return;
    }

    // stop searching once the result limit is reached.
    if (results.size() >= 500) {
      searcher.cancel();
      truncated = true;
      return;
    }

    results.add(item);
  }

  void search(final FileItem root, final Label tag) {
    searcher = new FileSearcher();
    searcher.search(root, tag, this, false);
  }

  public void cancelSearch() {
    // cancel(true) interrupts the worker thread, which cuts a delay sleep short, and any running
    // search is stopped too.
    cancel(true);
    if (searcher != null) {
      searcher.cancel();
    }
  }

  public Object getOwner() {
    return owner;
  }

  public void setOwner(Object owner) {
    this.owner = owner;
  }

  protected void searchTag(LabeledItem item) {
    search(item.getItem(), item.getTag());
  }


  protected boolean canList(LabeledItem item) {
    return FileChecker.isAccessible(item.getItem());
  }
}
