/*
 * Stand-in for the ExoPlayer 1.x library, which is not served on Maven Central: just the members
 * that the app calls. It does no decoding and no audio output; it opens and reads the stream.
 */
package com.google.android.exoplayer.upstream;

import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reads over HTTP, sending the given User-Agent.
 */
public class DefaultHttpDataSource implements DataSource {
	private static final int TIMEOUT_MILLIS = 8000;

	private final String userAgent;
	private volatile HttpURLConnection connection;
	private volatile InputStream inputStream;

	public DefaultHttpDataSource(String userAgent) {
		this.userAgent = userAgent;
	}

	@Override
	public long open(Uri uri) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
		this.connection = connection;
		connection.setConnectTimeout(TIMEOUT_MILLIS);
		connection.setReadTimeout(TIMEOUT_MILLIS);
		connection.setRequestProperty("User-Agent", userAgent);
		int responseCode = connection.getResponseCode();
		if (responseCode < 200 || responseCode > 299) {
			close();
			throw new IOException("Response code " + responseCode + ": " + uri);
		}
		inputStream = connection.getInputStream();
		return connection.getContentLengthLong();
	}

	@Override
	public int read(byte[] buffer, int offset, int readLength) throws IOException {
		InputStream in = inputStream;
		if (in == null) {
			throw new IOException("Closed");
		}
		return in.read(buffer, offset, readLength);
	}

	@Override
	public void close() {
		HttpURLConnection connection = this.connection;
		this.connection = null;
		inputStream = null;
		if (connection != null) {
			connection.disconnect();
		}
	}
}
