/*
 * Reads the entry list of a zip archive into a tree of TreeNode objects, rooted at a node for the
 * archive itself. load makes a local file available, creates one node per entry keyed by its path
 * and hands that index to buildTree. buildTree first adds placeholder nodes for ancestor paths
 * that have no entry, then links each node to its parent. Cancellation or any exception yields
 * null.
 */
package jp.norrilor.brits.android.filer.service;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipFile;

import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import jp.norrilor.brits.android.filer.model.file.FileItem;
import jp.norrilor.brits.android.filer.model.file.TreeNode;
import jp.norrilor.brits.android.filer.util.FileChecker;

public class ArchiveLoader {

    private boolean cancelled = false;

    private TreeNode buildTree(FileItem archive, Map<String, TreeNode> index) {
        TreeNode root = new TreeNode(archive, null, archive.getLastModified(), archive.getSize(), true);

        // Iterates over a copy because addMissingParent puts new keys into index, and changing a
        // HashMap while iterating its own values view would throw ConcurrentModificationException.
        for (TreeNode item : new ArrayList<>(index.values())) {
            if (cancelled) {
                return null;
            }
            String pathKey = item.getParentPath();
            if (pathKey != null && !index.containsKey(pathKey)) {
                addMissingParent(archive, index, pathKey);
            }
        }

        for (TreeNode item : index.values()) {
            if (cancelled) {
                return null;
            }

            TreeNode parent;
            String pathKey = item.getParentPath();
            if (pathKey == null) {
                parent = root;
            } else {
                parent = index.get(pathKey);
            }

            // A parent key still absent from index, such as an empty one that addMissingParent
            // skips, leaves the node unattached and out of the tree.
            if (parent != null) {
                item.setParent(parent);
                parent.getChildren().add(item);
            }
        }
        return root;
    }

    /**
     * Adds a placeholder with zero time and size for pathKey, then recurses on its parent key
     * until that key is empty or already indexed, so one call fills every missing ancestor level.
     */
    private void addMissingParent(FileItem archive, Map<String, TreeNode> index, String pathKey) {
        if (TextUtils.isEmpty(pathKey)) {
            return;
        }

        TreeNode missed = new TreeNode(archive, pathKey, 0, 0, true);
        index.put(pathKey, missed);

        pathKey = missed.getParentPath();
        if (TextUtils.isEmpty(pathKey)) {
            return;
        }
        if (!index.containsKey(pathKey)) {
            addMissingParent(archive, index, pathKey);
        }
    }

    /**
     * Returns null on cancel or on any failure. An archive with no local file is copied to a temp
     * file, which is deleted in finally once the zip is closed.
     */
    public TreeNode load(Context context, FileItem archive, String charset) {
        File localFile = null;
        ZipFile zip = null;
        boolean copied = false;
        try {
            if (TextUtils.isEmpty(charset)) {
                charset = "UTF8";
            }

            // toFile returns null when the item has no direct file; ZipFile needs a File, so the
            // content is copied to a temp file and copied marks it for deletion.
            localFile = archive.toFile(context);
            if (localFile == null) {
                localFile = FileChecker.createTempFile(context, archive);
                copied = true;
            }

            zip = new ZipFile(localFile, charset);
            Map<String, TreeNode> index = new HashMap<>();
            Enumeration<ZipArchiveEntry> entries = zip.getEntries();
            while (entries.hasMoreElements() && !cancelled) {
                if (cancelled) {
                    return null;
                }
                ZipArchiveEntry entry = entries.nextElement();
                TreeNode node = new TreeNode(archive, entry);
                index.put(node.getPath(), node);
            }
            return buildTree(archive, index);
        } catch (Exception e) {
            Log.e("tetra", "Failed to open zip file", e);
        } finally {
            // Runs on success, failure and cancel alike; closeQuietly accepts the null zip left
            // when opening fails.
            ZipFile.closeQuietly(zip);
            if (copied) {
                FileChecker.deleteTempFile(localFile);
            }
        }
        return null;
    }
}
