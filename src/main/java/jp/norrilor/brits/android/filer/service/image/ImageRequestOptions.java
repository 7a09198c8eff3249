/*
 * A RequestOptions subclass whose chained setters return ImageRequestOptions instead of the base
 * type. Each override calls the inherited method and casts the result back. The cast holds because
 * the result is this object or a clone of it, and cloning keeps the runtime class.
 * ImageRequestManager converts any default options it receives into this type.
 */
package jp.norrilor.brits.android.filer.service.image;

import android.graphics.Bitmap;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;

import com.bumptech.glide.Priority;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

public final class ImageRequestOptions extends RequestOptions implements Cloneable {
	@CheckResult
	@Override
	public ImageRequestOptions centerCrop() {
		// Scales the image so it fills the target, then crops the overflow evenly from both sides.
		return (ImageRequestOptions) super.centerCrop();
	}

	@CheckResult
	@Override
	public ImageRequestOptions centerInside() {
		// Only scales down, so the whole image fits inside the target; smaller images keep their
		// size.
		return (ImageRequestOptions) super.centerInside();
	}

	@CheckResult
	@Override
	public ImageRequestOptions circleCrop() {
		// Center-crops the image into a circle, leaving the corners transparent.
		return (ImageRequestOptions) super.circleCrop();
	}

	/**
	 * After lock, changing these options throws unless auto-clone is enabled; the call returns
	 * this same object, not a copy.
	 */
	@Override
	public ImageRequestOptions lock() {
		super.lock();
		return this;
	}

	@CheckResult
	@Override
	public ImageRequestOptions dontAnimate() {
		return (ImageRequestOptions) super.dontAnimate();
	}

	@CheckResult
	@Override
	public ImageRequestOptions dontTransform() {
		return (ImageRequestOptions) super.dontTransform();
	}

	@CheckResult
	@Override
	public ImageRequestOptions fitCenter() {
		return (ImageRequestOptions) super.fitCenter();
	}

	/**
	 * Settings present in other override the matching ones here; all other settings are kept.
	 */
	@NonNull
	@Override
	@CheckResult
	public ImageRequestOptions apply(@NonNull BaseRequestOptions<?> other) {
		return (ImageRequestOptions) super.apply(other);
	}

	@NonNull
	@CheckResult
	@Override
	public ImageRequestOptions sizeMultiplier(float sizeMultiplier) {
		return (ImageRequestOptions) super.sizeMultiplier(sizeMultiplier);
	}

	@NonNull
	@Override
	@CheckResult
	public ImageRequestOptions priority(@NonNull Priority priority) {
		return (ImageRequestOptions) super.priority(priority);
	}

	@NonNull
	@Override
	@CheckResult
	public ImageRequestOptions skipMemoryCache(boolean isCacheable) {
		return (ImageRequestOptions) super.skipMemoryCache(isCacheable);
	}

	@NonNull
	@Override
	@CheckResult
	public ImageRequestOptions onlyRetrieveFromCache(boolean retrieveOnlyFromCache) {
		return (ImageRequestOptions) super.onlyRetrieveFromCache(retrieveOnlyFromCache);
	}

	/**
	 * Shows this drawable resource while the load is running.
	 */
	@NonNull
	@Override
	@CheckResult
	public ImageRequestOptions placeholder(int placeholderResourceId) {
		return (ImageRequestOptions) super.placeholder(placeholderResourceId);
	}

	@NonNull
	@Override
	@CheckResult
	public ImageRequestOptions signature(@NonNull Key signature) {
		return (ImageRequestOptions) super.signature(signature);
	}

	@NonNull
	@Override
	@CheckResult
	public ImageRequestOptions diskCacheStrategy(@NonNull DiskCacheStrategy diskCacheStrategy) {
		return (ImageRequestOptions) super.diskCacheStrategy(diskCacheStrategy);
	}

	/**
	 * The option and its value reach decoders through the Options parameter, the same one
	 * ApkThumbnailLoader and PdfThumbnailLoader receive in decode.
	 */
	@NonNull
	@Override
	@CheckResult
	public <Y> ImageRequestOptions set(@NonNull Option<Y> option, @NonNull Y value) {
		return (ImageRequestOptions) super.set(option, value);
	}

	@NonNull
	@Override
	@CheckResult
	public ImageRequestOptions transform(@NonNull Transformation<Bitmap> transformation) {
		return (ImageRequestOptions) super.transform(transformation);
	}

	@NonNull
	@Override
	@CheckResult
	public ImageRequestOptions downsample(@NonNull DownsampleStrategy downsampleStrategy) {
		return (ImageRequestOptions) super.downsample(downsampleStrategy);
	}

	@NonNull
	@CheckResult
	@Override
	public ImageRequestOptions decode(@NonNull Class<?> resourceClass) {
		return (ImageRequestOptions) super.decode(resourceClass);
	}

	/**
	 * Both values are pixel sizes; Target.SIZE_ORIGINAL keeps the source dimension.
	 */
	@NonNull
	@Override
	@CheckResult
	public ImageRequestOptions override(int width, int height) {
		return (ImageRequestOptions) super.override(width, height);
	}

	@CheckResult
	@Override
	public ImageRequestOptions clone() {
		return (ImageRequestOptions) super.clone();
	}
}
