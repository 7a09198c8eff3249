/*
 * Renders the first page of a PDF into a bitmap of the requested size for Glide, reading the file
 * through the content resolver. handles selects URIs whose path ends in .pdf. decode opens a file
 * descriptor and renders page 0, scaled to cover the whole bitmap and centered. It returns null on
 * any failure, so this decoder gives the load no result.
 */
package jp.norrilor.brits.android.filer.service.image;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.pdf.PdfRenderer;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;
import com.bumptech.glide.request.target.Target;

public class PdfThumbnailLoader implements ResourceDecoder<Uri, Bitmap> {
    private final Context context;
    private final BitmapPool bitmapPool;

    public PdfThumbnailLoader(Glide glide, Context context) {
        this.context = context.getApplicationContext();
        this.bitmapPool = glide.getBitmapPool();
    }

    @Override
    public boolean handles(Uri model, @NonNull Options options) {
        String path = model.getPath();
        // The case of the path is ignored, so a path ending in .PDF also matches; URIs without a
        // path are rejected.
        return path != null && path.toLowerCase().endsWith(".pdf");
    }

    private Bitmap createBitmap(int w, int h) {
        return bitmapPool.get(w, h, Bitmap.Config.ARGB_8888);
    }

    /**
     * synchronized lets only one decode run at a time on this shared instance.
     */
    @Nullable
    @Override
    public synchronized Resource<Bitmap> decode(@NonNull Uri uri, int width, int height, @NonNull Options options) {
        ContentResolver resolver = context.getContentResolver();
        @SuppressLint("Recycle")
        ParcelFileDescriptor fd;
        try {
            fd = resolver.openFileDescriptor(uri, "r");
        } catch (Exception e) {
            // Not found or something
            return null;
        }

        Bitmap bmp;
        // The try closes the page before the renderer, and the renderer before the descriptor.
        try (ParcelFileDescriptor descriptor = fd;
             PdfRenderer renderer = new PdfRenderer(descriptor)) {
            try (PdfRenderer.Page page = renderer.openPage(0)) {
                // SIZE_ORIGINAL requests the original size, so the page's own dimensions are used.
                if (width == Target.SIZE_ORIGINAL) {
                    width = page.getWidth();
                }
                if (height == Target.SIZE_ORIGINAL) {
                    height = page.getHeight();
                }
                // The bitmap comes from Glide's pool and goes back to it through BitmapResource
                // when released.
                bmp = createBitmap(width, height);
                Matrix matrix = new Matrix();
                // Fit to given size
                float scaleX = (float) width / page.getWidth();
                float scaleY = (float) height / page.getHeight();
                // The larger scale makes the page cover the whole bitmap, and the overflow on the
                // other axis is cut off evenly. For a 600x800 page drawn into 300x300, scaleX is
                // 0.5 and scaleY is 0.375. Scale 0.5 gives a 300x400 page, which is shifted up by
                // (400 - 300) / 2 = 50.
                float scale = Math.max(scaleX, scaleY);
                matrix.postScale(scale, scale);
                // Draw centered
                if (scaleX > scaleY) {
                    matrix.postTranslate(0f, -(page.getHeight() * scale - height) / 2f);
                } else {
                    matrix.postTranslate(-(page.getWidth() * scale - width) / 2f, 0f);
                }
                // A null clip lets the page fill the whole bitmap; display mode renders for the
                // screen rather than for printing.
                page.render(bmp, null, matrix, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
            }
        } catch (Exception e) {
            // Cannot open pdf
            return null;
        }
        return BitmapResource.obtain(bmp, bitmapPool);
    }
}
