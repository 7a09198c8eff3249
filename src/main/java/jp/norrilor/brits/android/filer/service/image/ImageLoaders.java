/*
 * Returns Glide's request manager for a context, typed as ImageRequestManager; the cast throws
 * ClassCastException unless Glide creates managers of that class.
 */
package jp.norrilor.brits.android.filer.service.image;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;

public final class ImageLoaders {

	public static ImageRequestManager getGlide(@NonNull Context context) {
		return (ImageRequestManager) Glide.with(context);
	}
}
