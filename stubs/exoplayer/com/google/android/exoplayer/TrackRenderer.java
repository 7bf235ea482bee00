/*
 * Stand-in for the ExoPlayer 1.x library, which is not served on Maven Central: just the members
 * that the app calls. It does no decoding and no audio output; it opens and reads the stream.
 */
package com.google.android.exoplayer;

import java.io.IOException;

/**
 * Renders one track. The player's thread prepares it, has it work while playing and releases it.
 */
public abstract class TrackRenderer {

	protected abstract void prepare() throws IOException;

	/**
	 * Returns false once the track has ended.
	 */
	protected abstract boolean doSomeWork() throws IOException;

	protected abstract void release();
}
