/*
 * On click, checks the read-external-storage permission. If it is not granted, it only asks the
 * activity to request it. Otherwise it hands the click to the fragment's playPauseRadio.
 */
package mobi.caltetra.radiocore.listeners;

import android.Manifest;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;
import android.view.View;

import mobi.caltetra.radiocore.activities.MainActivity;
import mobi.caltetra.radiocore.fragments.VestiFragment;

public class PlayAudioButtonListener implements View.OnClickListener {
	private MainActivity ctx;
	private VestiFragment fragment;

	public PlayAudioButtonListener(MainActivity ctx, VestiFragment fragment) {
		this.ctx = ctx;
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		int permissionCheck = ContextCompat.checkSelfPermission(ctx,
				Manifest.permission.READ_EXTERNAL_STORAGE);
		if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
			ctx.requestReadExternalStoragePermission();
		} else {
			fragment.playPauseRadio();
		}
	}

}
