package mobi.caltetra.radiocore.receiver;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.MediaStore;

/**
 * Reads the device's music from the media store.
 */
public class MusicRetriever {
	private ContentResolver mContentResolver;

	public MusicRetriever(ContentResolver contentResolver) {
		mContentResolver = contentResolver;
	}

	/**
	 * Queries the media store for music; blocks, so it runs off the main thread.
	 */
	public void prepare() {
		Cursor cursor = mContentResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				new String[]{MediaStore.Audio.Media._ID}, MediaStore.Audio.Media.IS_MUSIC + " = 1",
				null, null);
		if (cursor != null) {
			cursor.close();
		}
	}
}
