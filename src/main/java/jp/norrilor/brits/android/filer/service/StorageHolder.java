/*
 * Process-wide cache of the device's storage volumes keyed by UUID, filled from StorageManager
 * when created and again on refresh. Space queries try StorageStatsManager first. If it is missing
 * or throws, they read the volume's path by reflection and ask File for its sizes. getType sorts a
 * FileItem into the filesystem root, top-level local storage, a document tree root, or unknown.
 */
package jp.norrilor.brits.android.filer.service;

import android.app.usage.StorageStatsManager;
import android.content.Context;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.util.Log;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import jp.norrilor.brits.android.filer.model.file.DocumentFile;
import jp.norrilor.brits.android.filer.model.file.FileItem;
import jp.norrilor.brits.android.filer.model.file.LocalFile;

public class StorageHolder {
    /**
     * Sizes are in bytes. It is a non-static inner class, so each instance holds a reference to
     * the holder that made it.
     */
    public class SpaceInfo {
        public long totalBytes;
        public long freeBytes;
    }
    public static int TYPE_UNKNOWN = 0;
    public static int TYPE_ROOT = 1;
    public static int TYPE_HOME = 2;
    public static int TYPE_EXTERNAL = 3;

    private static volatile StorageHolder instance;

    /**
     * LinkedHashMap keeps StorageManager's order for getVolumes. A volume without a UUID is stored
     * under the null key, which getVolume(null) finds.
     */
    private final Map<String, StorageVolume> volumes = new LinkedHashMap<>();
    private final Object lock = new Object();

    private StorageHolder(Context context) {
        refresh(context);
    }

    /**
     * Returns null when the volume is unknown or reflection fails. Free space here is usable
     * space, which can be lower than the free bytes from StorageStatsManager.
     */
    private SpaceInfo getSpaceByPath(String uuid) {
        SpaceInfo result = null;
        try {
            StorageVolume volume = getVolume(uuid);
            if (volume != null) {
                // StorageVolume.getPath is not public API, so it is looked up by reflection
                Method method = volume.getClass().getDeclaredMethod("getPath");
                Object path = method.invoke(volume);
                File f = new File((String) path);
                result = new SpaceInfo();
                result.totalBytes = f.getTotalSpace();
                result.freeBytes = f.getUsableSpace();
            }
        } catch (Exception e) {
            Log.e("tetra", "Failed to get storage path", e);
        }
        return result;
    }

    /**
     * Double-checked locking on the volatile field. The context is used only on the first call,
     * and later calls ignore theirs.
     */
    public static StorageHolder getInstance(Context context) {
        if (instance == null) {
            synchronized (StorageHolder.class) {
                if (instance == null)
                    instance = new StorageHolder(context);
            }
        }
        return instance;
    }

    /**
     * A LocalFile whose id is the path separator is the root, and any other LocalFile with no
     * parent is home. A DocumentFile whose id ends in a colon is an external volume root.
     * Everything else is unknown.
     */
    public int getType(FileItem fileItem) {
        if (fileItem instanceof LocalFile) {
            if (fileItem.getId().equals(File.separator))
                return TYPE_ROOT;
            if (fileItem.getParent() == null)
                return TYPE_HOME;
        } else if (fileItem instanceof DocumentFile) {
            String id = fileItem.getId();
            if (id.endsWith(":"))
                return TYPE_EXTERNAL;
        }
        return TYPE_UNKNOWN;
    }

    public StorageVolume getVolume(String uuid) {
        synchronized (lock) {
            return volumes.get(uuid);
        }
    }

    public List<StorageVolume> getVolumes() {
        synchronized (lock) {
            return new ArrayList<>(volumes.values());
        }
    }

    /**
     * A null uuid means the default internal storage. A string that is not a UUID makes
     * UUID.fromString throw; that is caught, and the path lookup is tried instead.
     */
    public SpaceInfo getSpace(Context context, String uuid) {
        StorageStatsManager mgr = (StorageStatsManager)
                context.getSystemService(Context.STORAGE_STATS_SERVICE);
        if (mgr != null) {
            try {
                UUID storageUuid = uuid == null ? StorageManager.UUID_DEFAULT : UUID.fromString(uuid);
                SpaceInfo result = new SpaceInfo();
                result.totalBytes = mgr.getTotalBytes(storageUuid);
                result.freeBytes = mgr.getFreeBytes(storageUuid);
                return result;
            } catch (Exception e) {
                Log.e("tetra", "Failed to get storage space", e);
            }
        }
        return getSpaceByPath(uuid);
    }

    /**
     * The map is cleared before StorageManager is queried, so a failure part way leaves it empty
     * or partly filled. The lock is held throughout, so readers never see it mid-update.
     */
    public void refresh(Context context) {
        synchronized (lock) {
            try {
                volumes.clear();
                StorageManager sm = (StorageManager)
                        context.getSystemService(Context.STORAGE_SERVICE);
                if (sm != null) {
                    for (StorageVolume vol : sm.getStorageVolumes())
                        volumes.put(vol.getUuid(), vol);
                }
            } catch (Exception e) {
                Log.e("tetra", "StorageHolder:refresh", e);
            }
        }
    }
}
