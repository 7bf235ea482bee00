/*
 * Robolectric tests that drive PlayerService the way the system would: start commands with
 * actions, broadcasts whose receivers start the service again, audio-focus callbacks and
 * connectivity changes. A test builds the service and waits until its media-store query is done
 * and the player reports Stopped. It then checks playback through VestiApplication's static flags
 * and the private fields of the lock-screen RemoteControlClient. The field service holds the
 * controller of the latest service, so the helpers deliver commands to it.
 */
package mobi.caltetra.radiocore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaMetadata;
import android.media.RemoteControlClient;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import mobi.caltetra.radiocore.receiver.CloseNotificButtonReceiver;
import mobi.caltetra.radiocore.receiver.PlayNotificButtonReceiver;
import mobi.caltetra.radiocore.services.PlayerService;
import mobi.caltetra.radiocore.views.RemoteControlClientCompat;

public class PlayerServiceTest extends AppTest {
    private ServiceController<PlayerService> service;

    /** The service once its media-store query is done, playing the stream. */
    private void play() throws Exception {
        service = Robolectric.buildService(PlayerService.class).create();
        // The player's state reads Stopped only once the media-store query is done. await keeps
        // running background work and the main looper until then, for at most about 10 seconds
        // (500 × 20 ms).
        await(() -> "Stopped".equals(PlayerTest.state(service.get())));
        command(PlayerService.ACTION_PLAY);
        assertTrue(VestiApplication.isPlayerRunning());
    }

    private void command(String action) {
        // Delivers the intent as a start command with startId 1, as startService would.
        service.withIntent(new Intent(app, PlayerService.class).setAction(action)).startCommand(0, 1);
    }

    /** Sends the broadcast and hands the command that its receiver started on to the service. */
    private String broadcast(Intent intent) {
        app.sendBroadcast(intent);
        idle();
        // The shadow records a startService made by a receiver instead of running it, so it is
        // handed to the service here. Null means the receiver started nothing.
        Intent command = shadowOf(app).getNextStartedService();
        if (command == null) {
            return null;
        }
        service.withIntent(command).startCommand(0, 1);
        return command.getAction();
    }

    private static Intent mediaButton(int action, int keyCode) {
        return new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, keyCode));
    }

    @Test
    public void notificationButtonsToggleAndClose() throws Exception {
        play();
        // The notification's play button toggles: it pauses while playing and plays while paused.
        assertEquals(PlayerService.ACTION_PAUSE, broadcast(new Intent(app, PlayNotificButtonReceiver.class)));
        assertFalse(VestiApplication.isPlayerRunning());
        assertEquals(PlayerService.ACTION_PLAY, broadcast(new Intent(app, PlayNotificButtonReceiver.class)));
        assertTrue(VestiApplication.isPlayerRunning());

        // Close makes the service stop itself and remove its notification. Destroying it then
        // leaves the player Stopped and clears it from VestiApplication.
        assertEquals(PlayerService.ACTION_STOP, broadcast(new Intent(app, CloseNotificButtonReceiver.class)));
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertTrue(shadowOf(service.get()).getNotificationShouldRemoved());
        service.destroy();
        assertEquals("Stopped", PlayerTest.state(service.get()));
        assertNull(ReflectionHelpers.getStaticField(VestiApplication.class, "audioPlayer"));
    }

    @Test
    public void mediaButtonsAndNoisyAudioSendTheirCommands() throws Exception {
        play();
        Intent noisy = new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        // The headset hook and the play/pause key both map to TOGGLE_PLAYBACK.
        assertEquals(PlayerService.ACTION_TOGGLE_PLAYBACK, broadcast(mediaButton(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK)));
        assertFalse(VestiApplication.isPlayerRunning());
        // Audio becoming noisy sends nothing while paused; while playing it sends a pause, as
        // checked below.
        assertNull(broadcast(noisy));
        assertEquals(PlayerService.ACTION_TOGGLE_PLAYBACK,
                broadcast(mediaButton(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE)));
        assertTrue(VestiApplication.isPlayerRunning());
        assertEquals(PlayerService.ACTION_PAUSE, broadcast(noisy));
        assertFalse(VestiApplication.isPlayerRunning());
        assertEquals(PlayerService.ACTION_PLAY, broadcast(mediaButton(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY)));
        assertTrue(VestiApplication.isPlayerRunning());
        // Key-up events are ignored; only ACTION_DOWN sends a command.
        assertNull(broadcast(mediaButton(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PAUSE)));
        assertEquals(PlayerService.ACTION_PAUSE, broadcast(mediaButton(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PAUSE)));
        assertFalse(VestiApplication.isPlayerRunning());
        assertEquals(PlayerService.ACTION_STOP, broadcast(mediaButton(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_STOP)));
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void losingTheNetworkStopsPlaybackAndItsReturnPlaysOnce() throws Exception {
        play();
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        ShadowConnectivityManager shadowConnectivity = shadowOf(connectivity);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);

        // With no active network, the receiver stops playback and records through isIsPlayWhenStop
        // that playback should resume.
        shadowConnectivity.setActiveNetworkInfo(null);
        assertEquals(PlayerService.ACTION_STOP, broadcast(change));
        assertTrue(VestiApplication.isIsPlayWhenStop());
        // The service is destroyed, so playback can come back only through the network's return.
        service.destroy();
        assertFalse(VestiApplication.isPlayerRunning());

        shadowConnectivity.setActiveNetworkInfo(network);
        // The network's return plays and clears the flag. After a manual pause, with the flag
        // cleared, a further change sends nothing.
        assertEquals(PlayerService.ACTION_PLAY, broadcast(change));
        assertTrue(VestiApplication.isPlayerRunning());
        assertFalse(VestiApplication.isIsPlayWhenStop());
        command(PlayerService.ACTION_PAUSE);
        assertNull(broadcast(change));
    }

    @Test
    public void focusLossPausesAndGainResumesAndTheLockScreenControlFollows() throws Exception {
        play();
        // The compat wrapper is read from a private field and unwrapped so the platform client can
        // be checked directly.
        RemoteControlClient lockScreen = ((RemoteControlClientCompat) ReflectionHelpers.getField(service.get(),
                "mRemoteControlClientCompat")).getActualRemoteControlClientObject();
        // Playing has given the client a media session, the app_name title and an artwork bitmap,
        // and has set its state to PLAYING.
        assertNotNull(lockScreen.getMediaSession());
        MediaMetadata metadata = ReflectionHelpers.getField(lockScreen, "mMediaMetadata");
        assertEquals(app.getString(R.string.app_name), metadata.getString(MediaMetadata.METADATA_KEY_TITLE));
        assertNotNull(metadata.getBitmap(MediaMetadata.METADATA_KEY_ART));
        assertEquals(RemoteControlClient.PLAYSTATE_PLAYING, (int) ReflectionHelpers.getField(lockScreen, "mPlaybackState"));

        // The listener from the service's last focus request is called directly to simulate the
        // system.
        AudioManager.OnAudioFocusChangeListener focus =
                shadowOf(app.getSystemService(AudioManager.class)).getLastAudioFocusRequest().listener;
        // A full loss pauses, and regaining focus resumes.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertFalse(VestiApplication.isPlayerRunning());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertTrue(VestiApplication.isPlayerRunning());

        // The lock-screen state follows the player: PAUSED after a pause command and STOPPED once
        // the service is destroyed.
        command(PlayerService.ACTION_PAUSE);
        assertEquals(RemoteControlClient.PLAYSTATE_PAUSED, (int) ReflectionHelpers.getField(lockScreen, "mPlaybackState"));
        service.destroy();
        assertEquals(RemoteControlClient.PLAYSTATE_STOPPED, (int) ReflectionHelpers.getField(lockScreen, "mPlaybackState"));
    }

    @Test
    public void aToggleBeforeTheMediaStoreQueryStopsTheServiceAndAfterItPlays() throws Exception {
        // A paused executor holds every AsyncTask, so the media-store query does not finish until
        // runAll.
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        service = Robolectric.buildService(PlayerService.class).create();
        // A toggle that arrives before the query is done stops the service without playing.
        command(PlayerService.ACTION_TOGGLE_PLAYBACK);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertFalse(VestiApplication.isPlayerRunning());

        // The second service's query is released by runAll, and idle delivers its onPostExecute,
        // so the toggle now plays.
        service = Robolectric.buildService(PlayerService.class).create();
        background.runAll();
        idle();
        command(PlayerService.ACTION_TOGGLE_PLAYBACK);
        assertTrue(VestiApplication.isPlayerRunning());
    }
}
