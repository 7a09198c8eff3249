package jp.norrilor.brits.android.filer.service.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import b.a.a.j;
import b.a.a.l;
import b.a.a.m;
import b.a.a.n;

import com.bumptech.glide.load.h;

/**
 * Request builder whose overrides return ImageRequestBuilder, so chains do not fall back to the
 * base type. The casts rely on the base class returning this or a copy of the same class.
 */
public class ImageRequestBuilder<TranscodeType> extends l<TranscodeType> implements Cloneable {

	ImageRequestBuilder(@NonNull b.a.a.e glide, m requestManager, @NonNull Class<TranscodeType> transcodeClass, @NonNull Context context) {
		super(glide, requestManager, transcodeClass, context);
	}

	@CheckResult
	@Override
	public ImageRequestBuilder<TranscodeType> E() {
		return (ImageRequestBuilder<TranscodeType>) super.E();
	}

	@CheckResult
	@Override
	public ImageRequestBuilder<TranscodeType> F() {
		return (ImageRequestBuilder<TranscodeType>) super.F();
	}

	@CheckResult
	@Override
	public ImageRequestBuilder<TranscodeType> G() {
		return (ImageRequestBuilder<TranscodeType>) super.G();
	}

	@NonNull
	@Override
	@CheckResult
	public ImageRequestBuilder<TranscodeType> a(@NonNull b.a.a.t.a_2<?> other) {
		return (ImageRequestBuilder<TranscodeType>) super.a(other);
	}

	@NonNull
	@CheckResult
	@Override
	public ImageRequestBuilder<TranscodeType> a(float sizeMultiplier) {
		return (ImageRequestBuilder<TranscodeType>) super.a(sizeMultiplier);
	}

	@NonNull
	@Override
	@CheckResult
	public ImageRequestBuilder<TranscodeType> a(@NonNull j priority) {
		return (ImageRequestBuilder<TranscodeType>) super.a(priority);
	}

	@NonNull
	@Override
	@CheckResult
	public ImageRequestBuilder<TranscodeType> a(boolean isCacheable) {
		return (ImageRequestBuilder<TranscodeType>) super.a(isCacheable);
	}

	@NonNull
	@CheckResult
	@Override
	public ImageRequestBuilder<TranscodeType> b(boolean retrieveOnlyFromCache) {
		return (ImageRequestBuilder<TranscodeType>) super.b(retrieveOnlyFromCache);
	}

	@NonNull
	@Override
	@CheckResult
	public ImageRequestBuilder<TranscodeType> a(@NonNull com.bumptech.glide.load.g signature) {
		return (ImageRequestBuilder<TranscodeType>) super.a(signature);
	}

	@NonNull
	@Override
	@CheckResult
	public <Y> ImageRequestBuilder<TranscodeType> a(@NonNull h<Y> option, @NonNull Y value) {
		return (ImageRequestBuilder<TranscodeType>) super.a(option, value);
	}

	@NonNull
	@Override
	@CheckResult
	public ImageRequestBuilder<TranscodeType> a(@NonNull com.bumptech.glide.load.l<Bitmap> transformation) {
		return (ImageRequestBuilder<TranscodeType>) super.a(transformation);
	}

	@NonNull
	@Override
	@CheckResult
	public ImageRequestBuilder<TranscodeType> a(@NonNull com.bumptech.glide.load.n.j diskCacheStrategy) {
		return (ImageRequestBuilder<TranscodeType>) super.a(diskCacheStrategy);
	}

	@NonNull
	@Override
	@CheckResult
	public ImageRequestBuilder<TranscodeType> a(@NonNull com.bumptech.glide.load.p.c.j downsampleStrategy) {
		return (ImageRequestBuilder<TranscodeType>) super.a(downsampleStrategy);
	}

	@Override
	@CheckResult
	public ImageRequestBuilder<TranscodeType> a(int width, int height) {
		return (ImageRequestBuilder<TranscodeType>) super.a(width, height);
	}

	@NonNull
	@CheckResult
	@Override
	public ImageRequestBuilder<TranscodeType> a(@NonNull Class<?> resourceClass) {
		return (ImageRequestBuilder<TranscodeType>) super.a(resourceClass);
	}

	@Override
	@SuppressWarnings("unchecked")
	public ImageRequestBuilder<TranscodeType> clone() {
		return (ImageRequestBuilder<TranscodeType>) super.clone();
	}

	@Override
	@CheckResult
	public ImageRequestBuilder<TranscodeType> a(Object model) {
		super.a(model);
		return this;
	}

	@Override
	@CheckResult
	public ImageRequestBuilder<TranscodeType> a(Uri resourceUri) {
		super.a(resourceUri);
		return this;
	}

	@CheckResult
	public ImageRequestBuilder<TranscodeType> transition(@NonNull n<?, ? super TranscodeType> transitionOptions) {
		super.a(transitionOptions);
		return this;
	}

	@NonNull
	@CheckResult
	public ImageRequestBuilder<TranscodeType> apply(@NonNull b.a.a.t.e<TranscodeType> requestListener) {
		return (ImageRequestBuilder<TranscodeType>) super.b(requestListener);
	}
	@NonNull
	@CheckResult
	@Override
	public ImageRequestBuilder<TranscodeType> a(@Nullable b.a.a.t.e<TranscodeType> requestListener) {
		super.a(requestListener);
		return this;
	}
}
