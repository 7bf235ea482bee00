package mobi.caltetra.radiocore.utils;

/**
 * Told by AudioFocusHelper when the audio focus is gained or lost.
 */
public interface MusicFocusable {
	void onGainedAudioFocus();

	void onLostAudioFocus(boolean canDuck);

	void onLostAudioFocusWithInternetError(boolean retry);
}
