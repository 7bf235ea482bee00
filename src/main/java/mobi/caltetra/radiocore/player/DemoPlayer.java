package mobi.caltetra.radiocore.player;

import com.google.android.exoplayer.ExoPlaybackException;
import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.TrackRenderer;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Wraps an ExoPlayer whose renderers come from a RendererBuilder, and passes its state changes and
 * errors, on the thread that made it, to the listeners.
 */
public class DemoPlayer implements ExoPlayer.Listener {

	/**
	 * Builds the renderers for the player and hands them to onRenderers.
	 */
	public interface RendererBuilder {
		void buildRenderers(DemoPlayer player);
	}

	public interface Listener {
		void onStateChanged(boolean playWhenReady, int playbackState);

		void onError(Exception e);

		void onVideoSizeChanged(int width, int height, float pixelWidthHeightRatio);
	}

	private final RendererBuilder rendererBuilder;
	private final ExoPlayer player;
	private final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<>();

	public DemoPlayer(RendererBuilder rendererBuilder) {
		this.rendererBuilder = rendererBuilder;
		player = ExoPlayer.Factory.newInstance(1);
		player.addListener(this);
	}

	public void addListener(Listener listener) {
		listeners.add(listener);
	}

	public void removeListener(Listener listener) {
		listeners.remove(listener);
	}

	public void prepare() {
		rendererBuilder.buildRenderers(this);
	}

	void onRenderers(TrackRenderer audioRenderer) {
		player.prepare(audioRenderer);
	}

	public void setPlayWhenReady(boolean playWhenReady) {
		player.setPlayWhenReady(playWhenReady);
	}

	public boolean getPlayWhenReady() {
		return player.getPlayWhenReady();
	}

	/**
	 * Ends the loading and closes the stream.
	 */
	public void stop() {
		player.stop();
	}

	/**
	 * Frees the player for good; it is not used again.
	 */
	public void release() {
		player.release();
	}

	@Override
	public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
		for (Listener listener : listeners) {
			listener.onStateChanged(playWhenReady, playbackState);
		}
	}

	@Override
	public void onPlayerError(ExoPlaybackException e) {
		for (Listener listener : listeners) {
			listener.onError(e);
		}
	}
}
