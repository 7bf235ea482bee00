/*
 * Stand-in for the ExoPlayer 1.x library, which is not served on Maven Central: just the members
 * that the app calls. It does no decoding and no audio output; it opens and reads the stream.
 */
package com.google.android.exoplayer;

public final class ExoPlaybackException extends Exception {

	public ExoPlaybackException(Throwable cause) {
		super(cause);
	}
}
