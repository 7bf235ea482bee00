/*
 * Turns system audio broadcasts into PlayerService commands. When audio is becoming noisy, it
 * pauses the service, but only if the player is running. For media buttons it acts on key-down
 * only and maps the key code to toggle, play, pause or stop.
 */
package mobi.caltetra.radiocore.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import mobi.caltetra.radiocore.VestiApplication;
import mobi.caltetra.radiocore.services.PlayerService;

public class MusicIntentReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(
				android.media.AudioManager.ACTION_AUDIO_BECOMING_NOISY)) {
			if (VestiApplication.isPlayerRunning()) {
				Intent intentService = new Intent(context, PlayerService.class);
				intentService.setAction(PlayerService.ACTION_PAUSE);
				context.startService(intentService);
			}
		} else if (intent.getAction().equals(Intent.ACTION_MEDIA_BUTTON)) {

			KeyEvent keyEvent = (KeyEvent) intent.getExtras().get(
					Intent.EXTRA_KEY_EVENT);

			// A press delivers both a down and an up event, so ignoring all but down sends exactly
			// one command per press.
			if (keyEvent.getAction() != KeyEvent.ACTION_DOWN) {
				return;
			}

			Intent intentService = new Intent(context, PlayerService.class);

			switch (keyEvent.getKeyCode()) {
			case KeyEvent.KEYCODE_HEADSETHOOK:
			case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
				intentService.setAction(PlayerService.ACTION_TOGGLE_PLAYBACK);
				break;
			case KeyEvent.KEYCODE_MEDIA_PLAY:
				intentService.setAction(PlayerService.ACTION_PLAY);
				break;
			case KeyEvent.KEYCODE_MEDIA_PAUSE:
				intentService.setAction(PlayerService.ACTION_PAUSE);
				break;
			case KeyEvent.KEYCODE_MEDIA_STOP:
				intentService.setAction(PlayerService.ACTION_STOP);
				break;
			}
			// An unmapped key code leaves the intent with no action; the service is still started,
			// but onStartCommand ignores a null action.
			context.startService(intentService);
		}
	}
}
