/*
 * Stand-in for the ExoPlayer 1.x library, which is not served on Maven Central: just the members
 * that the app calls. It does no decoding and no audio output; it opens and reads the stream.
 */
package com.google.android.exoplayer;

import java.io.IOException;

/**
 * The audio renderer: it pulls the audio from its source (the stand-in neither decodes nor plays it).
 */
public class MediaCodecAudioTrackRenderer extends TrackRenderer {
	private final SampleSource source;

	public MediaCodecAudioTrackRenderer(SampleSource source) {
		this.source = source;
	}

	@Override
	protected void prepare() throws IOException {
		source.prepare();
	}

	@Override
	protected boolean doSomeWork() throws IOException {
		return source.continueBuffering();
	}

	@Override
	protected void release() {
		source.release();
	}
}
