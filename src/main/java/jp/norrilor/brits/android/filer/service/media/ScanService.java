package jp.norrilor.brits.android.filer.service.media;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.io.File;

/**
 * Takes ACTION_SCAN requests from MediaScanHelper.requestScan and brings the media index up to date
 * for the "file" extra on a worker thread. The service stops after its latest request.
 */
public class ScanService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        final String path = intent != null ? intent.getStringExtra("file") : null;
        if (intent == null || path == null
                || !"jp.norrilor.brits.android.filer.ACTION_SCAN".equals(intent.getAction())) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                MediaScanHelper.updateIndex(ScanService.this, new File(path));
                // Stops the service only when no later request has come in.
                stopSelf(startId);
            }
        }).start();
        return START_NOT_STICKY;
    }
}
