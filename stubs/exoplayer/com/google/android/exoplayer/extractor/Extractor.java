/*
 * Stand-in for the ExoPlayer 1.x library, which is not served on Maven Central: just the members
 * that the app calls. It does no decoding and no audio output; it opens and reads the stream.
 */
package com.google.android.exoplayer.extractor;

/**
 * Parses one container format.
 */
public interface Extractor {

	/**
	 * Whether the media's first bytes are in this extractor's format.
	 */
	boolean sniff(byte[] data, int length);
}
