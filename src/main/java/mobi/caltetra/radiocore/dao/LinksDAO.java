/*
 * Builds the static list of external links for the app and picks one of two hard-coded sets by the
 * app-name string resource. Each set is a single Section of Link entries, and each entry pairs a
 * display label, a URL and an icon drawable. Nothing is fetched or cached, so every call rebuilds
 * the objects and loads the drawables again.
 */
package mobi.caltetra.radiocore.dao;

import android.content.Context;

import java.util.Collections;
import java.util.List;

import mobi.caltetra.radiocore.R;
import mobi.caltetra.radiocore.models.Link;
import mobi.caltetra.radiocore.models.Section;

public class LinksDAO
{
    public static List<Section> getLinks(Context ctx) {

        List<Section> sections;

        // The app name must match exactly. Only that name gets this four-link set, and any other
        // name, a translated one included, falls to the five-link set below.
        if(ctx.getString(R.string.app_name).equals("Радио России"))
        {
            Section section = new Section();
            section.add(new Link("station-one.example", "http://www.station-one.example/",
                    ctx.getResources().getDrawable(R.drawable.ic_url)));
            section.add(new Link("twitter.com/station_one", "https://twitter.com/station_one",
                    ctx.getResources().getDrawable(R.drawable.ic_twitter)));
            section.add(new Link("facebook.com/stationone", "https://www.facebook.com/stationone/",
                    ctx.getResources().getDrawable(R.drawable.ic_facebook)));
            section.add(new Link("vk.com/station_one_radio", "https://vk.com/station_one_radio",
                    ctx.getResources().getDrawable(R.drawable.ic_vk)));
            // singletonList returns an immutable list, so callers cannot add sections to it.
            sections = Collections.singletonList(section);
        } else  {

            // The default set holds site, Facebook, VK, Instagram and YouTube links, in that
            // order.
            Section section = new Section();
            section.add(new Link("station-two.example", "http://www.station-two.example/",
                    ctx.getResources().getDrawable(R.drawable.ic_url)));
            section.add(new Link("facebook.com/StationTwo", "https://www.facebook.com/StationTwo/",
                    ctx.getResources().getDrawable(R.drawable.ic_facebook)));
            section.add(new Link("vk.com/station_two", "https://vk.com/station_two",
                    ctx.getResources().getDrawable(R.drawable.ic_vk)));
            section.add(new Link("instagram.com/station.two", "https://www.instagram.com/station.two/",
                    ctx.getResources().getDrawable(R.drawable.ic_instagram)));
            section.add(new Link("youtube.com/stationtwo", "https://www.youtube.com/channel/stationtwo_channel",
                    ctx.getResources().getDrawable(R.drawable.ic_youtube)));
            sections = Collections.singletonList(section);
        }

        return sections;
    }
}
