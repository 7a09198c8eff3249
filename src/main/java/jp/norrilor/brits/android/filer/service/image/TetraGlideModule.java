package jp.norrilor.brits.android.filer.service.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import androidx.annotation.NonNull;

import b.a.a.k;

import jp.norrilor.brits.android.filer.model.file.FileItem;

public class TetraGlideModule extends b.a.a.r.a_2 {

	@Override
    public void a(@NonNull Context context, @NonNull b.a.a.e glide, @NonNull k registry) {
		// Registers FileItem as a model resolving to itself, so the two decoders below receive the
		// item unchanged.
		registry.a(FileItem.class, FileItem.class, new FileModelLoader.Factory());
		// APK icons are decoded from FileItem models.
		registry.a(FileItem.class, Bitmap.class, new ApkThumbnailLoader(glide, context));
		// PDF first pages are rendered from Uri models.
		registry.a(Uri.class, Bitmap.class, new PdfThumbnailLoader(glide, context));
	}

	@Override
	public boolean a() {
		return false;
	}

	@Override
	public void a(Context context, b.a.a.f builder) {
		// 50L * 1024 * 1024 is 52,428,800 bytes.
		builder.a(new com.bumptech.glide.load.n.b0.f(context, 50L * 1024 * 1024));
	}
}
