/*
 * Robolectric tests of page switching in MainActivity. They cover the first screen, each
 * bottom-navigation page with its title, and the MainFragment pager, which follows its navigation
 * but ignores swipes. They also check how OnMarkerButtonClickListener swaps fragments, with an
 * enter animation chosen by index. Each test builds a fresh activity. Fragment changes are
 * committed asynchronously, so the tests run the main looper or the pending transactions before
 * checking what R.id.content_frame holds.
 */
package mobi.caltetra.radiocore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.animation.Animation;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import mobi.caltetra.radiocore.activities.MainActivity;
import mobi.caltetra.radiocore.fragments.BroadcastingFragment;
import mobi.caltetra.radiocore.fragments.LinksFragment;
import mobi.caltetra.radiocore.fragments.ScheduleFragment;
import mobi.caltetra.radiocore.fragments.VestiFragment;
import mobi.caltetra.radiocore.listeners.OnMarkerButtonClickListener;
import mobi.caltetra.radiocore.views.SlidingViewPager;

public class MainActivityTest extends AppTest {

    /**
     * Returns the fragment now placed in the activity's content frame, or null if there is none.
     */
    private static Fragment shown(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    @Test
    public void opensOnTheRadioPage() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs work posted to the main looper, such as the commit of the first fragment, before
        // checking what is shown.
        idle();
        assertTrue(shown(activity) instanceof VestiFragment);
        assertNotNull(activity.findViewById(R.id.playBtn));
        assertEquals(app.getString(R.string.radio_menu_label), activity.getTitle());
        BottomNavigationView navigation = activity.findViewById(R.id.bottom_navigation);
        assertTrue(navigation.isShown());
        assertEquals(R.id.action_radio, navigation.getSelectedItemId());
    }

    @Test
    public void bottomNavigationShowsEachPageWithItsTitle() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        BottomNavigationView navigation = activity.findViewById(R.id.bottom_navigation);
        // The three arrays are parallel: item i must show page i with title i. Radio comes last,
        // so the loop also checks going back to the starting page.
        int[] items = {R.id.action_schedule, R.id.action_broadcasting, R.id.action_links, R.id.action_radio};
        int[] titles = {R.string.schedule_menu_label, R.string.broadcasting_menu_label, R.string.links_menu_label,
                R.string.radio_menu_label};
        Class<?>[] pages = {ScheduleFragment.class, BroadcastingFragment.class, LinksFragment.class, VestiFragment.class};
        for (int i = 0; i < items.length; i++) {
            navigation.setSelectedItemId(items[i]);
            idle();
            assertEquals(pages[i], shown(activity).getClass());
            assertEquals(app.getString(titles[i]), activity.getTitle());
        }
    }

    @Test
    public void mainFragmentPagesWithItsNavigationAndIgnoresSwipes() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Placed in the content frame by hand so the pager can be reached through getViewPager.
        MainActivity.MainFragment main = new MainActivity.MainFragment();
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, main).commit();
        idle();
        SlidingViewPager pager = main.getViewPager();
        // Position 1 is the radio page, which the playBtn check confirms. The loop below expects
        // links at 0, radio at 1 and schedule at 2.
        assertEquals(1, pager.getCurrentItem());
        assertNotNull(pager.findViewById(R.id.playBtn));
        // A down touch at (100, 100). With sliding off, both handlers must answer false.
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0);
        assertFalse(pager.onInterceptTouchEvent(down));
        assertFalse(pager.onTouchEvent(down));

        BottomNavigationView navigation = main.getView().findViewById(R.id.bottom_navigation);
        int[] items = {R.id.action_links, R.id.action_schedule, R.id.action_radio};
        int[] positions = {0, 2, 1};
        for (int i = 0; i < items.length; i++) {
            // There is no idle here, so the pager is expected to move as soon as the item is
            // selected.
            navigation.setSelectedItemId(items[i]);
            assertEquals(positions[i], pager.getCurrentItem());
        }
    }

    @Test
    public void markerButtonSwapsTheFragmentWithTheSlideOfItsIndex() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // These arrays are parallel. Index 1 expects a slide from 1f, index 3 a slide from -1f,
        // and index 2 no animation. Each value is read from the animation's private mFromYValue
        // field.
        int[] indices = {1, 3, 2};
        Float[] fromY = {1f, -1f, null};
        for (int i = 0; i < indices.length; i++) {
            Fragment fragment = new LinksFragment();
            // The clicked view is passed as null, so the listener must work without it.
            new OnMarkerButtonClickListener(fragment, activity.getSupportFragmentManager(), indices[i]).onClick(null);
            // The listener's transaction is asynchronous. Running it now lets the new fragment and
            // its view be checked.
            activity.getSupportFragmentManager().executePendingTransactions();
            assertSame(fragment, shown(activity));
            Animation animation = fragment.getView().getAnimation();
            if (fromY[i] == null) {
                assertNull(animation);
            } else {
                assertEquals(fromY[i], ReflectionHelpers.getField(animation, "mFromYValue"));
            }
        }
    }
}
