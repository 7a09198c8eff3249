package jp.norrilor.brits.android.filer.service.image;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import b.a.a.j;

import com.bumptech.glide.load.i;
import com.bumptech.glide.load.o.n;
import com.bumptech.glide.load.o.o;
import com.bumptech.glide.load.o.r;

import jp.norrilor.brits.android.filer.model.file.FileItem;

/**
 * Passes the FileItem through unchanged. The real decoding is done by the decoders registered for
 * FileItem.
 */
public class FileModelLoader implements n<FileItem, FileItem> {

	@Override
	public boolean a(@NonNull FileItem model) {
		return true;
	}

	@Nullable
	@Override
	public n.a_2<FileItem> a(@NonNull FileItem model, int width, int height, @NonNull i options) {
		// The cache key is built from the item id, so two items with the same id share cached
		// results.
		return new n.a_2<>(new b.a.a.u.b_2(model.getId()), new FileFetcher(model));
	}

	public static class Factory implements o<FileItem, FileItem> {
		@NonNull
		@Override
		public n<FileItem, FileItem> a(@NonNull r multiFactory) {
			return new FileModelLoader();
		}
	}

	static class FileFetcher implements com.bumptech.glide.load.m.d<FileItem> {
		private final FileItem file;

		public FileFetcher(FileItem file) {
			this.file = file;
		}

		@Override
		public void a(@NonNull j priority, @NonNull com.bumptech.glide.load.m.d.a_2<? super FileItem> callback) {
			// Only an available, readable non-directory item is handed on.
			if (file != null && file.isAvailable() && !file.isDirectory() && file.canRead()) {
				callback.a(file);
			}
		}

		@Override
		public void b() {

		}

		/**
		 * Nothing is opened or held, so there is nothing to stop or release.
		 */
		@Override
		public void cancel() {

		}

		@NonNull
		@Override
		public Class<FileItem> a() {
			return FileItem.class;
		}

		@NonNull
		@Override
		public com.bumptech.glide.load.a_2 c() {
			return com.bumptech.glide.load.a_2.LOCAL;
		}
	}
}
