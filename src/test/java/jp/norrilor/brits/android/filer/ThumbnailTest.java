/*
 * Checks the row icons that Glide loads into the file list under native graphics. An apk row shows
 * its app icon, and a pdf row's request reaches PdfThumbnailLoader and fails there, leaving the
 * generic file icon. A text row keeps the generic icon. After the show_thumbnail preference is
 * turned off and the screen restarted, the apk row falls back to the generic icon even though its
 * app icon is cached. A Glide request for a folder also runs to an end.
 */
package jp.norrilor.brits.android.filer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import com.bumptech.glide.request.FutureTarget;

import jp.norrilor.brits.android.filer.app.R;
import jp.norrilor.brits.android.filer.model.file.FileItem;
import jp.norrilor.brits.android.filer.model.file.LocalFile;
import jp.norrilor.brits.android.filer.service.image.ImageLoaders;
import jp.norrilor.brits.android.filer.service.image.PdfThumbnailLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ThumbnailTest extends ScreenTest {

    /**
     * Lays the list out at 480x800 so its rows exist as child views. getChildAt counts only the
     * visible children, so the row is found at its adapter position minus the first visible
     * position. The cast throws unless the icon holds a BitmapDrawable.
     */
    private Bitmap icon(String name) {
        list().layout(0, 0, 480, 800);
        return ((BitmapDrawable) ((android.widget.ImageView) list().getChildAt(position(name)
                - list().getFirstVisiblePosition()).findViewById(R.id.icon)).getDrawable()).getBitmap();
    }

    private Bitmap bitmap(int id) {
        return ((BitmapDrawable) app.getDrawable(id)).getBitmap();
    }

    // PdfRenderer cannot run here: the row's request ends in the pdf loader and fails there.
    private boolean pdfLoaderReached() {
        // A logged throwable with a PdfThumbnailLoader frame in its stack shows that the row's
        // request got as far as that loader.
        return ShadowLog.getLogs().stream().anyMatch(log -> log.throwable != null
                && Arrays.stream(log.throwable.getStackTrace()).anyMatch(
                frame -> frame.getClassName().equals(PdfThumbnailLoader.class.getName())));
    }

    @Test
    public void apkRowShowsItsAppIconUnlessThumbnailsAreOff() throws Exception {
        // Copies the build's packaged resources archive in as app.apk. The check below expects the
        // icon shown for it to match ic_logo.
        Files.copy(new File("target/app-resources.ap_").toPath(), new File(storage, "app.apk").toPath());
        write(storage, "doc.pdf", "%PDF-1.4\n%%EOF\n");
        write(storage, "notes.txt", "n");
        start();
        assertEquals(Arrays.asList("app.apk", "doc.pdf", "notes.txt"), rows());
        Bitmap file = bitmap(R.drawable.ic_file);
        // Both loads finish off the main thread, so the test polls until the apk icon differs from
        // the generic bitmap and the pdf failure is logged. idleUntil just returns after 20 s
        // without failing, which leaves the asserts below to do the checking.
        AppHost.idleUntil(() -> !icon("app.apk").sameAs(file) && pdfLoaderReached());
        Bitmap logo = bitmap(R.drawable.ic_logo);
        Bitmap apk = icon("app.apk");
        // Compares only the centre pixel of each bitmap, which does not require the two bitmaps to
        // share a size.
        assertEquals(logo.getPixel(logo.getWidth() / 2, logo.getHeight() / 2),
                apk.getPixel(apk.getWidth() / 2, apk.getHeight() / 2));
        assertTrue(pdfLoaderReached());
        assertTrue(icon("doc.pdf").sameAs(file));
        assertTrue(icon("notes.txt").sameAs(file));

        // The icon is in Glide's memory cache now, so a request would show it at once.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("show_thumbnail", false).commit();
        restart();
        int[] rounds = {0};
        // No event marks a skipped load, so the test idles for a fixed 30 rounds, each with a 10
        // ms sleep (about 0.3 s plus the work done), and checks afterwards.
        AppHost.idleUntil(() -> ++rounds[0] > 30);
        assertTrue(icon("app.apk").sameAs(file));

        // a folder has no thumbnail: its request ends, failed
        FutureTarget<Bitmap> folder = ImageLoaders.getGlide(app).asBitmap()
                .load((FileItem) new LocalFile(storage)).submit();
        AppHost.idleUntil(folder::isDone);
        // isDone is also true for a failed request. idleUntil returns quietly on timeout, so this
        // assert is what fails if the request never ends.
        assertTrue(folder.isDone());
    }
}
