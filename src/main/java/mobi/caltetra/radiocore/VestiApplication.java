/*
 * Holds one process-wide stream player, plus the play button and progress bar it drives, all in
 * static fields, so any screen or service can start, pause or stop playback. The player is built
 * lazily from the stream URL resource and prepared at once. Stopping releases it and clears the
 * field, so the next call builds a new one. Action codes 5, 6, 7 and 8 mean the same thing across
 * setAudioStream, setButtonState and setProgressBarPlayer. The views must be registered through
 * the setters first; until then their updates are silently swallowed.
 */
package mobi.caltetra.radiocore;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.google.android.exoplayer.extractor.ts.AdtsExtractor;
import com.google.android.exoplayer.util.Util;

import mobi.caltetra.radiocore.player.DemoPlayer;
import mobi.caltetra.radiocore.player.ExtractorRendererBuilder;
import mobi.caltetra.radiocore.services.PlayerService;
import mobi.caltetra.radiocore.utils.Helper;
import mobi.caltetra.radiocore.utils.NetworkUtil;

public class VestiApplication extends Application {
	private static DemoPlayer audioPlayer;
	private static ProgressBar progressBarPlayer;
	private static ImageView playBtn;
	private static boolean isPlayWhenStop = false;
	private static int currentConnectionType = -1;

	public interface Callback<T> {
		void onSuccess(T model);

		void onError(int errorCode);
	}

	/**
	 * The recorded type starts at -1, so this stays true until setCurrentConnectionType is called,
	 * unless NetworkUtil itself reports -1.
	 */
	public static boolean isQualityChanged(Context ctx) {
		return currentConnectionType !=  NetworkUtil.getConnectionType(ctx);
	}

	public static void setCurrentConnectionType(int currentConnectionType) {
		VestiApplication.currentConnectionType = currentConnectionType;
	}

	private static String getURL(Context ctx) {
		return ctx.getResources().getString(R.string.audio_stream_url);
	}

	/**
	 * Builds only when no player exists: it shows the progress bar (action 8), then prepares the
	 * stream. Later calls return the same instance until action 7 clears the field.
	 */
	public static DemoPlayer getInstanceAudioPlayer(Context ctx) {
		if (audioPlayer == null) {
			String userAgent = Util.getUserAgent(ctx, "ExoPlayerDemo");
			String url = getURL(ctx);
			audioPlayer = new DemoPlayer(new ExtractorRendererBuilder(ctx,
					userAgent, Uri.parse(url), new AdtsExtractor()));
			setProgressBarPlayer(8);
			audioPlayer.prepare();
		}
		return audioPlayer;
	}

	public static boolean isPlayerRunning() {
		return audioPlayer != null && audioPlayer.getPlayWhenReady();
	}

	/**
	 * Stop releases and nulls the player, so the play step that follows builds and prepares a
	 * fresh one rather than resuming the released instance.
	 */
	public static void restartAudioStream(Context ctx) {
		setAudioStream(ctx, 7);
		setAudioStream(ctx, 5);
	}

	// Actions: 5 plays, 6 pauses, 7 stops and releases the player
	public static void setAudioStream(Context ctx, int action) {
		switch (action) {
			case 7:
				// Going through getInstanceAudioPlayer means stopping with no player first creates
				// one, so audioPlayer is non-null for release.
				getInstanceAudioPlayer(ctx).stop();
				audioPlayer.release();
				setButtonState(ctx, 7);
				// Clearing the field after release forces the next getInstanceAudioPlayer call to
				// build a new player instead of handing out the released one.
				audioPlayer = null;
				break;
			case 5:
				getInstanceAudioPlayer(ctx).setPlayWhenReady(true);
				setButtonState(ctx, 5);
				// Before API 21 the media button event is broadcast manually
				if (Helper.getApiLvlDevice() < Build.VERSION_CODES.LOLLIPOP) {
					Intent mediaButtonIntent = new Intent(PlayerService.ACTION_MEDIA_BUTTON_LOCKSCREEN);
					mediaButtonIntent.putExtra(Intent.EXTRA_KEY_EVENT,
							new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE));
					ctx.sendBroadcast(mediaButtonIntent);
				}
				break;
			case 6:
				getInstanceAudioPlayer(ctx).setPlayWhenReady(false);
				setButtonState(ctx, 6);
				break;
		}
	}

	/**
	 * Actions 5 and 7 hide the bar, 8 shows it, and any other value does nothing. Exceptions,
	 * including a bar not yet registered, are ignored.
	 */
	public static void setProgressBarPlayer(int action) {
		switch (action) {
			case 5:
				try {
					progressBarPlayer.setVisibility(View.INVISIBLE);
				} catch (Exception e) {
				}
				break;
			case 7:
				try {
					progressBarPlayer.setVisibility(View.INVISIBLE);
				} catch (Exception e) {
				}
				break;
			case 8:
				try {
					progressBarPlayer.setVisibility(View.VISIBLE);
				} catch (Exception e) {
				}
				break;
		}
	}

	/**
	 * Action 5 shows the pause icon, while 6 and 7 show the play icon. Any exception, such as no
	 * button registered yet, is ignored.
	 */
	public static void setButtonState(Context ctx, int action) {
		switch (action) {
			case 5:
				try {
					playBtn.setImageDrawable(ctx.getResources().getDrawable(R.drawable.ic_radio_pause_btn));
				} catch (Exception e) {
				}
				break;
			case 7:
				try {
					playBtn.setImageDrawable(ctx.getResources().getDrawable(R.drawable.ic_radio_play_btn));
				} catch (Exception e) {
				}
				break;
			case 6:
				try {
					playBtn.setImageDrawable(ctx.getResources().getDrawable(R.drawable.ic_radio_play_btn));
				} catch (Exception e) {
				}
				break;
		}
	}

	public static void setProgressBarPlayer(ProgressBar progressBarPlayer) {
		VestiApplication.progressBarPlayer = progressBarPlayer;
	}

	public static void setPlayBtn(ImageView playBtn) {
		VestiApplication.playBtn = playBtn;
	}

	public static boolean isIsPlayWhenStop() {
		return isPlayWhenStop;
	}

	public static void setIsPlayWhenStop(boolean isPlayWhenStop) {
		VestiApplication.isPlayWhenStop = isPlayWhenStop;
	}
}
