/*
 * Broadcast receiver for the notification's close button. Each broadcast becomes an explicit stop
 * intent to PlayerService, which leaves the foreground and stops itself.
 */
package mobi.caltetra.radiocore.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import mobi.caltetra.radiocore.services.PlayerService;

public class CloseNotificButtonReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent intentService = new Intent(context, PlayerService.class);
		intentService.setAction(PlayerService.ACTION_STOP);
		context.startService(intentService);
	}

}
