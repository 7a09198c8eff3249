/*
 * Subclasses Glide's RequestBuilder so that each chained call returns ImageRequestBuilder instead
 * of the base type. Most overrides call the inherited method and cast its result back. The cast
 * works because that result is this builder or a clone of it, and cloning keeps the runtime class.
 * The load, transition and listener overrides return this builder itself instead.
 * ImageRequestManager.as creates the builders.
 */
package jp.norrilor.brits.android.filer.service.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.TransitionOptions;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestListener;

public class ImageRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {

	/**
	 * Package-private, so only code in this package, such as ImageRequestManager, can create
	 * builders.
	 */
	ImageRequestBuilder(@NonNull Glide glide, RequestManager requestManager, @NonNull Class<TranscodeType> transcodeClass, @NonNull Context context) {
		super(glide, requestManager, transcodeClass, context);
	}

	@CheckResult
	@Override
	public ImageRequestBuilder<TranscodeType> dontAnimate() {
		return (ImageRequestBuilder<TranscodeType>) super.dontAnimate();
	}

	@CheckResult
	@Override
	public ImageRequestBuilder<TranscodeType> dontTransform() {
		return (ImageRequestBuilder<TranscodeType>) super.dontTransform();
	}

	@CheckResult
	@Override
	public ImageRequestBuilder<TranscodeType> fitCenter() {
		return (ImageRequestBuilder<TranscodeType>) super.fitCenter();
	}

	/**
	 * Settings present in other replace the matching ones in this builder; all other settings are
	 * kept.
	 */
	@NonNull
	@Override
	@CheckResult
	public ImageRequestBuilder<TranscodeType> apply(@NonNull BaseRequestOptions<?> other) {
		return (ImageRequestBuilder<TranscodeType>) super.apply(other);
	}

	/**
	 * The multiplier scales the target size before loading; Glide accepts only values from 0 to 1.
	 */
	@NonNull
	@CheckResult
	@Override
	public ImageRequestBuilder<TranscodeType> sizeMultiplier(float sizeMultiplier) {
		return (ImageRequestBuilder<TranscodeType>) super.sizeMultiplier(sizeMultiplier);
	}

	@NonNull
	@Override
	@CheckResult
	public ImageRequestBuilder<TranscodeType> priority(@NonNull Priority priority) {
		return (ImageRequestBuilder<TranscodeType>) super.priority(priority);
	}

	/**
	 * Passing true keeps this load out of the memory cache.
	 */
	@NonNull
	@Override
	@CheckResult
	public ImageRequestBuilder<TranscodeType> skipMemoryCache(boolean isCacheable) {
		return (ImageRequestBuilder<TranscodeType>) super.skipMemoryCache(isCacheable);
	}

	@NonNull
	@CheckResult
	@Override
	public ImageRequestBuilder<TranscodeType> onlyRetrieveFromCache(boolean retrieveOnlyFromCache) {
		return (ImageRequestBuilder<TranscodeType>) super.onlyRetrieveFromCache(retrieveOnlyFromCache);
	}

	/**
	 * The signature becomes part of the cache key, so changing it makes Glide load again instead
	 * of reusing a cached result.
	 */
	@NonNull
	@Override
	@CheckResult
	public ImageRequestBuilder<TranscodeType> signature(@NonNull Key signature) {
		return (ImageRequestBuilder<TranscodeType>) super.signature(signature);
	}

	@NonNull
	@Override
	@CheckResult
	public <Y> ImageRequestBuilder<TranscodeType> set(@NonNull Option<Y> option, @NonNull Y value) {
		return (ImageRequestBuilder<TranscodeType>) super.set(option, value);
	}

	@NonNull
	@Override
	@CheckResult
	public ImageRequestBuilder<TranscodeType> transform(@NonNull Transformation<Bitmap> transformation) {
		return (ImageRequestBuilder<TranscodeType>) super.transform(transformation);
	}

	@NonNull
	@Override
	@CheckResult
	public ImageRequestBuilder<TranscodeType> diskCacheStrategy(@NonNull DiskCacheStrategy diskCacheStrategy) {
		return (ImageRequestBuilder<TranscodeType>) super.diskCacheStrategy(diskCacheStrategy);
	}

	@NonNull
	@Override
	@CheckResult
	public ImageRequestBuilder<TranscodeType> downsample(@NonNull DownsampleStrategy downsampleStrategy) {
		return (ImageRequestBuilder<TranscodeType>) super.downsample(downsampleStrategy);
	}

	/**
	 * Fixes the decode size in pixels instead of taking it from the target; Target.SIZE_ORIGINAL
	 * keeps the source dimension.
	 */
	@Override
	@CheckResult
	public ImageRequestBuilder<TranscodeType> override(int width, int height) {
		return (ImageRequestBuilder<TranscodeType>) super.override(width, height);
	}

	/**
	 * Sets the resource class that decoding must produce before any transcoding.
	 */
	@NonNull
	@CheckResult
	@Override
	public ImageRequestBuilder<TranscodeType> decode(@NonNull Class<?> resourceClass) {
		return (ImageRequestBuilder<TranscodeType>) super.decode(resourceClass);
	}

	/**
	 * Object cloning keeps the runtime class, so the copy is an ImageRequestBuilder and the cast
	 * holds.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public ImageRequestBuilder<TranscodeType> clone() {
		return (ImageRequestBuilder<TranscodeType>) super.clone();
	}

	@Override
	@CheckResult
	public ImageRequestBuilder<TranscodeType> load(Object model) {
		// The builder that super returns is not used; the call returns this builder, so chaining
		// stays on the ImageRequestBuilder type.
		super.load(model);
		return this;
	}

	@Override
	@CheckResult
	public ImageRequestBuilder<TranscodeType> load(Uri resourceUri) {
		super.load(resourceUri);
		return this;
	}

	@CheckResult
	public ImageRequestBuilder<TranscodeType> transition(@NonNull TransitionOptions<?, ? super TranscodeType> transitionOptions) {
		// Sets the transition played when the resource is shown, then returns this builder.
		super.transition(transitionOptions);
		return this;
	}

	/**
	 * addListener keeps earlier listeners and adds this one, while listener below replaces all of
	 * them.
	 */
	@NonNull
	@CheckResult
	@Override
	public ImageRequestBuilder<TranscodeType> addListener(@Nullable RequestListener<TranscodeType> requestListener) {
		return (ImageRequestBuilder<TranscodeType>) super.addListener(requestListener);
	}
	/**
	 * Replaces every listener set before; passing null leaves none.
	 */
	@NonNull
	@CheckResult
	@Override
	public ImageRequestBuilder<TranscodeType> listener(@Nullable RequestListener<TranscodeType> requestListener) {
		super.listener(requestListener);
		return this;
	}
}
