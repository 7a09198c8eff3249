package jp.norrilor.brits.android.filer;

import android.app.Activity;
import android.os.Bundle;

/**
 * Base of the app's screens. The result code of prepareResult is applied when the screen starts,
 * so a screen that changes nothing hands that code back.
 */
public abstract class BaseActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prepareResult();
    }

    /**
     * Sets the screen's default result and returns its code; by default the screen keeps
     * RESULT_CANCELED.
     */
    protected int prepareResult() {
        return RESULT_CANCELED;
    }
}
