/*
 * Counts files, directories and total size of the given items on a background thread through
 * FileCounter, and reports running totals to a weakly held callback. onPreExecute starts a daemon
 * Timer that posts publishProgress through a Handler every 500 ms. onProgressUpdate then reads the
 * counter's current figures. onPostExecute stops the timer, sends one last update and drops the
 * counter, while cancellation stops both the timer and the counter.
 */
package jp.norrilor.brits.android.filer.task;

import android.os.AsyncTask;
import android.os.Handler;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

import jp.norrilor.brits.android.filer.model.file.FileItem;
import jp.norrilor.brits.android.filer.service.FileCounter;

public class FileCountTask extends AsyncTask<FileItem, Void, Void> {

  private FileCounter counter;

  /**
   * Weak, so the task does not keep the listener alive; once the listener is collected, updates
   * are skipped.
   */
  private WeakReference<ProgressCallback> callbackRef = null;

  private boolean recursive;

  public interface ProgressCallback {
    void onProgress(int fileCount, int dirCount, long totalSize);
  }

  public FileCountTask(boolean recursive) {
    this.counter = new FileCounter();
    this.recursive = recursive;
  }

  @Override
  protected Void doInBackground(FileItem... file) {
    counter.countAll(Arrays.asList(file), recursive);
    return null;
  }

  public void cancelCount() {
    if (counter != null) {
      counter.cancel();
    }
  }


  @Override
  protected void onPostExecute(Void unused) {
    timer.cancel();
    timer = null;
    // final update.
    onProgressUpdate();
    // Cleared after the final update, so any later tick or cancelCount call does nothing.
    counter = null;
  }

  public void setCallback(ProgressCallback callback) {
    if (callback == null) {
      callbackRef = null;
    } else {
      callbackRef = new WeakReference<ProgressCallback>(callback);
    }
  }

  @Override
  protected void onProgressUpdate(Void... value) {
    if (callbackRef != null && counter != null && !isCancelled()) {
      ProgressCallback callback = callbackRef.get();
      if (callback != null) {
        callback.onProgress(counter.getFileCount(), counter.getDirCount(), counter.getTotalSize());
      }
    }
  }

  @Override
  protected void onCancelled() {
    super.onCancelled();
    if (timer != null) {
      timer.cancel();
    }
    if (counter != null) {
      counter.cancel();
    }
  }

  private Timer timer;

  /**
   * Built with the default constructor, so it posts to the Looper of the thread that creates the
   * task, and publishProgress runs there.
   */
  final Handler handler = new Handler();
  private TimerTask tickTask = new TimerTask() {

    @Override
    public void run() {
      handler.post(new Runnable() {
        public void run() {
          publishProgress();
        }
      });
    }
  };

  @Override
  protected void onPreExecute() {
    timer = new Timer(true);
    // First tick after 500 ms, then one every 500 ms, until onPostExecute or onCancelled cancels
    // the timer.
    timer.schedule(tickTask, 500, 500);
  }

}
