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

import com.bumptech.glide.load.i;
import com.bumptech.glide.load.j;
import com.bumptech.glide.load.n.v;

import java.io.File;
import java.io.IOException;

import jp.norrilor.brits.android.filer.model.file.FileItem;
import jp.norrilor.brits.android.filer.util.FileChecker;

public class ApkThumbnailLoader implements j<FileItem, Bitmap> {

	private final Context appContext;
	private final PackageManager packageManager;
	private final com.bumptech.glide.load.n.a0.e bitmapPool;

	public ApkThumbnailLoader(b.a.a.e glide, Context context) {
		this.appContext = context.getApplicationContext();
		this.packageManager = context.getPackageManager();
		this.bitmapPool = glide.c();
	}

	@Override
	public boolean a(FileItem model, @NonNull i options) {
		// Accepts only models whose type code equals 70.
		return model.getType() == 70;
	}

	private Bitmap createBitmap(int w, int h) {
		return bitmapPool.a(w, h, Bitmap.Config.ARGB_8888);
	}

	/**
	 * The bitmap takes the drawable's intrinsic size and the drawable is drawn across all of it.
	 */
	private Bitmap drawableToBitmap(Drawable d) {
		int w = d.getIntrinsicWidth();
		int h = d.getIntrinsicHeight();
		Bitmap bitmap = createBitmap(w, h);
		Canvas cas = new Canvas(bitmap);
		d.setBounds(0, 0, w, h);
		d.draw(cas);
		return bitmap;
	}

	/**
	 * Returns null when the archive cannot be parsed, has no application info, or yields no icon.
	 */
	private Bitmap loadApkThumbnail(String path, int width, int height) {
		PackageInfo info = packageManager.getPackageArchiveInfo(path, 0);
		if (info == null) {
			return null;
		}
		ApplicationInfo appInfo = info.applicationInfo;
		if (appInfo == null) {
			return null;
		}
		// getPackageArchiveInfo leaves these paths unset, and loadIcon needs them to read the icon
		// from the archive file.
		appInfo.sourceDir = path;
		appInfo.publicSourceDir = path;
		Drawable d = appInfo.loadIcon(packageManager);
		if (d == null) {
			return null;
		}
		// OPTIONS_RECYCLE_INPUT recycles the full-size icon bitmap once the center-cropped
		// thumbnail is made.
		return ThumbnailUtils.extractThumbnail(drawableToBitmap(d), width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
	}

	@Nullable
	@Override
	public v<Bitmap> a(@NonNull FileItem model, int width, int height, @NonNull i options) throws IOException {
		Bitmap bmp;
		File apk = model.getLocalFile(appContext);
		if (apk != null) {
			bmp = loadApkThumbnail(apk.getPath(), width, height);
		} else {
			File temp = FileChecker.copyToTemp(appContext, model);
			bmp = loadApkThumbnail(temp.getPath(), width, height);
			FileChecker.delete(temp);
		}
		// A null bitmap becomes an IOException, so the load fails instead of returning no
		// resource.
		if (bmp == null) {
			throw new IOException("Invalid apk file");
		}

		return com.bumptech.glide.load.p.c.d.a(bmp, bitmapPool);
	}
}
