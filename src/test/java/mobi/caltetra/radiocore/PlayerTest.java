/*
 * Drives the radio player through its page and its service under Robolectric. A click on the play
 * button either asks for the storage permission or starts PlayerService with a play or pause
 * action. Robolectric only records that start, so the tests replay the recorded intent through a
 * ServiceController. They wait on the test server's list of stream clients to see a connection
 * open. They check that the page's button and the foreground notification switch between the pause
 * and play icons. Private state ("mState", "audioPlayer", "playbackState") is read by reflection,
 * so renaming those fields breaks these tests.
 */
package mobi.caltetra.radiocore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.extractor.ts.AdtsExtractor;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import mobi.caltetra.radiocore.activities.MainActivity;
import mobi.caltetra.radiocore.player.DemoPlayer;
import mobi.caltetra.radiocore.player.ExtractorRendererBuilder;
import mobi.caltetra.radiocore.services.PlayerService;

public class PlayerTest extends AppTest {

    /**
     * Robolectric's shadow keeps the resource id the drawable was inflated from, so icons compare
     * as R.drawable ids.
     */
    static int iconOf(ImageView button) {
        return shadowOf(button.getDrawable()).getCreatedFromResId();
    }

    private int notificationIcon(Notification notification) {
        // The notification's remote views are inflated into a throwaway layout, so its own playBtn
        // can be inspected like an ordinary view.
        View views = notification.contentView.apply(app, new FrameLayout(app));
        return iconOf(views.findViewById(R.id.playBtn));
    }

    private MainActivity radioPage() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    @Test
    public void playButtonPlaysTheStreamInTheForegroundAndPausesIt() throws Exception {
        // With the permission already granted the click goes straight to starting the service, not
        // to the permission request the next test covers.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        MainActivity activity = radioPage();
        ImageView play = activity.findViewById(R.id.playBtn);
        ProgressBar progress = activity.findViewById(R.id.progressBar);
        // The count is taken before the click, so the wait below looks for exactly one new client
        // whatever earlier requests left in the list.
        int streams = server.streamClients.size();
        play.performClick();
        // Robolectric records started services instead of running them; the recorded intent is
        // handed to the controller below.
        Intent command = shadowOf(app).getNextStartedService();
        assertEquals(PlayerService.ACTION_PLAY, command.getAction());

        ServiceController<PlayerService> service = Robolectric.buildService(PlayerService.class, command).create();
        // The spinner is already showing after the click, before the service has handled any
        // command.
        assertEquals(View.VISIBLE, progress.getVisibility());
        // Flags 0 and start id 1; the pause command later uses start id 2.
        service.startCommand(0, 1);
        await(() -> server.streamClients.size() == streams + 1 && progress.getVisibility() == View.INVISIBLE);
        // The User-Agent is the application name and version followed by the platform part in
        // parentheses.
        assertTrue(server.streamClients.get(streams).startsWith("ExoPlayerDemo/1.0 "));
        assertEquals(R.drawable.ic_radio_pause_btn, iconOf(play));
        Notification notification = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals(R.drawable.ic_radio_pause_btn, notificationIcon(notification));

        play.performClick();
        command = shadowOf(app).getNextStartedService();
        assertEquals(PlayerService.ACTION_PAUSE, command.getAction());
        service.withIntent(command).startCommand(0, 2);
        assertFalse(VestiApplication.isPlayerRunning());
        assertEquals(R.drawable.ic_radio_play_btn, iconOf(play));
        // This is the Notification object taken while playing, so the check passes only if its own
        // content view now shows the play icon.
        assertEquals(R.drawable.ic_radio_play_btn, notificationIcon(notification));
    }

    @Test
    public void playButtonAsksForTheStoragePermissionAndNeedsTheNetwork() {
        MainActivity activity = radioPage();
        activity.findViewById(R.id.playBtn).performClick();
        // Without the permission the click only requests it and starts nothing.
        assertEquals(MainActivity.READ_EXTERNAL_STORAGE_PERMISSION,
                shadowOf(activity).getLastRequestedPermission().requestCode);
        assertNull(shadowOf(app).getNextStartedService());
        activity.onRequestPermissionsResult(MainActivity.READ_EXTERNAL_STORAGE_PERMISSION,
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(PlayerService.ACTION_PLAY, shadowOf(app).getNextStartedService().getAction());

        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // A null active network makes the device look offline, so the click shows a toast and
        // starts no service.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        activity.findViewById(R.id.playBtn).performClick();
        assertEquals(app.getString(R.string.internet_error), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void anUnreachableOrNonAdtsStreamReachesTheServiceAsAnError() throws Exception {
        ProgressBar progress = radioPage().findViewById(R.id.progressBar);
        ServiceController<PlayerService> service = Robolectric.buildService(PlayerService.class,
                new Intent(app, PlayerService.class).setAction(PlayerService.ACTION_PLAY)).create();
        // The media-store query and the app's own player, once ready, set the state: let them come first.
        Object appExoPlayer = ReflectionHelpers.getField(
                ReflectionHelpers.getStaticField(VestiApplication.class, "audioPlayer"), "player");
        // Both conditions are awaited so that the service's own asynchronous updates cannot
        // overwrite the states this loop checks.
        await(() -> "Stopped".equals(state(service.get()))
                && ReflectionHelpers.<Integer>getField(appExoPlayer, "playbackState") == ExoPlayer.STATE_READY);
        // The first URL points at port 1 on localhost, where no stream is served. The second
        // answers, but its first bytes fail the ADTS sniff, so prepare throws.
        for (String url : new String[]{"http://localhost:1/stream", app.getString(R.string.schedule_url)}) {
            // Each pass puts the service back in "Playing" before the failing player is attached.
            service.startCommand(0, 1);
            assertEquals("Playing", state(service.get()));
            DemoPlayer player = new DemoPlayer(new ExtractorRendererBuilder(app, "test", Uri.parse(url),
                    new AdtsExtractor()));
            // The service listens to this separate player, so that player's error is what moves
            // the service to "Stopped" and shows the spinner again.
            player.addListener(service.get());
            player.prepare();
            await(() -> "Stopped".equals(state(service.get())));
            assertEquals(View.VISIBLE, progress.getVisibility());
        }
    }

    static String state(PlayerService service) {
        // The state is compared by its string form.
        return ReflectionHelpers.getField(service, "mState").toString();
    }

    @Test
    public void restartAudioStreamPlaysANewPlayerAndQualityFollowsTheConnectionType() throws Exception {
        int streams = server.streamClients.size();
        VestiApplication.setAudioStream(app, 5);
        // Setting the stream opens one connection; the restart must open a second one through a
        // new player object.
        await(() -> server.streamClients.size() == streams + 1);
        DemoPlayer first = ReflectionHelpers.getStaticField(VestiApplication.class, "audioPlayer");
        VestiApplication.restartAudioStream(app);
        assertNotSame(first, ReflectionHelpers.getStaticField(VestiApplication.class, "audioPlayer"));
        assertTrue(VestiApplication.isPlayerRunning());
        await(() -> server.streamClients.size() == streams + 2);

        VestiApplication.setCurrentConnectionType(ConnectivityManager.TYPE_MOBILE);
        // The quality last chosen fits a mobile connection, and a switch to Wi-Fi counts as a
        // change.
        assertFalse(VestiApplication.isQualityChanged(app));
        VestiApplication.setCurrentConnectionType(ConnectivityManager.TYPE_WIFI);
        assertTrue(VestiApplication.isQualityChanged(app));
    }
}
