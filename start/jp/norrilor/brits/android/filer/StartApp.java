package jp.norrilor.brits.android.filer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import jp.norrilor.brits.android.filer.app.R;
import jp.norrilor.brits.android.filer.model.file.FileItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (see README): runs the app under Robolectric on the folder given by
 * -Dfolder (a small sample folder when none is given), with -Ddocuments served by the stand-in
 * documents provider, prints the rows on screen and saves a picture of it to
 * target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        String folder = System.getProperty("folder");
        String documents = System.getProperty("documents");
        // Relative paths are resolved against the working directory. With no -Ddocuments, null is
        // passed, so prepare registers no documents provider and returns no tree uri.
        AppHost.prepare(folder != null ? new File(folder).getAbsoluteFile() : sample(),
                documents != null ? new File(documents).getAbsoluteFile() : null);
        // launch waits until the list adapter has at least one row, for at most 20 s. For an empty
        // folder the wait simply runs out and the run goes on with no rows.
        FileListActivity activity = AppHost.launch().get();

        System.out.println("== " + activity.getTitle());
        ListAdapter rows = ((ListView) activity.findViewById(R.id.list)).getAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            FileItem item = (FileItem) rows.getItem(i);
            // Folders get a [folder] tag and no size. Files are indented by nine spaces to line up
            // with the tag, and their size is printed after the name.
            System.out.println((item.isDirectory() ? "[folder] " : "         ")
                    + item.getDisplayName() + (item.isDirectory() ? "" : "  " + item.getSize()));
        }

        View root = activity.getWindow().getDecorView();
        // The decor view has been laid out by setup, so its width and height size the bitmap. A
        // width or height of zero would make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and FileOutputStream throws if the target
        // folder does not exist.
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screen saved to " + png.getAbsolutePath());
    }

    private static File sample() throws Exception {
        // The sample is rebuilt under target on each run. mkdirs leaves existing folders alone,
        // while Files.write replaces the contents of the two files.
        File root = new File("target/sample-storage").getAbsoluteFile();
        new File(root, "Documents").mkdirs();
        new File(root, "Pictures").mkdirs();
        Files.write(new File(root, "Documents/notes.txt").toPath(),
                "Notes\n".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(root, "readme.txt").toPath(),
                "A sample folder\n".getBytes(StandardCharsets.UTF_8));
        return root;
    }
}
