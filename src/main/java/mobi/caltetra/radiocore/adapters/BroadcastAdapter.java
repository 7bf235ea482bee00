/*
 * Feeds a list view with Broadcasting items, one text row each, built from the item's name and
 * frequency through the schedule_item format string. Rows are inflated only when no recycled view
 * is offered and are otherwise reused.
 */
package mobi.caltetra.radiocore.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import mobi.caltetra.radiocore.R;
import mobi.caltetra.radiocore.models.Broadcasting;

public class BroadcastAdapter extends BaseAdapter {

    private ArrayList<Broadcasting> broadcastings;
    private Context ctx;

    public BroadcastAdapter(ArrayList<Broadcasting> broadcastings, Context ctx) {
        this.broadcastings = broadcastings;
        this.ctx = ctx;
    }

    @Override
    public int getCount() {
        return broadcastings.size();
    }

    @Override
    public Object getItem(int position) {
        return broadcastings.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable if the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row already has the layout inflated, so only its text needs resetting below.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_broadcast, parent, false);
        }
        TextView tv = convertView.findViewById(R.id.tv);
        // The format string receives two arguments, name first and frequency second.
        tv.setText(ctx.getString(R.string.schedule_item,
                broadcastings.get(position).getName(),
                broadcastings.get(position).getFrequency()));
        return convertView;
    }
}
