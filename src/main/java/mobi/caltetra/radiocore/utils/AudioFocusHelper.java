/*
 * Registers this same instance as the focus listener with the system AudioManager, so the instance
 * that asked for focus is the one that gives it up. Each call reports true only when the manager
 * answers AUDIOFOCUS_REQUEST_GRANTED, and later focus callbacks become MusicFocusable calls.
 */
package mobi.caltetra.radiocore.utils;

import android.content.Context;
import android.media.AudioManager;

/**
 * Asks for and gives up the music stream's audio focus, and passes focus changes on to the
 * MusicFocusable.
 */
public class AudioFocusHelper implements AudioManager.OnAudioFocusChangeListener {
	private AudioManager mAudioManager;
	private MusicFocusable mFocusable;

	public AudioFocusHelper(Context ctx, MusicFocusable focusable) {
		mAudioManager = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
		mFocusable = focusable;
	}

	public boolean requestFocus() {
		return mAudioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
				AudioManager.AUDIOFOCUS_GAIN) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
	}

	public boolean abandonFocus() {
		return mAudioManager.abandonAudioFocus(this) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
	}

	@Override
	public void onAudioFocusChange(int focusChange) {
		// A short transient loss is passed on like a permanent one, with canDuck false; only
		// LOSS_TRANSIENT_CAN_DUCK passes true. Codes such as AUDIOFOCUS_GAIN_TRANSIENT match no
		// case and are ignored.
		switch (focusChange) {
			case AudioManager.AUDIOFOCUS_GAIN:
				mFocusable.onGainedAudioFocus();
				break;
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
				mFocusable.onLostAudioFocus(true);
				break;
			case AudioManager.AUDIOFOCUS_LOSS:
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
				mFocusable.onLostAudioFocus(false);
				break;
		}
	}
}
