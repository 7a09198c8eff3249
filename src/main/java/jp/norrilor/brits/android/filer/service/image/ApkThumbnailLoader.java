/*
 * Decodes the launcher icon of an APK item into a thumbnail bitmap for Glide. decode first gets a
 * real file for the item, copying it to a temporary file when the item has none. loadApkThumbnail
 * then parses that archive and loads its icon, and drawableToBitmap draws the icon into a pooled
 * bitmap that is cropped to the requested size. Bitmaps are taken from Glide's shared BitmapPool
 * and handed back to it through the returned resource.
 */
package jp.norrilor.brits.android.filer.service.image;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;

import java.io.File;
import java.io.IOException;

import jp.norrilor.brits.android.filer.model.file.FileItem;
import jp.norrilor.brits.android.filer.util.FileChecker;

public class ApkThumbnailLoader implements ResourceDecoder<FileItem, Bitmap> {

	private final Context appContext;
	private final PackageManager packageManager;
	private final BitmapPool bitmapPool;

	public ApkThumbnailLoader(Glide glide, Context context) {
		// Only the application context is kept, because this decoder stays registered with Glide
		// for the life of the app.
		this.appContext = context.getApplicationContext();
		this.packageManager = context.getPackageManager();
		this.bitmapPool = glide.getBitmapPool();
	}

	@Override
	public boolean handles(FileItem model, @NonNull Options options) {
		// Only items whose type code is 70 reach decode; every other item is left to other
		// decoders.
		return model.getType() == 70;
	}

	private Bitmap createBitmap(int w, int h) {
		return bitmapPool.get(w, h, Bitmap.Config.ARGB_8888);
	}

	private Bitmap drawableToBitmap(Drawable d) {
		int w = d.getIntrinsicWidth();
		int h = d.getIntrinsicHeight();
		Bitmap bitmap = createBitmap(w, h);
		Canvas canvas = new Canvas(bitmap);
		// A drawable paints within its bounds, so the bounds must match the bitmap's size or
		// nothing visible is drawn.
		d.setBounds(0, 0, w, h);
		d.draw(canvas);
		return bitmap;
	}

	private Bitmap loadApkThumbnail(String path, int width, int height) {
		// Flags 0 asks only for the basic package info parsed from the archive at path; null means
		// the archive could not be parsed.
		PackageInfo info = packageManager.getPackageArchiveInfo(path, 0);
		if (info == null) {
			return null;
		}
		ApplicationInfo appInfo = info.applicationInfo;
		if (appInfo == null) {
			return null;
		}
		// loadIcon reads the icon from the package's resources at these paths, so both must point
		// at the archive file itself.
		appInfo.sourceDir = path;
		appInfo.publicSourceDir = path;
		Drawable d = appInfo.loadIcon(packageManager);
		if (d == null) {
			return null;
		}
		// extractThumbnail scales and center-crops the icon to width x height, and recycles the
		// full-size icon bitmap.
		return ThumbnailUtils.extractThumbnail(drawableToBitmap(d), width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
	}

	@Nullable
	@Override
	public Resource<Bitmap> decode(@NonNull FileItem model, int width, int height, @NonNull Options options) throws IOException {
		Bitmap bmp;
		File apk = model.toFile(appContext);
		if (apk != null) {
			bmp = loadApkThumbnail(apk.getPath(), width, height);
		} else {
			// With no direct file, the item is copied to a temporary file, parsed, and the copy is
			// then deleted.
			File temp = FileChecker.createTempFile(appContext, model);
			bmp = loadApkThumbnail(temp.getPath(), width, height);
			FileChecker.deleteTempFile(temp);
		}
		// Any null along the way becomes an IOException, so Glide records the load as failed.
		if (bmp == null) {
			throw new IOException("Invalid apk file");
		}

		// Wrapping the bitmap with the pool lets Glide return it to the pool when the resource is
		// released.
		return BitmapResource.obtain(bmp, bitmapPool);
	}
}
