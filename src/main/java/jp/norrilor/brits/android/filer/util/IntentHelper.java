/*
 * Static helpers that start the share chooser for an item and set an activity's result.
 */
package jp.norrilor.brits.android.filer.util;

import android.app.Activity;
import android.content.Intent;

import jp.norrilor.brits.android.filer.model.file.FileItem;

public final class IntentHelper {
    private IntentHelper() {
    }

    /**
     * Offers the item's content uri, with read permission, to the apps chosen by the user.
     */
    public static void shareFile(Activity activity, FileItem item) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(item.getMimeType());
        intent.putExtra(Intent.EXTRA_STREAM, item.getUri(activity));
        // Lets the receiving app read the uri through this grant.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, item.getDisplayName()));
    }

    /**
     * Sets only the result code; no data intent is attached.
     */
    public static void applyResult(Activity activity, int resultCode) {
        activity.setResult(resultCode);
    }
}
