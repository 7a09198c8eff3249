/*
 * Base for background file jobs: run reports onStart, pauses 400 ms, calls the subclass's execute,
 * pauses 200 ms and passes the result to onFinish. cancel sets a volatile flag that subclasses
 * poll in their copy loops, so it can be called from another thread.
 */
package jp.norrilor.brits.android.filer.service.task;

import android.content.Context;

public abstract class FileTask {

    public interface TaskListener {
        void onStart(TransferJob job);

        void onProgress(TransferJob job, int progress);

        void onFinish(TransferJob job, TaskError result);
    }

    protected final Context appContext;
    protected final TransferJob job;
    protected TaskListener listener;
    protected volatile boolean cancelled = false;

    public FileTask(Context context, TransferJob job) {
        this.appContext = context.getApplicationContext();
        this.job = job;
    }

    /**
     * An interrupt is printed and swallowed, so run continues.
     */
    private void pause(long milliseconds) {
        try {
            Thread.sleep(milliseconds);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public abstract TaskError execute();

    public void cancel() {
        this.cancelled = true;
    }

    public void setListener(TaskListener listener) {
        this.listener = listener;
    }

    public void run() {
        if (listener != null) {
            listener.onStart(job);
        }
        pause(400);
        TaskError result = execute();
        pause(200);
        if (listener != null) {
            listener.onFinish(job, result);
        }
    }
}
