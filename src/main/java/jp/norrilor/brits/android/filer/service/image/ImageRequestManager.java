package jp.norrilor.brits.android.filer.service.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.annotation.NonNull;

import b.a.a.m;
import b.a.a.q.h;

public class ImageRequestManager extends m {

	public ImageRequestManager(@NonNull b.a.a.e glide, @NonNull h lifecycle, @NonNull b.a.a.q.m treeNode, @NonNull Context context) {
		super(glide, lifecycle, treeNode, context);
	}

	@Override
	protected void a(@NonNull b.a.a.t.f requestOptions) {
		super.a(requestOptions instanceof ImageRequestOptions
				? (ImageRequestOptions) requestOptions
				: new ImageRequestOptions().a(requestOptions));
	}

	@NonNull
	@Override
	public <ResourceType> ImageRequestBuilder<ResourceType> a(@NonNull Class<ResourceType> resourceClass) {
		return new ImageRequestBuilder<>(b_4, this, resourceClass, this.c);
	}

	@NonNull
	@Override
	public ImageRequestBuilder<Bitmap> e() {
		return (ImageRequestBuilder<Bitmap>) super.e();
	}

	@NonNull
	@Override
	public ImageRequestBuilder<Drawable> f() {
		return (ImageRequestBuilder<Drawable>) super.f();
	}

	@NonNull
	public ImageRequestBuilder<Drawable> loadUri(@NonNull Uri fileSystemUri) {
		return (ImageRequestBuilder<Drawable>) super.a(fileSystemUri);
	}
}
