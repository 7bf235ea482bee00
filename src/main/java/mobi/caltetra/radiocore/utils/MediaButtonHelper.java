/*
 * Registers the given component for media-button events through AudioManager's deprecated call,
 * with the deprecation warning suppressed.
 */
package mobi.caltetra.radiocore.utils;

import android.content.ComponentName;
import android.media.AudioManager;

public class MediaButtonHelper {

	@SuppressWarnings("deprecation")
	public static void registerMediaButtonEventReceiverCompat(AudioManager audioManager,
			ComponentName receiver) {
		audioManager.registerMediaButtonEventReceiver(receiver);
	}
}
