/*
 * Foreground service that drives the shared audio player held by VestiApplication. Intents
 * carrying the ACTION_ constants arrive in onStartCommand and are routed to play, pause, toggle or
 * stop handlers. The service keeps its own State and AudioFocus fields, which those handlers
 * change, as do callbacks from the player, the audio focus helper and the music retriever task.
 * Playing builds or refreshes an ongoing notification whose buttons broadcast to the close and
 * play receivers, and those receivers send intents back here. onCreate registers the player
 * listener and the focus, media-button and remote-control setup, and onDestroy undoes them.
 */
package mobi.caltetra.radiocore.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.RemoteControlClient;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.content.ContextCompat;
import android.widget.RemoteViews;

import mobi.caltetra.radiocore.R;
import mobi.caltetra.radiocore.VestiApplication;
import mobi.caltetra.radiocore.activities.MainActivity;
import mobi.caltetra.radiocore.player.DemoPlayer;
import mobi.caltetra.radiocore.receiver.CloseNotificButtonReceiver;
import mobi.caltetra.radiocore.receiver.MusicIntentReceiver;
import mobi.caltetra.radiocore.receiver.MusicRetriever;
import mobi.caltetra.radiocore.receiver.PlayNotificButtonReceiver;
import mobi.caltetra.radiocore.utils.AudioFocusHelper;
import mobi.caltetra.radiocore.utils.MediaButtonHelper;
import mobi.caltetra.radiocore.utils.MusicFocusable;
import mobi.caltetra.radiocore.utils.NetworkUtil;
import mobi.caltetra.radiocore.utils.PrepareMusicRetrieverTask;
import mobi.caltetra.radiocore.utils.RemoteControlHelper;
import mobi.caltetra.radiocore.views.RemoteControlClientCompat;

public class PlayerService extends Service implements DemoPlayer.Listener, MusicFocusable,
		PrepareMusicRetrieverTask.MusicRetrieverPreparedListener {
	/**
	 * onStartCommand acts on toggle, play, pause and stop; it ignores any other action string and
	 * a null action.
	 */
	public static final String ACTION_TOGGLE_PLAYBACK = "mobi.caltetra.radiorus.services.action.TOGGLE_PLAYBACK";
	public static final String ACTION_PLAY = "mobi.caltetra.radiorus.services.action.PLAY";
	public static final String ACTION_PAUSE = "mobi.caltetra.radiorus.services.action.PAUSE";
	public static final String ACTION_STOP = "mobi.caltetra.radiorus.services.action.STOP";
	public static final String ACTION_SKIP = "mobi.caltetra.radiorus.services.action.SKIP";
	public static final String ACTION_REWIND = "mobi.caltetra.radiorus.services.action.REWIND";
	public static final String ACTION_URL = "mobi.caltetra.radiorus.services.action.URL";

	public static final String ACTION_MEDIA_BUTTON_LOCKSCREEN = "android.intent.action.MEDIA_BUTTON_VESTI";

	/**
	 * The same id is used by startForeground and by every notify call, so an update replaces the
	 * foreground notification instead of adding a second one.
	 */
	final int NOTIFICATION_ID = 111121111;

	/**
	 * State starts as Retrieving and becomes Stopped when the retriever task reports back; a
	 * toggle while Retrieving stops the service.
	 */
	enum State {
		Retrieving, Stopped, Preparing, Playing, Paused
	}

	/**
	 * RetryFocus marks a focus loss caused by a network error; configAndStartMediaPlayer resumes
	 * from it when a connection exists.
	 */
	enum AudioFocus {
		NoFocusNoDuck, // we don't have audio focus, and can't duck
		NoFocusCanDuck, // we don't have focus, but can play at a low volume
						// ("ducking")
		RetryFocus, Focused // we have full audio focus
	}

	State mState = State.Retrieving;
	AudioFocus mAudioFocus = AudioFocus.NoFocusNoDuck;

	AudioFocusHelper mAudioFocusHelper = null;
	MusicRetriever mRetriever;
	AudioManager mAudioManager;
	// we have to know our ComponentName in order to manipulate the
	// AudioManager's remote control stack
	ComponentName mMediaButtonReceiverComponent;

	NotificationManager mNotificationManager;
	Notification notification;
	RemoteControlClientCompat mRemoteControlClientCompat;

	/**
	 * Set when focus is lost while the player runs; configAndStartMediaPlayer clears it and
	 * resumes once the player is no longer running.
	 */
	private boolean isStoppedOnLostFocus = false;

	WifiManager.WifiLock mWifiLock;

	@Override
	public void onCreate() {
		super.onCreate();

		WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		mWifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL,
				"mylock");

		// The retriever is prepared on a background task, and onMusicRetrieverPrepared moves the
		// state from Retrieving to Stopped when it finishes.
		mRetriever = new MusicRetriever(getContentResolver());
		(new PrepareMusicRetrieverTask(mRetriever, this)).execute();

		// Without this, the player's state and error callbacks would never reach the service;
		// onDestroy removes the listener.
		configPlayerListeners();

		mAudioFocusHelper = new AudioFocusHelper(getApplicationContext(), this);

		mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		mMediaButtonReceiverComponent = new ComponentName(this,
				MusicIntentReceiver.class);

		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		// Focus is requested directly here, not through tryToGetAudioFocus, so mAudioFocus keeps
		// NoFocusNoDuck. If the request is denied, the remote control client stays null, which is
		// why later uses of it check for null.
		int result = mAudioManager.requestAudioFocus(mAudioFocusHelper,
				AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
		if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
			configRemoteControl();
		}
	}

	private void configPlayerListeners() {
		VestiApplication.getInstanceAudioPlayer(getApplicationContext())
				.addListener(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String action = intent.getAction();
		if (action != null) {
			if (action.equals(ACTION_TOGGLE_PLAYBACK))
				processTogglePlaybackRequest();
			else if (action.equals(ACTION_PLAY))
				processPlayRequest();
			else if (action.equals(ACTION_PAUSE))
				processPauseRequest();
			else if (action.equals(ACTION_STOP))
				processStopRequest();
		}
		// If the process is killed, the system does not recreate the service until a new start
		// intent arrives.
		return START_NOT_STICKY;
	}

	@SuppressWarnings("deprecation")
	private void configRemoteControl() {
		// Use the media button APIs (if available) to register ourselves for
		// media button
		// events

		MediaButtonHelper
				.registerMediaButtonEventReceiverCompat(mAudioManager,
						mMediaButtonReceiverComponent);

		// Use the remote control APIs (if available) to set the playback state

		if (mRemoteControlClientCompat == null) {
			// The explicit component makes remote and lock-screen media buttons arrive at
			// MusicIntentReceiver.
			Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON);
			intent.setComponent(mMediaButtonReceiverComponent);
			mRemoteControlClientCompat = new RemoteControlClientCompat(
					PendingIntent.getBroadcast(this /* context */,
							0 /* requestCode, ignored */, intent /* intent */,
							0 /* flags */));
			RemoteControlHelper.registerRemoteControlClient(mAudioManager,
					mRemoteControlClientCompat);
		}

		// Only the play and pause transport keys are advertised, and the state is set to playing
		// right away, before any play request.
		mRemoteControlClientCompat
				.setTransportControlFlags(RemoteControlClient.FLAG_KEY_MEDIA_PLAY
						| RemoteControlClient.FLAG_KEY_MEDIA_PAUSE);
		mRemoteControlClientCompat
				.setPlaybackState(RemoteControlClient.PLAYSTATE_PLAYING);

		mRemoteControlClientCompat
				.editMetadata(true)
				.putString(MediaMetadataRetriever.METADATA_KEY_TITLE,
						getString(R.string.app_name))
				.putBitmap(
						RemoteControlClientCompat.MetadataEditorCompat.METADATA_KEY_ARTWORK,
						BitmapFactory.decodeResource(getResources(),
								R.drawable.album_art)).apply();
	}

	private void processTogglePlaybackRequest() {
		// Retrieving stops the service, Paused or Stopped plays, and Preparing or Playing pauses.
		if (mState == State.Retrieving) {
			// we are still retrieving the songs. Give up.
			stopSelf();
		} else if (mState == State.Paused || mState == State.Stopped) {
			processPlayRequest();
		} else {
			processPauseRequest();
		}
	}

	private void processPlayRequest() {

		// With no connection the request is dropped: state, focus and notification are left
		// unchanged.
		if (NetworkUtil.getConnection(getApplicationContext())) {
			mState = State.Preparing;
			tryToGetAudioFocus();
			// The focus result is not checked, so playback goes on even if focus was refused. The
			// value 5 is what every play path passes, as 6 is on pause paths.
			VestiApplication.setAudioStream(getApplicationContext(), 5);
			setUpAsForeground();
			mState = State.Playing;
			if (mRemoteControlClientCompat != null)
				mRemoteControlClientCompat
						.setPlaybackState(RemoteControlClient.PLAYSTATE_PLAYING);

		}
	}

	void giveUpAudioFocus() {
		// The field leaves Focused only when the helper reports that the abandon succeeded.
		if (mAudioFocus == AudioFocus.Focused && mAudioFocusHelper != null
				&& mAudioFocusHelper.abandonFocus())
			mAudioFocus = AudioFocus.NoFocusNoDuck;
	}

	void tryToGetAudioFocus() {
		// Skipped when the field is already Focused, so repeated play requests don't ask again;
		// the field changes only on a granted request.
		if (mAudioFocus != AudioFocus.Focused && mAudioFocusHelper != null
				&& mAudioFocusHelper.requestFocus())
			mAudioFocus = AudioFocus.Focused;
	}

	private void processPauseRequest() {
		// A pause runs whatever the network or current state. It keeps the foreground
		// notification, whose button now shows the play icon.
		VestiApplication.setAudioStream(getApplicationContext(), 6);
		mState = State.Paused;
		updateNotification(6);
		if (mRemoteControlClientCompat != null) {
			mRemoteControlClientCompat
					.setPlaybackState(RemoteControlClient.PLAYSTATE_PAUSED);
		}
	}

	private void processStopRequest() {
		// Let go of all resources...
		stopForeground(true);
		stopSelf();
	}

	/**
	 * Shows the player notification and puts the service in the foreground,
	 * or switches the existing notification to the playing state.
	 */
	void setUpAsForeground() {

		// The first play builds the notification and enters the foreground; later plays only
		// switch the button icon through updateNotification(5).
		if (notification == null) {

			PendingIntent pi = PendingIntent.getActivity(
					getApplicationContext(),
					0,
					new Intent(getApplicationContext(), MainActivity.class),
					PendingIntent.FLAG_UPDATE_CURRENT); // Creates an
														// explicit
														// intent

			Notification.Builder builder = new Notification.Builder(
					getApplicationContext());
			builder.setTicker(getString(R.string.app_name))
					.setSmallIcon(R.drawable.icon).setOngoing(true)
					.setContentTitle(getString(R.string.app_name))
					.setContentText("Playing").setContentIntent(pi);
			notification = builder.build();
			RemoteViews contentView = new RemoteViews(getPackageName(),
					R.layout.player_notific);
			contentView.setInt(R.id.playBtn, "setColorFilter",
					ContextCompat.getColor(getBaseContext(), R.color.background));
			setListeners(contentView);
			// The custom player_notific layout replaces the standard content view, while the
			// ticker, icon and tap intent from the builder stay.
			notification.contentView = contentView;
			startForeground(NOTIFICATION_ID, notification);
		} else {
			updateNotification(5);
		}

	}

	/**
	 * 5 shows the pause icon and 6 the play icon; any other value, or a null notification, does
	 * nothing. The same Notification object is changed and posted again under NOTIFICATION_ID.
	 */
	private void updateNotification(int action) {
		if (notification != null) {
			RemoteViews remoteViews = notification.contentView;
			if (action == 5) {
				remoteViews.setImageViewResource(R.id.playBtn,
						R.drawable.ic_radio_pause_btn);
				notification.contentView = remoteViews;
				mNotificationManager.notify(NOTIFICATION_ID, notification);
			} else if (action == 6) {
				remoteViews.setImageViewResource(R.id.playBtn,
						R.drawable.ic_radio_play_btn);
				notification.contentView = remoteViews;
				mNotificationManager.notify(NOTIFICATION_ID, notification);
			}
		}

	}

	/**
	 * Both broadcasts use request code 0 but target different receiver classes, so their
	 * PendingIntents stay separate.
	 */
	public void setListeners(RemoteViews view) {
		// Close
		Intent closeIntent = new Intent(getApplicationContext(),
				CloseNotificButtonReceiver.class);
		PendingIntent pendingCloseIntent = PendingIntent.getBroadcast(
				getApplicationContext(), 0, closeIntent, 0);
		view.setOnClickPendingIntent(R.id.closeBtn, pendingCloseIntent);
		// Play
		Intent playIntent = new Intent(getApplicationContext(),
				PlayNotificButtonReceiver.class);
		PendingIntent pendingSwitchIntent = PendingIntent.getBroadcast(
				getApplicationContext(), 0, playIntent, 0);
		view.setOnClickPendingIntent(R.id.playBtn, pendingSwitchIntent);
	}

	/**
	 * Pauses or resumes the stream according to the current audio focus
	 * and refreshes the notification.
	 */
	void configAndStartMediaPlayer() {
		// NoFocusNoDuck pauses a running player and returns. RetryFocus resumes if the network is
		// up and otherwise pauses, then falls through. NoFocusCanDuck and Focused go straight to
		// the resume check below.
		if (mAudioFocus == AudioFocus.NoFocusNoDuck) {
			// If we don't have audio focus and can't duck, we have to pause.
			if (VestiApplication.isPlayerRunning()) {
				VestiApplication.setAudioStream(getApplicationContext(), 6);
				updateNotification(6);
			}
			return;
		} else if (mAudioFocus == AudioFocus.RetryFocus) {
			if (NetworkUtil.getConnection(getApplicationContext())) {
				VestiApplication.setAudioStream(getApplicationContext(), 5);
				updateNotification(5);
			} else {
				VestiApplication.setAudioStream(getApplicationContext(), 6);
				updateNotification(6);
			}
		}

		// Resumes a stream stopped by an earlier focus loss. For example, onLostAudioFocus set the
		// flag, the player stopped, and onGainedAudioFocus then called in while in Playing.
		if (isStoppedOnLostFocus && !VestiApplication.isPlayerRunning()) {
			isStoppedOnLostFocus = false;
			VestiApplication.setAudioStream(getApplicationContext(), 5);
			updateNotification(5);
		}
	}

	/**
	 * The state is set, and the service stops listening to the player, before the stream is told
	 * to stop and focus is released, so no callback in between sees Playing.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void onDestroy() {
		// Service is being killed, so make sure we release our resources
		mState = State.Stopped;
		super.onDestroy();
		VestiApplication.getInstanceAudioPlayer(getApplicationContext()).removeListener(this);
		// 7 is passed to the stream only here.
		VestiApplication.setAudioStream(getApplicationContext(), 7);
		if (mRemoteControlClientCompat != null) {
			mRemoteControlClientCompat
					.setPlaybackState(RemoteControlClient.PLAYSTATE_STOPPED);
			// Unregisters the platform client wrapped by the compat object before the media-button
			// receiver registered in configRemoteControl.
			mAudioManager.unregisterRemoteControlClient(
					mRemoteControlClientCompat.getActualRemoteControlClientObject());
		}
		mAudioManager.unregisterMediaButtonEventReceiver(mMediaButtonReceiverComponent);
		giveUpAudioFocus();
		VestiApplication.setProgressBarPlayer(7);
	}

	@Override
	public IBinder onBind(Intent intent) {
		// The Binder has no methods, so a bound client gets nothing to call; all control goes
		// through start intents.
		return new Binder();
	}

	@Override
	public void onGainedAudioFocus() {
		// The field is set first, so configAndStartMediaPlayer sees Focused and goes straight to
		// its resume check.
		mAudioFocus = AudioFocus.Focused;

		// restart media player with new focus settings
		if (mState == State.Playing)
			configAndStartMediaPlayer();
		VestiApplication.setProgressBarPlayer(5);
	}

	@Override
	public void onLostAudioFocus(boolean canDuck) {
		mAudioFocus = canDuck ? AudioFocus.NoFocusCanDuck
				: AudioFocus.NoFocusNoDuck;
		VestiApplication.setProgressBarPlayer(8);
		// start/restart/pause media player with new focus settings
		if (VestiApplication.isPlayerRunning()) {
			configAndStartMediaPlayer();
			// Set only after the call above, so that call cannot consume it; a later call after
			// focus returns does.
			isStoppedOnLostFocus = true;
		}
	}

	@Override
	public void onLostAudioFocusWithInternetError(boolean retry) {
		// If retry is true, RetryFocus lets configAndStartMediaPlayer resume when the network is
		// back or pause otherwise. If false, only the state, focus field and progress bar change.
		mState = State.Paused;
		mAudioFocus = retry ? AudioFocus.RetryFocus : AudioFocus.NoFocusNoDuck;
		VestiApplication.setProgressBarPlayer(8);
		// start/restart/pause media player with new focus settings
		if (retry)
			configAndStartMediaPlayer();
		VestiApplication.setProgressBarPlayer(8);
	}

	@Override
	public void onMusicRetrieverPrepared() {
		// Leaves Retrieving, so toggles now play or pause instead of stopping; it sets Stopped
		// whatever the current state is.
		mState = State.Stopped;
	}

	@Override
	public void onStateChanged(boolean playWhenReady, int playbackState) {
		// Only a true playWhenReady changes anything; playbackState is not read, and false leaves
		// the state as it was.
		if (playWhenReady) {
			mState = State.Playing;
			VestiApplication.setProgressBarPlayer(5);
		}
	}

	@Override
	public void onVideoSizeChanged(int width, int height,
			float pixelWidthHeightRatio) {

	}

	@Override
	public void onError(Exception e) {
		// Stopped is set without touching the notification or foreground state, so a following
		// toggle sends a play.
		mState = State.Stopped;
		VestiApplication.setProgressBarPlayer(8);
	}

}
