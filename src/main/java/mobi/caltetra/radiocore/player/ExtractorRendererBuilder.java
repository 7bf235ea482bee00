package mobi.caltetra.radiocore.player;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer.MediaCodecAudioTrackRenderer;
import com.google.android.exoplayer.extractor.Extractor;
import com.google.android.exoplayer.extractor.ExtractorSampleSource;
import com.google.android.exoplayer.upstream.DefaultHttpDataSource;

/**
 * Builds the audio pipeline for a stream that one extractor parses: an HTTP data source, an
 * extractor sample source and an audio renderer.
 */
public class ExtractorRendererBuilder implements DemoPlayer.RendererBuilder {
	private static final int BUFFER_SEGMENT_SIZE = 64 * 1024;

	private final String userAgent;
	private final Uri uri;
	private final Extractor extractor;

	public ExtractorRendererBuilder(Context context, String userAgent, Uri uri, Extractor extractor) {
		this.userAgent = userAgent;
		this.uri = uri;
		this.extractor = extractor;
	}

	@Override
	public void buildRenderers(DemoPlayer player) {
		ExtractorSampleSource sampleSource = new ExtractorSampleSource(uri,
				new DefaultHttpDataSource(userAgent), BUFFER_SEGMENT_SIZE, extractor);
		player.onRenderers(new MediaCodecAudioTrackRenderer(sampleSource));
	}
}
