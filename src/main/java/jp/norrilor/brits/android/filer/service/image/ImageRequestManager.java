/*
 * Extends Glide's RequestManager so that every builder it makes is an ImageRequestBuilder and its
 * default options are ImageRequestOptions. The as method creates the builders, and the inherited
 * asBitmap, asDrawable and load build through it, so their casts hold.
 */
package jp.norrilor.brits.android.filer.service.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

public class ImageRequestManager extends RequestManager {

	public ImageRequestManager(@NonNull Glide glide, @NonNull Lifecycle lifecycle, @NonNull RequestManagerTreeNode treeNode, @NonNull Context context) {
		super(glide, lifecycle, treeNode, context);
	}

	@Override
	protected void setRequestOptions(@NonNull RequestOptions requestOptions) {
		// Plain RequestOptions are copied into a new ImageRequestOptions, so later casts to that
		// type hold.
		super.setRequestOptions(requestOptions instanceof ImageRequestOptions
				? (ImageRequestOptions) requestOptions
				: new ImageRequestOptions().apply(requestOptions));
	}

	@NonNull
	@Override
	public <ResourceType> ImageRequestBuilder<ResourceType> as(@NonNull Class<ResourceType> resourceClass) {
		// glide and context are fields inherited from RequestManager.
		return new ImageRequestBuilder<>(glide, this, resourceClass, this.context);
	}

	@NonNull
	@Override
	public ImageRequestBuilder<Bitmap> asBitmap() {
		return (ImageRequestBuilder<Bitmap>) super.asBitmap();
	}

	@NonNull
	@Override
	public ImageRequestBuilder<Drawable> asDrawable() {
		return (ImageRequestBuilder<Drawable>) super.asDrawable();
	}

	@NonNull
	public ImageRequestBuilder<Drawable> loadUri(@NonNull Uri fileSystemUri) {
		// super.load builds through asDrawable and then as, so the returned builder is an
		// ImageRequestBuilder.
		return (ImageRequestBuilder<Drawable>) super.load(fileSystemUri);
	}
}
