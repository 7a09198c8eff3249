/*
 * Keeps the application context in a static singleton that App creates at start, so getInstance
 * returns null until initialize has run.
 */
package jp.norrilor.brits.android.filer.application;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Configuration;

public class AppContext {
    private Context context;

    /**
     * A device counts as a tablet when its smallest width is at least 600 dp, so 599 dp counts as
     * a phone.
     */
    public static boolean isTablet(Context context) {
        final Configuration config = context.getResources().getConfiguration();

        return config.smallestScreenWidthDp >= 600;
    }

    private static AppContext instance;

    private AppContext(Context context) {
        this.context = context;
    }

    public static AppContext getInstance() {
        return instance;
    }

    public static void initialize(Context context) {
        instance = new AppContext(context);
    }

    public static boolean isDebugMode() {
        return false;
    }

    public ContentResolver getContentResolver() {
        return context.getContentResolver();
    }
}
