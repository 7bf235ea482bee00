/*
 * Treats the notification's play button as a toggle: if VestiApplication says the player is
 * running, it sends PlayerService a pause, otherwise a play. The choice rests on the application's
 * running flag, not on the service's own State field.
 */
package mobi.caltetra.radiocore.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import mobi.caltetra.radiocore.VestiApplication;
import mobi.caltetra.radiocore.services.PlayerService;

public class PlayNotificButtonReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		if (VestiApplication.isPlayerRunning()) {
			Intent intentService = new Intent(context, PlayerService.class);
			intentService.setAction(PlayerService.ACTION_PAUSE);
			context.startService(intentService);
		} else {
			Intent intentService = new Intent(context, PlayerService.class);
			intentService.setAction(PlayerService.ACTION_PLAY);
			context.startService(intentService);
		}
	}

}
