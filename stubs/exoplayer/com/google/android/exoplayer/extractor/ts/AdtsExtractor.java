/*
 * Stand-in for the ExoPlayer 1.x library, which is not served on Maven Central: just the members
 * that the app calls. It does no decoding and no audio output; it opens and reads the stream.
 */
package com.google.android.exoplayer.extractor.ts;

import com.google.android.exoplayer.extractor.Extractor;

/**
 * AAC in ADTS frames.
 */
public final class AdtsExtractor implements Extractor {

	/**
	 * A frame header starts with the 12-bit sync word 0xFFF, then the MPEG version bit and the
	 * layer, always 00.
	 */
	@Override
	public boolean sniff(byte[] data, int length) {
		return length >= 2 && (data[0] & 0xFF) == 0xFF && (data[1] & 0xF6) == 0xF0;
	}
}
