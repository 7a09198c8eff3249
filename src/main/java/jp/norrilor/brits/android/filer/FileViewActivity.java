/*
 * Builds a LocalFile from the intent's data uri and shows its display name. getSelectedItem hands
 * that item to BaseFileActivity.
 */
package jp.norrilor.brits.android.filer;

import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

import jp.norrilor.brits.android.filer.app.R;
import jp.norrilor.brits.android.filer.model.file.FileItem;
import jp.norrilor.brits.android.filer.model.file.LocalFile;

/**
 * Shows the file of the intent's uri by its name, with the share, info and delete buttons.
 */
public class FileViewActivity extends BaseFileActivity {
    private FileItem item;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_view);
        Uri uri = getIntent().getData();
        // When there is no uri, or fromUri gives null, item stays null and the name view is empty.
        item = uri != null ? LocalFile.fromUri(this, uri) : null;
        ((TextView) findViewById(R.id.file_name)).setText(item != null ? item.getDisplayName() : "");
    }

    @Override
    protected FileItem getSelectedItem() {
        return item;
    }
}
