package mobi.caltetra.radiocore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;

import org.junit.Test;
import org.robolectric.Robolectric;

import mobi.caltetra.radiocore.activities.MainActivity;
import mobi.caltetra.radiocore.fragments.BroadcastingFragment;
import mobi.caltetra.radiocore.fragments.LinksFragment;
import mobi.caltetra.radiocore.fragments.ScheduleFragment;
import mobi.caltetra.radiocore.fragments.VestiFragment;

public class MainActivityTest extends AppTest {

    private static Fragment shown(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    @Test
    public void opensOnTheRadioPage() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        assertTrue(shown(activity) instanceof VestiFragment);
        assertNotNull(activity.findViewById(R.id.playBtn));
        assertEquals(app.getString(R.string.radio_menu_label), activity.getTitle());
        BottomNavigationView navigation = activity.findViewById(R.id.bottom_navigation);
        assertTrue(navigation.isShown());
        assertEquals(R.id.action_radio, navigation.getSelectedItemId());
    }
}
