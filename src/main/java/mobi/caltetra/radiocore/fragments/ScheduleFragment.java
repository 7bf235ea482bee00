/*
 * Shows the program schedule in a RecyclerView. On the first view a posted runnable replaces any
 * earlier DAO, creates a ScheduleDAO with this fragment as callback, and asks it for the cached
 * list and then the fresh one. Each onSuccess stores the programs and binds them only while the
 * fragment is visible; a later view binds the stored programs directly. initRecyclerView reuses
 * one adapter across views and scrolls to the position it reports for the current time.
 */
package mobi.caltetra.radiocore.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import java.util.List;

import mobi.caltetra.radiocore.R;
import mobi.caltetra.radiocore.VestiApplication;
import mobi.caltetra.radiocore.adapters.ScheduleAdapter;
import mobi.caltetra.radiocore.dao.IScheduleDAO;
import mobi.caltetra.radiocore.dao.ScheduleDAO;
import mobi.caltetra.radiocore.models.Program;
import mobi.caltetra.radiocore.models.Schedule;

public class ScheduleFragment extends Fragment implements VestiApplication.Callback {
    private IScheduleDAO scheduleDAO;
    private RecyclerView recyclerView;
    private ScheduleAdapter adapter;
    private View rootView;
    private ProgressBar progressBar;
    /**
     * Null until the first onSuccess; once set, a recreated view skips the request and draws this
     * list.
     */
    private List<Program> programs = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_schedule, container, false);
        progressBar = rootView.findViewById(R.id.progressBar);
        // Captured before posting so the runnable does not call getActivity later.
        final FragmentActivity activity = getActivity();
        if (programs == null) {
            // The request starts from the message queue after onCreateView returns, not inside it.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    // Stops a request left by an earlier DAO before it is replaced, so two DAOs
                    // never share this fragment as callback.
                    if (scheduleDAO != null) {
                        scheduleDAO.stopRequest();
                    }
                    scheduleDAO = new ScheduleDAO(activity, ScheduleFragment.this);
                    updateSchedule();
                }
            });
        } else {
            initRecyclerView(programs);
        }
        return rootView;
    }

    private void updateSchedule() {
        progressBar.setVisibility(View.VISIBLE);
        // The cached list is asked for before the network list, and each result that reaches
        // onSuccess replaces programs.
        scheduleDAO.getCachedSchedulesList();
        scheduleDAO.getSchedulesList();
        if (programs == null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (scheduleDAO != null) {
            scheduleDAO.stopRequest();
        }
    }

    @Override
    public void onSuccess(Object message) {
        // The message must be a Schedule; only its data list is kept.
        programs = ((Schedule) message).getData();
        // When the fragment is not visible the list is only stored, and it is drawn on the next
        // onCreateView.
        if (isVisible()) {
            initRecyclerView(programs);
        }
    }

    @Override
    public void onError(int errorCode) {

    }

    private void initRecyclerView(List<Program> programs) {
        progressBar.setVisibility(View.GONE);
        recyclerView = rootView.findViewById(R.id.schedule_recycler_view);
        // The adapter outlives individual views of this fragment, so later calls swap its data
        // instead of creating a new one.
        if (adapter == null) {
            adapter = new ScheduleAdapter(programs, getContext());
        } else {
            adapter.setSchedule(programs);
        }
        // The RecyclerView may come from a newly inflated view, so it gets a fresh layout manager
        // and the adapter each time.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        recyclerView.scrollToPosition(adapter.getProgramPositionNow());
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
    }
}
