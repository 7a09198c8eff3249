/*
 * Sets up app-wide state at process start. It opens the database and stores the shared context,
 * then loads saved settings and resets the home entry if it is invalid.
 */
package jp.norrilor.brits.android.filer.application;

import android.app.Application;
import android.content.Context;

import jp.norrilor.brits.android.filer.db.DatabaseHelper;
import jp.norrilor.brits.android.filer.service.AppSettings;

public class App extends Application {
    @Override
    public void onCreate() {
        super.onCreate();

        final Context context = getApplicationContext();

        DatabaseHelper.initialize(context);
        AppContext.initialize(context);
        AppSettings.load(this).resetHomeIfInvalid(this);
    }
}
