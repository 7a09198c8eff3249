package jp.norrilor.brits.android.filer.service.image;

import android.graphics.Bitmap;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;

import b.a.a.j;

import com.bumptech.glide.load.h;
import com.bumptech.glide.load.l;

/**
 * Each override only narrows the return type, so chained option calls keep the ImageRequestOptions
 * type. Every cast assumes the base class returns an instance of this same class. If it returned
 * the plain base type, the cast would throw ClassCastException at the call site.
 */
public final class ImageRequestOptions extends b.a.a.t.f implements Cloneable {
	@CheckResult
	@Override
	public ImageRequestOptions c() {
		return (ImageRequestOptions) super.c();
	}

	@CheckResult
	@Override
	public ImageRequestOptions a() {
		return (ImageRequestOptions) super.a();
	}

	@CheckResult
	@Override
	public ImageRequestOptions b() {
		return (ImageRequestOptions) super.b();
	}

	/**
	 * The result of super is ignored and this instance is returned, so this call changes this
	 * object in place.
	 */
	@Override
	public ImageRequestOptions D() {
		super.D();
		return this;
	}

	@CheckResult
	@Override
	public ImageRequestOptions E() {
		return (ImageRequestOptions) super.E();
	}

	@CheckResult
	@Override
	public ImageRequestOptions F() {
		return (ImageRequestOptions) super.F();
	}

	@CheckResult
	@Override
	public ImageRequestOptions G() {
		return (ImageRequestOptions) super.G();
	}

	@NonNull
	@Override
	@CheckResult
	public ImageRequestOptions a(@NonNull b.a.a.t.a_2<?> other) {
		// Copies the settings of another options object into this one. ImageRequestManager relies
		// on this to convert plain options.
		return (ImageRequestOptions) super.a(other);
	}

	@NonNull
	@CheckResult
	@Override
	public ImageRequestOptions a(float sizeMultiplier) {
		return (ImageRequestOptions) super.a(sizeMultiplier);
	}

	@NonNull
	@Override
	@CheckResult
	public ImageRequestOptions a(@NonNull j priority) {
		return (ImageRequestOptions) super.a(priority);
	}

	@NonNull
	@Override
	@CheckResult
	public ImageRequestOptions a(boolean isCacheable) {
		return (ImageRequestOptions) super.a(isCacheable);
	}

	@NonNull
	@Override
	@CheckResult
	public ImageRequestOptions b(boolean retrieveOnlyFromCache) {
		return (ImageRequestOptions) super.b(retrieveOnlyFromCache);
	}

	@NonNull
	@Override
	@CheckResult
	public ImageRequestOptions a(int placeholderResourceId) {
		return (ImageRequestOptions) super.a(placeholderResourceId);
	}

	@NonNull
	@Override
	@CheckResult
	public ImageRequestOptions a(@NonNull com.bumptech.glide.load.g signature) {
		return (ImageRequestOptions) super.a(signature);
	}

	@NonNull
	@Override
	@CheckResult
	public ImageRequestOptions a(@NonNull com.bumptech.glide.load.n.j diskCacheStrategy) {
		return (ImageRequestOptions) super.a(diskCacheStrategy);
	}

	@NonNull
	@Override
	@CheckResult
	public <Y> ImageRequestOptions a(@NonNull h<Y> option, @NonNull Y value) {
		return (ImageRequestOptions) super.a(option, value);
	}

	@NonNull
	@Override
	@CheckResult
	public ImageRequestOptions a(@NonNull l<Bitmap> transformation) {
		return (ImageRequestOptions) super.a(transformation);
	}

	@NonNull
	@Override
	@CheckResult
	public ImageRequestOptions a(@NonNull com.bumptech.glide.load.p.c.j downsampleStrategy) {
		return (ImageRequestOptions) super.a(downsampleStrategy);
	}

	@NonNull
	@CheckResult
	@Override
	public ImageRequestOptions a(@NonNull Class<?> resourceClass) {
		return (ImageRequestOptions) super.a(resourceClass);
	}

	@NonNull
	@Override
	@CheckResult
	public ImageRequestOptions a(int width, int height) {
		return (ImageRequestOptions) super.a(width, height);
	}

	@CheckResult
	@Override
	public ImageRequestOptions clone() {
		return (ImageRequestOptions) super.clone();
	}
}
