/*
 * Stand-in for the ExoPlayer 1.x library, which is not served on Maven Central: just the members
 * that the app calls. It does no decoding and no audio output; it opens and reads the stream.
 */
package com.google.android.exoplayer.extractor;

import android.net.Uri;

import com.google.android.exoplayer.SampleSource;
import com.google.android.exoplayer.upstream.DataSource;

import java.io.IOException;

/**
 * Reads the media at the URI from the data source; prepare checks its format with the extractor.
 */
public final class ExtractorSampleSource implements SampleSource {
	private final Uri uri;
	private final DataSource dataSource;
	private final Extractor extractor;
	private final byte[] buffer;

	public ExtractorSampleSource(Uri uri, DataSource dataSource, int requestedBufferSize, Extractor extractor) {
		this.uri = uri;
		this.dataSource = dataSource;
		this.extractor = extractor;
		buffer = new byte[requestedBufferSize];
	}

	@Override
	public void prepare() throws IOException {
		dataSource.open(uri);
		int length = dataSource.read(buffer, 0, buffer.length);
		if (!extractor.sniff(buffer, length)) {
			throw new IOException("The media is not in the extractor's format: " + uri);
		}
	}

	@Override
	public boolean continueBuffering() throws IOException {
		return dataSource.read(buffer, 0, buffer.length) != -1;
	}

	@Override
	public void release() {
		dataSource.close();
	}
}
