/*
 * Stand-in for the ExoPlayer 1.x library, which is not served on Maven Central: just the members
 * that the app calls. It does no decoding and no audio output; it opens and reads the stream.
 */
package com.google.android.exoplayer;

/**
 * Plays the media of its renderers. Events reach the listeners on the thread that made the player.
 */
public interface ExoPlayer {
	int STATE_IDLE = 1;
	int STATE_PREPARING = 2;
	int STATE_BUFFERING = 3;
	int STATE_READY = 4;
	int STATE_ENDED = 5;

	interface Listener {
		void onPlayerStateChanged(boolean playWhenReady, int playbackState);

		void onPlayerError(ExoPlaybackException error);
	}

	final class Factory {
		private Factory() {
		}

		public static ExoPlayer newInstance(int rendererCount) {
			return new ExoPlayerImpl();
		}
	}

	void addListener(Listener listener);

	void prepare(TrackRenderer... renderers);

	void setPlayWhenReady(boolean playWhenReady);

	boolean getPlayWhenReady();

	void stop();

	void release();
}
