/*
 * Stand-in for the ExoPlayer 1.x library, which is not served on Maven Central: just the members
 * that the app calls. It does no decoding and no audio output; it opens and reads the stream.
 */
package com.google.android.exoplayer.upstream;

import android.net.Uri;

import java.io.IOException;

public interface DataSource {

	/**
	 * Returns the length of the data, or -1 when it is unknown.
	 */
	long open(Uri uri) throws IOException;

	/**
	 * Returns the number of bytes read, or -1 at the end of the data.
	 */
	int read(byte[] buffer, int offset, int readLength) throws IOException;

	/**
	 * May be called from another thread to end a read that blocks.
	 */
	void close();
}
