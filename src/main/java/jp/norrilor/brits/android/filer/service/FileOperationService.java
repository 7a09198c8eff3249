/*
 * Bound Android service that runs file jobs through an OperationRunner and passes each of its
 * callbacks on to every registered listener. Clients bind through LocalBinder, add listeners and
 * enqueue TransferJobs. Each job start rebuilds the status notification. While the service is in
 * the foreground, that notification shows under id 1 and a failed result raises a separate
 * notification under id 2. The Cancel action in the status notification comes back through
 * onStartCommand and stops all work. When the queue drains, listeners get onCancelled and the
 * service leaves the foreground.
 */
package jp.norrilor.brits.android.filer.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import java.util.WeakHashMap;

import jp.norrilor.brits.android.filer.FileListActivity;
import jp.norrilor.brits.android.filer.app.R;
import jp.norrilor.brits.android.filer.service.task.TaskError;
import jp.norrilor.brits.android.filer.service.task.TaskMessages;
import jp.norrilor.brits.android.filer.service.task.TransferJob;

public class FileOperationService extends Service implements OperationRunner.Callback {
    public interface OperationListener {
        void onCancelled();
        void onOperationUpdated(TransferJob job);
        void onOperationResult(TransferJob job, TaskError error);
        void onProgress(TransferJob job, int progress);
    }
    public class LocalBinder extends Binder {
        public FileOperationService getService() {
            return FileOperationService.this;
        }
    }
    /**
     * Dummy value for the map, which serves as a weak set: a listener that is never removed can
     * still be garbage collected.
     */
    private static final Object PRESENT = new Object();

    private Notification notification;
    private OperationRunner operationRunner = new OperationRunner();
    private boolean foreground = false;
    private IBinder binder = new LocalBinder();
    /**
     * Every read and write of this map happens inside synchronized on the map itself.
     */
    private final WeakHashMap<OperationListener, Object> listeners =
            new WeakHashMap<>();
    /**
     * The title is always the generic failure string. The message is added as body text only when
     * it is non-empty and differs from that title, so the same text is not shown twice. Tapping
     * the notification reopens the existing FileListActivity through a one-shot PendingIntent, and
     * the notification dismisses itself.
     */
    private Notification buildResultNotification(String message) {
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(
                getApplicationContext(), "operation.result");
        Intent show = new Intent(this, FileListActivity.class);
        show.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent showAction = PendingIntent.getActivity(this, 0, show,
                PendingIntent.FLAG_ONE_SHOT);
        String defaultMessage = getString(R.string.fail);
        notificationBuilder.setOngoing(false);
        notificationBuilder.setOnlyAlertOnce(true);
        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setSmallIcon(R.drawable.ic_error);
        notificationBuilder.setContentIntent(showAction);
        notificationBuilder.setWhen(System.currentTimeMillis());
        notificationBuilder.setContentTitle(defaultMessage);
        if (!TextUtils.isEmpty(message) && !message.equals(defaultMessage))
            notificationBuilder.setContentText(message);
        return notificationBuilder.build();
    }
    /**
     * Builds the ongoing notification, titled with the message for the job's type. Request codes 0
     * and 1 keep the activity and service PendingIntents apart, and FLAG_UPDATE_CURRENT refreshes
     * them on each rebuild.
     */
    private Notification buildStatusNotification(TransferJob job) {
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(
                getApplicationContext(), "operation.status");
        Intent show = new Intent(this, FileListActivity.class);
        show.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent showAction = PendingIntent.getActivity(this, 0, show,
                PendingIntent.FLAG_UPDATE_CURRENT);
        Intent stop = new Intent(this, FileOperationService.class);
        // The same action string is checked in onStartCommand to stop the operations.
        stop.setAction("jp.norrilor.brits.android.filer.ACTION_STOP");
        PendingIntent stopAction = PendingIntent.getService(this, 1, stop,
                PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Action stopActionCompat = new NotificationCompat.Action.Builder(R.drawable.ic_action_cancel,
                    getText(R.string.cancel), stopAction).build();
        notificationBuilder.setOngoing(true);
        notificationBuilder.setOnlyAlertOnce(true);
        notificationBuilder.setSmallIcon(R.drawable.ic_logo);
        notificationBuilder.setContentTitle(getText(TaskMessages.getMessageId(job.index)));
        notificationBuilder.setContentIntent(showAction);
        notificationBuilder.addAction(stopActionCompat);
        return notificationBuilder.build();
    }
    /**
     * The channel id must match the one given to buildResultNotification. A channel is created
     * only if none exists yet, and high importance lets failure alerts interrupt the user.
     */
    private void createResultChannel() {
        String name = getString(R.string.channel_result);
        int importance = NotificationManager.IMPORTANCE_HIGH;
        NotificationChannel channel = new NotificationChannel(
                "operation.result", name, importance);
        NotificationManager manager = getSystemService(NotificationManager.class);
        if (manager != null && manager.getNotificationChannel("operation.result") == null)
            manager.createNotificationChannel(channel);
    }
    /**
     * Low importance keeps the ongoing progress notification quiet. The id must match the one used
     * in buildStatusNotification.
     */
    private void createStatusChannel() {
        String name = getString(R.string.channel_status);
        int importance = NotificationManager.IMPORTANCE_LOW;
        NotificationChannel channel = new NotificationChannel(
                "operation.status", name, importance);
        NotificationManager manager = getSystemService(NotificationManager.class);
        if (manager != null && manager.getNotificationChannel("operation.status") == null)
            manager.createNotificationChannel(channel);
    }
    /**
     * A drained queue reaches listeners as onCancelled, so through this call they cannot tell a
     * normal finish from a cancel. Leaving the foreground then also removes the status
     * notification.
     */
    @Override
    public void onQueueFinished() {
        synchronized (listeners) {
            for (OperationListener listener : listeners.keySet()) {
                if (listener == null)
                    continue;
                listener.onCancelled();
            }
        }
        demoteFromForeground();
    }
    public void addListener(OperationListener listener) {
        synchronized (listeners) {
            listeners.put(listener, PRESENT);
        }
    }
    @Override
    public void onOperationUpdated(TransferJob job) {
        synchronized (listeners) {
            for (OperationListener listener : listeners.keySet()) {
                if (listener == null)
                    continue;
                listener.onOperationUpdated(job);
            }
        }
        // The notification is kept even when the service is not in the foreground, so a later
        // promoteToForeground has one to show.
        notification = buildStatusNotification(job);
        if (foreground) {
            NotificationManager nm = (NotificationManager)
                    getSystemService(Context.NOTIFICATION_SERVICE);
            nm.notify(1, notification);
        }
    }
    @Override
    public void onProgress(TransferJob job, int progress) {
        synchronized (listeners) {
            for (OperationListener listener : listeners.keySet()) {
                if (listener == null)
                    continue;
                listener.onProgress(job, progress);
            }
        }
    }
    @Override
    public void onOperationResult(TransferJob job, TaskError error) {
        synchronized (listeners) {
            for (OperationListener listener : listeners.keySet()) {
                if (listener == null)
                    continue;
                listener.onOperationResult(job, error);
            }
        }
        // Only a non-zero error code raises a notification, and only while in the foreground.
        // error is dereferenced, so the runner must never report null here.
        if (foreground && error.getCode() != 0) {
            NotificationManager nm = (NotificationManager)
                    getSystemService(Context.NOTIFICATION_SERVICE);
            Notification result = buildResultNotification(
                    error.getMessage(this));
            nm.notify(2, result);
        }
    }
    public void stopOperations() {
        operationRunner.cancelAll();
    }
    public void removeListener(OperationListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }
    public void enqueueOperation(TransferJob job) {
        operationRunner.enqueue(job);
    }
    public boolean isRunning() {
        return operationRunner.isBusy();
    }
    /**
     * Does nothing until at least one job has started and built a notification. It uses id 1, so
     * later notify calls in onOperationUpdated replace the same notification.
     */
    public void promoteToForeground() {
        if (notification == null)
            return;
        startForeground(1, notification);
        foreground = true;
    }
    /**
     * Cancels only id 1, so a result notification under id 2 stays visible.
     */
    public void demoteFromForeground() {
        NotificationManager nm = (NotificationManager)
                getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(1);
        stopForeground(true);
        foreground = false;
    }
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
    @Override
    public void onCreate() {
        super.onCreate();
        // The runner needs its context and callback before any enqueue, which onCreate guarantees
        // because it runs before a client can bind.
        operationRunner.setContext(this);
        operationRunner.setCallback(this);
        createStatusChannel();
        createResultChannel();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        operationRunner.cancelAll();
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            if (action != null) {
                if (action.equals("jp.norrilor.brits.android.filer.ACTION_STOP"))
                    stopOperations();
            }
        }
        // START_NOT_STICKY: the system does not recreate the service after it is killed, so queued
        // jobs are lost.
        return START_NOT_STICKY;
    }
}
