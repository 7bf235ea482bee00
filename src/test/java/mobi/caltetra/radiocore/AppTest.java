package mobi.caltetra.radiocore;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;

import java.io.IOException;
import java.time.Duration;
import java.time.Instant;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import mobi.caltetra.radiocore.player.DemoPlayer;
import station.StationServer;

/** Runs each test class against the station-server stand-in, and drops the app's player after each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static StationServer server;
    protected final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() throws IOException {
        server = StationServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** Robolectric's clock starts in 1970: the app's "today" is the real one. */
    @Before
    public void setClockToNow() {
        SystemClock.setCurrentTimeMillis(Instant.now().toEpochMilli());
    }

    @After
    public void dropPlayer() {
        DemoPlayer player = ReflectionHelpers.getStaticField(VestiApplication.class, "audioPlayer");
        if (player != null) {
            player.stop();
        }
        ReflectionHelpers.setStaticField(VestiApplication.class, "audioPlayer", null);
        VestiApplication.setIsPlayWhenStop(false);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets background work (tasks, the player's thread) finish and runs what it posted, until done. */
    protected static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertTrue(done.getAsBoolean());
    }
}
