package jp.norrilor.brits.android.filer.service.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;

public class ImageRequestManager extends RequestManager {

	public ImageRequestManager(@NonNull com.bumptech.glide.Glide glide, @NonNull Lifecycle lifecycle, @NonNull com.bumptech.glide.manager.RequestManagerTreeNode treeNode, @NonNull Context context) {
		super(glide, lifecycle, treeNode, context);
	}

	@Override
	protected void setRequestOptions(@NonNull com.bumptech.glide.request.RequestOptions requestOptions) {
		super.setRequestOptions(requestOptions instanceof ImageRequestOptions
				? (ImageRequestOptions) requestOptions
				: new ImageRequestOptions().apply(requestOptions));
	}

	@NonNull
	@Override
	public <ResourceType> ImageRequestBuilder<ResourceType> as(@NonNull Class<ResourceType> resourceClass) {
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
		return (ImageRequestBuilder<Drawable>) super.load(fileSystemUri);
	}
}
