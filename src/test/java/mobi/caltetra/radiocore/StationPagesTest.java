/*
 * Checks the schedule, broadcasting and banner pages and their DAOs against the test server. A
 * shared callback records each success model, or each error, in one list. An error is recorded as
 * its code only when it arrives on the main thread. Anywhere else it is recorded as a marker
 * string, so an assertion such as assertEquals(4, …) also proves main-thread delivery. page()
 * opens the activity on one bottom-navigation item, and noNetwork() makes the device look offline
 * for the calls that follow it.
 */
package mobi.caltetra.radiocore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.time.LocalTime;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;

import mobi.caltetra.radiocore.activities.MainActivity;
import mobi.caltetra.radiocore.dao.BannerDAO;
import mobi.caltetra.radiocore.dao.BroadcastingDAO;
import mobi.caltetra.radiocore.dao.DeviceTokenDAO;
import mobi.caltetra.radiocore.dao.ScheduleDAO;
import mobi.caltetra.radiocore.models.Banner;
import mobi.caltetra.radiocore.models.Schedule;

public class StationPagesTest extends AppTest {
    /**
     * A copy-on-write list, because callbacks may add to it from other threads while await polls
     * it from the test thread.
     */
    private final List<Object> results = new CopyOnWriteArrayList<>();
    private final VestiApplication.Callback callback = new VestiApplication.Callback() {
        public void onSuccess(Object model) {
            results.add(model);
        }

        public void onError(int errorCode) {
            results.add(Looper.myLooper() == Looper.getMainLooper() ? errorCode : "off the main thread");
        }
    };

    private MainActivity page(int item) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationView) activity.findViewById(R.id.bottom_navigation)).setSelectedItemId(item);
        idle();
        return activity;
    }

    private void noNetwork() {
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
    }

    @Test
    public void schedulePageShowsTodayScrolledToNowAndExpandsEpisodes() throws Exception {
        RecyclerView list = page(R.id.action_schedule).findViewById(R.id.schedule_recycler_view);
        await(() -> list.getAdapter() != null && list.getChildCount() > 0);
        assertEquals(10, list.getAdapter().getItemCount());
        // The current row's index is the count of programme start hours already reached. At 14:30,
        // the hours 6, 9, 10, 12 and 13 have passed, so now is 5. Before 6:00 it is 0, the first
        // row.
        int now = 0;
        for (int start : new int[]{6, 9, 10, 12, 13, 15, 17, 20, 22}) {
            now += LocalTime.now().getHour() >= start ? 1 : 0;
        }
        LinearLayoutManager layout = (LinearLayoutManager) list.getLayoutManager();
        // The list must have scrolled away from the top, unless the current row is the first one.
        assertTrue(layout.findFirstVisibleItemPosition() > 0 || now == 0);
        assertTrue(layout.findFirstVisibleItemPosition() <= now && now <= layout.findLastVisibleItemPosition());

        int withEpisode = 0;
        int without = 0;
        // Only the rows laid out on screen are checked, and both kinds must appear among them.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView episode = row.findViewById(R.id.program_descroption);
            View arrow = row.findViewById(R.id.arrow);
            boolean hasEpisode = episode.getText().length() > 0;
            assertEquals(hasEpisode ? View.VISIBLE : View.GONE, arrow.getVisibility());
            // A click expands a row only if it has an episode, turning its arrow by 180 degrees. A
            // second click collapses it again.
            row.performClick();
            assertEquals(hasEpisode ? View.VISIBLE : View.GONE, episode.getVisibility());
            assertEquals(hasEpisode ? 180f : 0f, arrow.getRotation(), 0f);
            row.performClick();
            assertEquals(View.GONE, episode.getVisibility());
            withEpisode += hasEpisode ? 1 : 0;
            without += hasEpisode ? 0 : 1;
        }
        assertTrue(withEpisode > 0 && without > 0);
    }

    @Test
    public void scheduleComesAfterItsCacheOnceAndTheCacheStaysWithoutNetwork() throws Exception {
        // A cached read on an empty cache. The wait for exactly one result, and that result's cast
        // to Schedule, show that this read reported nothing.
        new ScheduleDAO(app, callback).getCachedSchedulesList();
        ScheduleDAO dao = new ScheduleDAO(app, callback);
        dao.getSchedulesList();
        await(() -> results.size() == 1);
        assertEquals(10, ((Schedule) results.get(0)).getData().size());

        results.clear();
        dao = new ScheduleDAO(app, callback);
        dao.getCachedSchedulesList();
        // This is read without waiting, so a filled cache is delivered synchronously.
        assertEquals(10, ((Schedule) results.get(0)).getData().size());
        dao.getSchedulesList();
        await(() -> results.size() == 2);
        // Once the cache has answered, the network fetch reports error code 4 instead of a second
        // copy.
        assertEquals(4, results.get(1));

        results.clear();
        noNetwork();
        dao = new ScheduleDAO(app, callback);
        dao.getCachedSchedulesList();
        dao.getSchedulesList();
        await(() -> results.size() >= 2);
        // After the first two results the queued work is drained, and the size check proves no
        // late third callback arrives.
        idle();
        assertEquals(2, results.size());
        assertEquals(10, ((Schedule) results.get(0)).getData().size());
        assertEquals(4, results.get(1));
    }

    @Test
    public void broadcastingPageLaysTheFrequenciesOutInColumns() throws Exception {
        MainActivity activity = page(R.id.action_broadcasting);
        HorizontalScrollView scroller = activity.findViewById(R.id.horizontalScrollView);
        await(() -> scroller.getChildCount() > 0);
        LinearLayout columns = (LinearLayout) scroller.getChildAt(0);
        // Rows per column are the scroller's height less one default margin, divided by the row
        // height. With room for 5, the 12 stations take (12+4)/5 = 3 columns, and the first column
        // holds 5.
        int perColumn = (scroller.getHeight() - (int) app.getResources().getDimension(R.dimen.default_margin))
                / (int) app.getResources().getDimension(R.dimen.broadcast_item_height);
        assertTrue(perColumn > 0);
        assertEquals((12 + perColumn - 1) / perColumn, columns.getChildCount());
        ListView first = (ListView) columns.getChildAt(0);
        assertEquals(Math.min(12, perColumn), first.getAdapter().getCount());
        // Each column is three quarters of the scroller's width, for example 300 of 400 pixels.
        assertEquals(scroller.getWidth() - scroller.getWidth() / 4, first.getLayoutParams().width);
        TextView row = first.getAdapter().getView(0, null, first).findViewById(R.id.tv);
        assertEquals(app.getString(R.string.schedule_item, "Москва", "66.44 УКВ"), row.getText().toString());

        BottomNavigationView bar = activity.findViewById(R.id.bottom_navigation);
        bar.setSelectedItemId(R.id.action_radio);
        idle();
        bar.setSelectedItemId(R.id.action_broadcasting);
        idle();
        HorizontalScrollView again = activity.findViewById(R.id.horizontalScrollView);
        await(() -> again.getChildCount() > 0);
        // Leaving the page and coming back builds the columns anew, and their count must match the
        // first build.
        assertEquals(columns.getChildCount(), ((LinearLayout) again.getChildAt(0)).getChildCount());

        noNetwork();
        new BroadcastingDAO(app, callback).getBroadcastList();
        await(() -> results.contains(4));
    }

    @Test
    public void bannersComeFromTheServerAndAreEmptyWithoutNetwork() throws Exception {
        new BannerDAO(app, callback).getBannersList();
        await(() -> results.size() == 1);
        List<Banner> banners = (List<Banner>) results.get(0);
        assertEquals(2, banners.size());
        assertEquals("banner_main.png", banners.get(0).getFile());
        assertEquals("http://localhost:8089/", banners.get(0).getUrl());

        noNetwork();
        new BannerDAO(app, callback).getBannersList();
        await(() -> results.size() == 2);
        // Without a network the banners arrive as an empty list through onSuccess, not as an
        // error.
        assertEquals(new ArrayList<Banner>(), results.get(1));
    }

    @Test
    public void deviceTokenReachesTheServerWithTheDeviceTypeAndVersion() throws Exception {
        int before = server.registrations.size();
        new DeviceTokenDAO().sendDeviceGcmToken(app, "token-1");
        await(() -> server.registrations.size() == before + 1);
        assertEquals("token-1", server.registrations.get(before).get("token"));
        // The registration carries the device type as the string "2" and the application version
        // as "1.0".
        assertEquals("2", server.registrations.get(before).get("device_type"));
        assertEquals("1.0", server.registrations.get(before).get("application_version"));
    }
}
