/*
 * Sets up Glide for the app: it registers the loader and decoders for file items and PDF URIs, and
 * sizes the disk cache.
 */
package jp.norrilor.brits.android.filer.service.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory;
import com.bumptech.glide.module.AppGlideModule;

import jp.norrilor.brits.android.filer.model.file.FileItem;

public class TetraGlideModule extends AppGlideModule {

	@Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
		// Appended entries are tried after Glide's built-in ones. FileItem models pass through
		// unchanged, so the APK decoder below can decode them.
		registry.append(FileItem.class, FileItem.class, new FileModelLoader.Factory());
		registry.append(FileItem.class, Bitmap.class, new ApkThumbnailLoader(glide, context));
		registry.append(Uri.class, Bitmap.class, new PdfThumbnailLoader(glide, context));
	}

	@Override
	public boolean isManifestParsingEnabled() {
		// Turns off the manifest lookup for other Glide modules.
		return false;
	}

	@Override
	public void applyOptions(Context context, GlideBuilder builder) {
		// 50 * 1024 * 1024 = 52,428,800 bytes of disk cache, kept in the app's internal cache
		// folder.
		builder.setDiskCache(new InternalCacheDiskCacheFactory(context, 50L * 1024 * 1024));
	}
}
