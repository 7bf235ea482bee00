/*
 * Stand-in for the ExoPlayer 1.x library, which is not served on Maven Central: just the members
 * that the app calls. It does no decoding and no audio output; it opens and reads the stream.
 */
package com.google.android.exoplayer;

import java.io.IOException;

public interface SampleSource {

	void prepare() throws IOException;

	/**
	 * Loads the next part of the media; returns false at its end.
	 */
	boolean continueBuffering() throws IOException;

	void release();
}
