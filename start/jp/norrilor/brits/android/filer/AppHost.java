package jp.norrilor.brits.android.filer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.usage.StorageStatsManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;
import android.widget.ListView;

import androidx.core.content.FileProvider;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import jp.norrilor.brits.android.filer.service.BookmarkStore;
import jp.norrilor.brits.android.filer.service.FileOperationService;
import jp.norrilor.brits.android.filer.service.StorageHolder;
import jp.norrilor.brits.android.filer.stubs.LocalDocumentsProvider;
import jp.norrilor.brits.android.filer.stubs.MediaFilesProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.StorageVolumeBuilder;

/**
 * Plays the system's part when the app runs under Robolectric, for the start command and the
 * tests: external storage on a given folder with a storage volume for it, the stand-ins of
 * stubs/ registered, FileOperationService bound as the system would bind it, and the app
 * launched through its launcher intent.
 */
public final class AppHost {
    public static FileOperationService service;

    private AppHost() {
    }

    /**
     * Points external storage at storage and serves documents through the stand-in documents
     * provider; returns the tree uri that the system's folder picker would hand back.
     */
    public static android.net.Uri prepare(File storage, File documents) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
        StorageManager storageManager = app.getSystemService(StorageManager.class);
        shadowOf(storageManager).resetStorageVolumeList();
        StorageVolume volume = new StorageVolumeBuilder("primary", storage, "Internal storage",
                Process.myUserHandle(), Environment.MEDIA_MOUNTED).setIsPrimary(true).build();
        shadowOf(storageManager).addStorageVolume(volume);
        shadowOf(app.getSystemService(StorageStatsManager.class)).setStorageDeviceFreeAndTotalBytes(
                UUID.fromString(volume.getUuid()), storage.getUsableSpace(), storage.getTotalSpace());

        // The system's MIME table, of which Robolectric has none.
        String[][] types = {{"txt", "text/plain"}, {"jpg", "image/jpeg"}, {"png", "image/png"},
                {"mp3", "audio/mpeg"}, {"mp4", "video/mp4"}, {"zip", "application/zip"},
                {"pdf", "application/pdf"}, {"apk", "application/vnd.android.package-archive"}};
        for (String[] type : types) {
            shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping(type[0], type[1]);
        }
        Robolectric.setupContentProvider(MediaFilesProvider.class, MediaStore.AUTHORITY);
        android.net.Uri tree = documents != null ? LocalDocumentsProvider.register(documents) : null;

        service = Robolectric.buildService(FileOperationService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, FileOperationService.class), service.onBind(null));

        // A new process starts with these singletons empty.
        clearStatic(BookmarkStore.getInstance(), BookmarkStore.class, "items");
        clearStatic(null, StorageHolder.class, "instance");
        Field paths = FileProvider.class.getDeclaredField("sCache");
        paths.setAccessible(true);
        ((Map<?, ?>) paths.get(null)).clear();
        return tree;
    }

    private static void clearStatic(Object owner, Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(owner, null);
    }

    public static ActivityController<FileListActivity> launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        @SuppressWarnings("unchecked")
        Class<FileListActivity> type = (Class<FileListActivity>)
                Class.forName(launcher.getComponent().getClassName());
        ActivityController<FileListActivity> controller =
                Robolectric.buildActivity(type, launcher).setup();
        idleUntil(() -> listed(controller.get()));
        return controller;
    }

    /**
     * True once the screen shows the result of its last listing.
     */
    public static boolean listed(FileListActivity activity) {
        ListView list = activity.findViewById(jp.norrilor.brits.android.filer.app.R.id.list);
        return list.getAdapter().getCount() > 0;
    }

    /**
     * Runs the main looper, and lets background work go on, until condition holds or 20 s pass.
     */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        } while (System.currentTimeMillis() < end);
    }
}
