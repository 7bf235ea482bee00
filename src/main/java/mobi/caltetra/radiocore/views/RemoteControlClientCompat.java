/*
 * Forwards each call to the one platform RemoteControlClient created in the constructor.
 * getActualRemoteControlClientObject exposes that object so it can be registered with the
 * AudioManager. Metadata goes through MetadataEditorCompat: editMetadata opens an editor,
 * putString and putBitmap return the same editor for chaining, and nothing is published until
 * apply.
 */
package mobi.caltetra.radiocore.views;

import android.app.PendingIntent;
import android.graphics.Bitmap;
import android.media.RemoteControlClient;

/**
 * The lock-screen control: a RemoteControlClient built on the media-button PendingIntent.
 */
@SuppressWarnings("deprecation")
public class RemoteControlClientCompat {
	private RemoteControlClient mActualRemoteControlClient;

	public RemoteControlClientCompat(PendingIntent pendingIntent) {
		mActualRemoteControlClient = new RemoteControlClient(pendingIntent);
	}

	public MetadataEditorCompat editMetadata(boolean startEmpty) {
		// With startEmpty true the earlier metadata is cleared; with false the editor starts from
		// it.
		return new MetadataEditorCompat(mActualRemoteControlClient.editMetadata(startEmpty));
	}

	public void setPlaybackState(int state) {
		mActualRemoteControlClient.setPlaybackState(state);
	}

	public void setTransportControlFlags(int transportControlFlags) {
		mActualRemoteControlClient.setTransportControlFlags(transportControlFlags);
	}

	public RemoteControlClient getActualRemoteControlClientObject() {
		return mActualRemoteControlClient;
	}

	public static class MetadataEditorCompat {
		/**
		 * The artwork key, re-exported so callers can use putBitmap without the platform class.
		 */
		public static final int METADATA_KEY_ARTWORK = RemoteControlClient.MetadataEditor.BITMAP_KEY_ARTWORK;

		private RemoteControlClient.MetadataEditor mActualMetadataEditor;

		/**
		 * Private, so editors come only from editMetadata.
		 */
		private MetadataEditorCompat(RemoteControlClient.MetadataEditor actualMetadataEditor) {
			mActualMetadataEditor = actualMetadataEditor;
		}

		public MetadataEditorCompat putString(int key, String value) {
			mActualMetadataEditor.putString(key, value);
			return this;
		}

		public MetadataEditorCompat putBitmap(int key, Bitmap bitmap) {
			mActualMetadataEditor.putBitmap(key, bitmap);
			return this;
		}

		public void apply() {
			mActualMetadataEditor.apply();
		}
	}
}
