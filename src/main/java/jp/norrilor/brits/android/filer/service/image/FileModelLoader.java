/*
 * Turns a FileItem model into itself as Glide data, so decoders registered for FileItem, such as
 * the APK decoder, can run on it. buildLoadData keys each load by the item's id and supplies a
 * FileFetcher. The fetcher checks that the item can be read, then passes the item straight to the
 * callback without opening it.
 */
package jp.norrilor.brits.android.filer.service.image;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Priority;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.signature.ObjectKey;

import java.io.FileNotFoundException;

import jp.norrilor.brits.android.filer.model.file.FileItem;

public class FileModelLoader implements ModelLoader<FileItem, FileItem> {

	@Override
	public boolean handles(@NonNull FileItem model) {
		// Accepts every item; whether the item is usable is checked later, in loadData.
		return true;
	}

	@Nullable
	@Override
	public ModelLoader.LoadData<FileItem> buildLoadData(@NonNull FileItem model, int width, int height, @NonNull Options options) {
		// The cache key is the item id alone, so two items with the same id share cached results.
		return new ModelLoader.LoadData<>(new ObjectKey(model.getId()), new FileFetcher(model));
	}

	public static class Factory implements ModelLoaderFactory<FileItem, FileItem> {
		@NonNull
		@Override
		public ModelLoader<FileItem, FileItem> build(@NonNull MultiModelLoaderFactory multiFactory) {
			// The loader holds no state, so building a fresh one each time is enough.
			return new FileModelLoader();
		}

		@Override
		public void teardown() {
		}
	}

	static class FileFetcher implements DataFetcher<FileItem> {
		private final FileItem file;

		public FileFetcher(FileItem file) {
			this.file = file;
		}

		@Override
		public void loadData(@NonNull Priority priority, @NonNull DataFetcher.DataCallback<? super FileItem> callback) {
			// Only an available, readable non-directory item is handed on; any other fails the load.
			if (file != null && file.exists() && !file.isDirectory() && file.canRead()) {
				callback.onDataReady(file);
			} else {
				callback.onLoadFailed(new FileNotFoundException(String.valueOf(file)));
			}
		}

		/**
		 * loadData opens nothing, so cleanup and cancel have nothing to release or stop.
		 */
		@Override
		public void cleanup() {

		}

		@Override
		public void cancel() {

		}

		@NonNull
		@Override
		public Class<FileItem> getDataClass() {
			return FileItem.class;
		}

		@NonNull
		@Override
		public DataSource getDataSource() {
			// Reported as local, so Glide treats the data as coming from the device.
			return DataSource.LOCAL;
		}
	}
}
