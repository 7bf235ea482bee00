/*
 * Registers the platform RemoteControlClient inside a RemoteControlClientCompat with the
 * AudioManager, using the deprecated call with its warning suppressed.
 */
package mobi.caltetra.radiocore.utils;

import android.media.AudioManager;

import mobi.caltetra.radiocore.views.RemoteControlClientCompat;

public class RemoteControlHelper {

	@SuppressWarnings("deprecation")
	public static void registerRemoteControlClient(AudioManager audioManager,
			RemoteControlClientCompat remoteControlClient) {
		audioManager.registerRemoteControlClient(remoteControlClient.getActualRemoteControlClientObject());
	}
}
