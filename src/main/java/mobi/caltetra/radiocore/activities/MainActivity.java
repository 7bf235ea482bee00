/*
 * Hosts the app's screens: four fragments created once and swapped into a single content frame by
 * the bottom navigation, with the toolbar title updated to match. The activity also requests
 * storage and phone permissions for the radio fragment. When a permission is granted, it calls
 * back into that same fragment to finish playing or calling. The nested MainFragment is a separate
 * pager-based layout with three pages, driven by its own bottom navigation.
 */
package mobi.caltetra.radiocore.activities;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import mobi.caltetra.radiocore.R;
import mobi.caltetra.radiocore.fragments.BroadcastingFragment;
import mobi.caltetra.radiocore.fragments.LinksFragment;
import mobi.caltetra.radiocore.fragments.ScheduleFragment;
import mobi.caltetra.radiocore.fragments.VestiFragment;
import mobi.caltetra.radiocore.views.SlidingViewPager;

public class MainActivity extends AppCompatActivity {
    /**
     * Request codes that onRequestPermissionsResult uses to route each result back to the matching
     * radio-fragment action.
     */
    public static final int READ_EXTERNAL_STORAGE_PERMISSION = 1;
    public static final int CALL_PHONE_PERMISSION = 2;

    private Toolbar toolbar;
    private BottomNavigationView bottomNavigationView;
    /**
     * Order matters: 0 links, 1 radio, 2 schedule, 3 broadcasting. onCreate and the navigation
     * handler index directly into this array.
     */
    private Fragment pages[];
    /**
     * Kept separately so permission results reach the same radio instance that sits at index 1 and
     * is shown on screen.
     */
    private VestiFragment radioFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Passing null instead of the saved bundle means previously attached fragments are not
        // restored, so the new instances from initFragments are the only ones in play.
        super.onCreate(null);
        setContentView(R.layout.activity_main);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        initFragments();
        initBottomNavigationView();
        // Starts on the radio page; the title below must match the page chosen here.
        setCurrentFragment(1);
        setTitle(R.string.radio_menu_label);
    }

    /**
     * Asks only when not already granted, so no callback arrives in that case and the caller must
     * handle an existing grant itself. A granted result triggers playPauseRadio.
     */
    public void requestReadExternalStoragePermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    READ_EXTERNAL_STORAGE_PERMISSION);
        }
    }

    /**
     * Same pattern as the storage request; a granted result leads to callPhoneNumber on the radio
     * fragment.
     */
    public void requestCallPhonePermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CALL_PHONE},
                    CALL_PHONE_PERMISSION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case READ_EXTERNAL_STORAGE_PERMISSION:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    radioFragment.playPauseRadio();
                }
                break;
            case CALL_PHONE_PERMISSION:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    radioFragment.callPhoneNumber();
                }
                break;
        }
    }

    private void initFragments() {
        radioFragment = new VestiFragment();
        // Each tab's fragment is created once and reused, so switching tabs reattaches the same
        // instance rather than building a new one.
        pages = new Fragment[]{new LinksFragment(), radioFragment, new ScheduleFragment(), new BroadcastingFragment()};
    }

    private void initBottomNavigationView() {
        bottomNavigationView = findViewById(R.id.bottom_navigation);
        bottomNavigationView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                // Returning false for an unknown id tells BottomNavigationView not to mark that
                // item as selected.
                boolean res = false;
                int itemId = item.getItemId();
                if (itemId == R.id.action_radio) {
                    setCurrentFragment(1);
                    setTitle(R.string.radio_menu_label);
                    res = true;
                } else if (itemId == R.id.action_schedule) {
                    setCurrentFragment(2);
                    setTitle(R.string.schedule_menu_label);
                    res = true;
                } else if (itemId == R.id.action_links) {
                    setCurrentFragment(0);
                    setTitle(R.string.links_menu_label);
                    res = true;
                } else if (itemId == R.id.action_broadcasting) {
                    setCurrentFragment(3);
                    setTitle(R.string.broadcasting_menu_label);
                    res = true;
                }
                return res;
            }
        });
    }

    /**
     * replace removes whatever fragment is currently in content_frame and adds pages[page]; page
     * must be in 0 to 3. commit schedules the change rather than applying it immediately.
     */
    private void setCurrentFragment(int page) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.content_frame, pages[page]);
        fragmentTransaction.commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    /**
     * A self-contained alternative layout: three pages in a pager that are switched only through
     * its own bottom navigation, starting on the radio page.
     */
    public static class MainFragment extends Fragment {

        private BottomNavigationView bottomNavigationView;
        private SlidingViewPager viewPager;
        private FragmentViewPager fragmentViewPager;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Inflate the layout for this fragment
            View rootView = inflater.inflate(R.layout.fragment_main, container, false);
            initViewPager(rootView);
            initBottomNavigationView(rootView);
            return rootView;
        }

        public SlidingViewPager getViewPager() {
            return viewPager;
        }

        @Override
        public void onResume() {
            super.onResume();
            // Makes the pager re-query its adapter each time this fragment resumes.
            fragmentViewPager.notifyDataSetChanged();
        }

        private void initViewPager(View v) {
            viewPager = v.findViewById(R.id.viewPager);
            fragmentViewPager = new FragmentViewPager(getFragmentManager(), getActivity());
            viewPager.setAdapter(fragmentViewPager);
            // With only three pages, a limit of 3 keeps every page alive once created, so
            // switching tabs does not rebuild them.
            viewPager.setOffscreenPageLimit(3);
            setCurrentPage(1);
            viewPager.setIsSliding(false);
        }

        private void initBottomNavigationView(View v) {
            bottomNavigationView = v.findViewById(R.id.bottom_navigation);
            bottomNavigationView.setOnNavigationItemSelectedListener(
                    new BottomNavigationView.OnNavigationItemSelectedListener() {
                        @Override
                        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                            boolean res = false;
                            int itemId = item.getItemId();
                            // This navigation handles only radio, schedule and links; any other id
                            // returns false.
                            if (itemId == R.id.action_radio) {
                                setCurrentPage(1);
                                res = true;
                            } else if (itemId == R.id.action_schedule) {
                                setCurrentPage(2);
                                res = true;
                            } else if (itemId == R.id.action_links) {
                                setCurrentPage(0);
                                res = true;
                            }
                            return res;
                        }
                    });
        }

        private void setCurrentPage(int page) {
            // false jumps straight to the page without the scrolling animation.
            viewPager.setCurrentItem(page, false);
        }


        private class FragmentViewPager extends FragmentStatePagerAdapter {
            /**
             * Filled once in the constructor; getItem hands back these same instances in links,
             * radio, schedule order.
             */
            private ArrayList<Fragment> pageFragmentsList;
            private Context context;

            public FragmentViewPager(FragmentManager fm, Context ctx) {
                super(fm);
                context = ctx;
                pageFragmentsList = new ArrayList<>();
                pageFragmentsList.add(new LinksFragment());
                pageFragmentsList.add(new VestiFragment());
                pageFragmentsList.add(new ScheduleFragment());
            }

            @Override
            public int getCount() {
                return pageFragmentsList.size();
            }

            @Override
            public Fragment getItem(int position) {
                return pageFragmentsList.get(position);
            }
        }

    }
}
