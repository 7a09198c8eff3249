package jp.norrilor.brits.android.filer.service.task;

import android.content.Context;

/**
 * run() calls onStart, execute and onFinish on the calling thread. All listener callbacks happen
 * there.
 */
public abstract class FileTask {

    public interface TaskListener {
        void onStart(TransferJob option);

        void onProgress(TransferJob option, int progress);

        void onFinish(TransferJob option, TaskError result);
    }

    protected final Context appContext;
    protected final TransferJob option;
    protected TaskListener listener;
    /**
     * Subclasses poll this between entries and buffer blocks. execute() itself is never
     * interrupted.
     */
    protected volatile boolean cancelled = false;

    public FileTask(Context context, TransferJob option) {
        this.appContext = context.getApplicationContext();
        this.option = option;
    }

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
            listener.onStart(option);
        }
        pause(400);
        TaskError result = execute();
        pause(200);
        if (listener != null) {
            listener.onFinish(option, result);
        }
    }
}
