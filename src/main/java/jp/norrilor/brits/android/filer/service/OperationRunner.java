/*
 * Runs queued TransferJobs one at a time on a single background thread, which is created on demand
 * and ends once the queue is empty. A job's index picks its FileTask: 0 delete, 1 and 2 copy or
 * move, 3 compress, 4 extract. Any other index is dropped. Task events arrive on the worker thread
 * and are posted through a Handler to the thread that built the runner, where the Callback
 * receives them. onQueueFinished follows when the worker exits. One lock guards the queue, the
 * thread field and the current task.
 */
package jp.norrilor.brits.android.filer.service;

import android.content.Context;
import android.os.Handler;

import java.util.ArrayList;

import jp.norrilor.brits.android.filer.service.task.CompressTask;
import jp.norrilor.brits.android.filer.service.task.CopyMoveTask;
import jp.norrilor.brits.android.filer.service.task.DeleteTask;
import jp.norrilor.brits.android.filer.service.task.ExtractTask;
import jp.norrilor.brits.android.filer.service.task.FileTask;
import jp.norrilor.brits.android.filer.service.task.TaskError;
import jp.norrilor.brits.android.filer.service.task.TransferJob;

public class OperationRunner implements FileTask.TaskListener {
    public interface Callback {
        void onQueueFinished();
        void onOperationUpdated(TransferJob job);
        void onOperationResult(TransferJob job, TaskError error);
        void onProgress(TransferJob job, int progress);
    }
    private Context context;
    private Thread thread = null;
    private final Object lock = new Object();
    private ArrayList<TransferJob> queue = new ArrayList<>();
    private FileTask current = null;
    /**
     * Handler() binds to the looper of the thread that builds the runner, so that thread needs a
     * looper; callbacks then run on it.
     */
    private final Handler handler = new Handler();
    private int lastProgress;
    private Callback callback;
    private FileTask createOperation(TransferJob job) {
        switch (job.index) {
            case 0:
                return new DeleteTask(context, job);
            case 1:
            case 2:
                return new CopyMoveTask(context, job);
            case 3:
                return new CompressTask(context, job);
            case 4:
                return new ExtractTask(context, job);
        }
        return null;
    }
    /**
     * A job is taken under the lock but run outside it, so enqueue and cancelAll are not blocked
     * while a task runs.
     */
    private final Runnable worker = new Runnable() {
        @Override
        public void run() {
            while (true) {
                synchronized (lock) {
                    if (queue.size() <= 0) {
                        // The thread field is cleared in the same locked step that finds the queue
                        // empty. A job enqueued after this point therefore starts a new thread
                        // instead of being left in the queue.
                        thread = null;
                        break;
                    } else {
                        TransferJob job = queue.get(0);
                        queue.remove(0);
                        current = createOperation(job);
                    }
                }
                if (current != null) {
                    current.setListener(OperationRunner.this);
                    current.run();
                }
            }
            synchronized (lock) {
                current = null;
            }
            notifyQueueFinished();
        }
    };
    private void notifyQueueFinished() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null)
                    callback.onQueueFinished();
            }
        });
    }
    /**
     * Cancels only the running task and drops the pending ones. The worker then finds the queue
     * empty, ends, and reports onQueueFinished.
     */
    public void cancelAll() {
        synchronized (lock) {
            if (current != null)
                current.cancel();
            queue.clear();
        }
    }
    public void setContext(Context context) {
        this.context = context.getApplicationContext();
    }
    public void setCallback(Callback callback) {
        this.callback = callback;
    }
    @Override
    public void onStart(final TransferJob job) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null)
                    callback.onOperationUpdated(job);
            }
        });
        // Resetting lastProgress means the first progress report of a new job is always passed on,
        // even when it equals the previous job's last value.
        lastProgress = -1;
    }
    @Override
    public void onProgress(final TransferJob job, final int progress) {
        // Repeated values are dropped before posting. For example, reports of 40, 40 and 41 post
        // only 40 and 41.
        if (progress == lastProgress)
            return;
        lastProgress = progress;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null)
                    callback.onProgress(job, progress);
            }
        });
    }
    @Override
    public void onFinish(final TransferJob job, final TaskError error) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null)
                    callback.onOperationResult(job, error);
            }
        });
    }
    public void enqueue(TransferJob task) {
        synchronized (lock) {
            queue.add(task);
            if (thread == null) {
                thread = new Thread(worker);
                thread.start();
            }
        }
    }
    /**
     * True from the first enqueue until the worker clears the thread field; it is read without the
     * lock.
     */
    public boolean isBusy() {
        return thread != null;
    }
}
