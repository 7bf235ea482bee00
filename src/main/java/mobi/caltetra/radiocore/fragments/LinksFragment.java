/*
 * Builds a static page of link sections: first the sections from LinksDAO, then those from
 * RubricsDAO, all appended to one container. Each section becomes an inflated block of rows, and
 * each row shows a link's name and picture. Tapping a row opens the link's URL with an ACTION_VIEW
 * intent.
 */
package mobi.caltetra.radiocore.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import mobi.caltetra.radiocore.R;
import mobi.caltetra.radiocore.dao.LinksDAO;
import mobi.caltetra.radiocore.dao.RubricsDAO;
import mobi.caltetra.radiocore.models.Link;
import mobi.caltetra.radiocore.models.Section;

public class LinksFragment extends Fragment {
    LinearLayout sectionContainer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_links, container, false);
        initViews(rootView, inflater);

        return rootView;
    }

    private void initViews(View rootView, LayoutInflater inflater) {
        this.sectionContainer = rootView.findViewById(R.id.section_container);
        // Both calls append to the same container, so LinksDAO sections always appear above
        // RubricsDAO sections; the activity must be attached here.
        fillLinearLayout(inflater, sectionContainer, LinksDAO.getLinks(getActivity().getBaseContext()));
        fillLinearLayout(inflater, sectionContainer, RubricsDAO.getLinks(getActivity().getBaseContext()));
    }

    private void fillLinearLayout(LayoutInflater inflater, LinearLayout mainLayout, List<Section> sections) {
        for (Section section : sections) {
            // With a null root the XML root's layout params are dropped, and addView gives the
            // block the container's default params.
            LinearLayout sectionLayout = (LinearLayout) inflater.inflate(R.layout.item_links_section, null);
            mainLayout.addView(sectionLayout);

            // A Section is iterated directly as a sequence of Link items, and each one becomes one
            // row.
            for (final Link link : section) {
                View v = inflater.inflate(R.layout.item_links, null);
                TextView titleTV = v.findViewById(R.id.titleTV);
                titleTV.setText(link.getName());

                ImageView picIV = v.findViewById(R.id.picIV);
                picIV.setImageDrawable(link.getPic());

                // The link is final and captured per row, so each listener opens its own URL
                // rather than the last one in the loop.
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link.getUrl()));
                        startActivity(intent);
                    }
                });

                sectionLayout.addView(v);
            }
        }
    }
}
