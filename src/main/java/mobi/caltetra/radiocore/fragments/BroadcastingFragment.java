/*
 * Shows broadcasting entries fetched through a DAO as a horizontal strip of vertical lists. The
 * first view creates the DAO with this fragment as its callback and starts the request. onSuccess
 * waits 500 ms, then hides the progress bar, stores the list and builds the columns.
 * showBroadcastCity cuts the list into chunks that fit the scroller's height, and each chunk
 * becomes a ListView three quarters as wide as the scroller. onDestroy stops any pending request.
 */
package mobi.caltetra.radiocore.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import java.util.ArrayList;

import mobi.caltetra.radiocore.R;
import mobi.caltetra.radiocore.VestiApplication;
import mobi.caltetra.radiocore.adapters.BroadcastAdapter;
import mobi.caltetra.radiocore.dao.BroadcastingDAO;
import mobi.caltetra.radiocore.dao.IBroadcastingDAO;
import mobi.caltetra.radiocore.models.Broadcasting;

public class BroadcastingFragment extends Fragment implements VestiApplication.Callback {
    private IBroadcastingDAO broadcastingDAO;
    private View rootView;
    private ProgressBar progressBar;
    /**
     * Stays null until a delayed onSuccess run stores a non-null list, and onCreateView checks it
     * to choose between a new request and a redraw.
     */
    ArrayList<Broadcasting> broadcastings = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_broadcasting, container, false);
        progressBar = rootView.findViewById(R.id.progressBar);
        // The DAO is created and the request started only while no list has arrived in this
        // fragment instance. A later view draws the stored list.
        if (broadcastings == null) {
            broadcastingDAO = new BroadcastingDAO(getActivity(), this);
            updateBroadcasting();
        } else {
            // A redraw goes through onSuccess too, so it waits the same 500 ms before the columns
            // appear.
            onSuccess(broadcastings);
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The DAO is null when no view was created with an empty list, so there is nothing to
        // stop.
        if (broadcastingDAO != null) {
            broadcastingDAO.stopRequest();
        }
    }

    private void updateBroadcasting() {
        // The bar stays visible until the delayed runnable in onSuccess hides it; a null result
        // never hides it.
        progressBar.setVisibility(View.VISIBLE);
        broadcastingDAO.getBroadcastList();
    }

    @Override
    public void onSuccess(Object message) {
        // The message must be an ArrayList of Broadcasting or the cast fails at its first use; a
        // null message is ignored.
        final ArrayList<Broadcasting> list = (ArrayList<Broadcasting>) message;
        if (list != null) {
            // The Handler binds to the looper of the thread calling onSuccess, and the list is
            // stored only when the runnable runs.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    progressBar.setVisibility(View.GONE);
                    broadcastings = list;
                    showBroadcastCity(broadcastings);
                }
            }, 500);
        }
    }

    @Override
    public void onError(int errorCode) {

    }

    private void showBroadcastCity(ArrayList<Broadcasting> broadcastings) {
        // The delayed runnable can run after the fragment is detached, and then no views are
        // built.
        if (getActivity() == null) {
            return;
        }
        LinearLayout ll = new LinearLayout(getActivity());
        ll.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        ll.setOrientation(LinearLayout.HORIZONTAL);

        HorizontalScrollView hsv = rootView.findViewById(R.id.horizontalScrollView);
        hsv.setHorizontalScrollBarEnabled(false);

        // The scroller's sizes read 0 until it has been laid out.
        int height = hsv.getHeight()
                    - (int)getResources().getDimension(R.dimen.default_margin);
        int heightItem = (int)getResources().getDimension(R.dimen.broadcast_item_height);
        // With a 600 px scroller, a 16 px margin and 146 px items, (600-16)/146 = 4, so 10 entries
        // give columns of 4, 4 and 2. Before layout, height is 0-16, countItem becomes 0, size
        // never matches, and every entry lands in one column.
        int countItem = height / heightItem;

        ArrayList<Broadcasting> itemBroadcastList = new ArrayList<>();
        if (broadcastings != null) {
            for (Broadcasting broadcasting : broadcastings) {
                itemBroadcastList.add(broadcasting);
                if (itemBroadcastList.size() == countItem) {
                    ll.addView(getListView(itemBroadcastList, hsv));
                    itemBroadcastList = new ArrayList<>();
                }
            }
            // Adds the last, shorter column when the count is not a multiple of countItem.
            if (itemBroadcastList.size() != 0) {
                ll.addView(getListView(itemBroadcastList, hsv));
            }
            // A HorizontalScrollView takes one direct child, so this must run at most once for
            // each inflated view.
            hsv.addView(ll);
        }
    }

    private ListView getListView(ArrayList<Broadcasting> itemBroadcastList, HorizontalScrollView hsv) {
        ListView listView = new ListView(getActivity());
        listView.setAdapter(new BroadcastAdapter(itemBroadcastList, getActivity()));
        listView.setDivider(getResources().getDrawable(android.R.color.transparent));

        // For a 1080 px scroller each column is 1080 - 270 = 810 px wide, so part of the next
        // column shows at the edge.
        int width = hsv.getWidth();
        listView.setLayoutParams(
                new ViewGroup.LayoutParams(width - width/4, ViewGroup.LayoutParams.MATCH_PARENT));
        listView.setVerticalScrollBarEnabled(false);
        return listView;
    }
}
