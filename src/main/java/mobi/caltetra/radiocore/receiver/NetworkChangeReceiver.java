/*
 * Stops and resumes the stream as connectivity changes, with VestiApplication's play-when-stop
 * flag as memory between broadcasts. When wifi and mobile are both down, a running player is
 * stopped and the flag is set. When either returns, the flag is set and the player is idle, a play
 * is sent and the flag is cleared.
 */
package mobi.caltetra.radiocore.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import mobi.caltetra.radiocore.VestiApplication;
import mobi.caltetra.radiocore.services.PlayerService;

public class NetworkChangeReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(final Context context, final Intent intent) {
		ConnectivityManager connMgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo wifi = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo mobile = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

		boolean isConnected = false;
		// Connecting counts as connected, so resuming can begin before the link is fully up; a
		// null NetworkInfo for a missing network type counts as down.
		if ((wifi != null && wifi.isConnectedOrConnecting())
				|| (mobile != null && mobile.isConnectedOrConnecting()))
			isConnected = true;

		if (isConnected) {
			if (VestiApplication.isIsPlayWhenStop()
					&& !VestiApplication.isPlayerRunning()) {
				Intent intentService = new Intent(context, PlayerService.class);
				intentService.setAction(PlayerService.ACTION_PLAY);
				VestiApplication.setProgressBarPlayer(5);
				context.startService(intentService);
				// With the flag cleared, a later reconnect restarts playback only if another
				// disconnect has stopped it again.
				VestiApplication.setIsPlayWhenStop(false);
			}
		} else {
			if (VestiApplication.isPlayerRunning()) {
				VestiApplication.setIsPlayWhenStop(true);
				Intent intentService = new Intent(context, PlayerService.class);
				intentService.setAction(PlayerService.ACTION_STOP);
				VestiApplication.setProgressBarPlayer(8);
				context.startService(intentService);
			}
		}
	}
}
