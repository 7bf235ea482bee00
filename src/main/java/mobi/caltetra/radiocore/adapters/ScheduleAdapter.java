/*
 * Shows a list of programs, each row with a title, a start time and, only for the radiorus brand,
 * an episode description that expands when the row is tapped. The expanded flag lives in each
 * Program rather than in the view holder. This lets onBindViewHolder restore it on recycled rows,
 * while the holder's click handler flips it. getProgramPositionNow finds the program airing at the
 * current time.
 */
package mobi.caltetra.radiocore.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import mobi.caltetra.radiocore.R;
import mobi.caltetra.radiocore.models.Program;

public class ScheduleAdapter extends RecyclerView.Adapter<ScheduleAdapter.ProgramViewHolder> {
    /**
     * Formats start times as 24-hour hours and minutes, for example 14:05, in the device's default
     * time zone.
     */
    private static final DateFormat DATE_FORMAT = new SimpleDateFormat("HH:mm");

    private LayoutInflater inflater;
    private List<Program> schedule;
    private Context ctx;

    public ScheduleAdapter(List<Program> schedule, Context ctx) {
        this.schedule = schedule;
        this.ctx = ctx;
        inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Replaces the whole list and redraws every row; the holders read from this same field, so
     * clicks see the new list.
     */
    public void setSchedule(List<Program> schedule) {
        this.schedule = schedule;
        notifyDataSetChanged();
    }

    @Override
    public ProgramViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_schedule, parent, false);
        return new ProgramViewHolder(view, ctx, this);
    }

    @Override
    public void onBindViewHolder(ProgramViewHolder holder, int position) {

        Program program = schedule.get(position);

        holder.titleView.setText(program.getTitle());

        // Descriptions appear only when the configured brand matches radiorus; every other brand
        // always gets the hidden state.
        if (ctx.getResources().getInteger(R.integer.brand_type) == ctx.getResources().getInteger(R.integer.brand_type_radiorus)) {
            showDescription(holder, program, position);
        } else {
            hideDescription(holder);
        }
        String timeString = DATE_FORMAT.format(program.getStart());
        holder.timeView.setText(timeString);
    }

    private void showDescription(ProgramViewHolder holder, Program program, int position) {
        // A null or empty episode counts as having no description.
        if (program.getEpisode() == null || program.getEpisode().equals("")) {
            hideDescription(holder);
        }
        else {
            holder.descriptionView.setText(program.getEpisode());
            holder.arrow.setVisibility(View.VISIBLE);
            // The arrow and visibility follow the model flag, so a recycled row shows the state of
            // the program it now holds.
            if (schedule.get(position).isExpanded()) {
                holder.arrow.setRotation(180);
                holder.descriptionView.setVisibility(View.VISIBLE);
            } else {
                holder.arrow.setRotation(0);
                holder.descriptionView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Clearing the text is what matters here, because onClick treats empty text as "nothing to
     * expand". The description's visibility is left as it was.
     */
    private void hideDescription(ProgramViewHolder holder) {
        holder.descriptionView.setText("");
        holder.arrow.setVisibility(View.GONE);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return schedule.size();
    }

    /**
     * Returns the index of the first program with start at or before now and end after now. For
     * example, at exactly 11:00, with one program from 10:00 to 11:00 and another from 11:00 to
     * 12:00, it returns 1 because end times are exclusive. With no match, or an empty list, it
     * returns 0.
     */
    public int getProgramPositionNow() {
        Date now = Calendar.getInstance().getTime();
        int i = 0;
        for (Program program : schedule) {
            Date programStart = program.getStart();
            Date programEnd = program.getEnd();
            if ((programStart.before(now) || programStart.equals(now)) && programEnd.after(now)) {
                return i;
            }
            ++i;
        }
        return 0;
    }

    public static class ProgramViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ScheduleAdapter adapter;
        private Context ctx;
        private TextView titleView;
        private TextView descriptionView;
        private View arrow;
        private TextView timeView;

        public ProgramViewHolder(View itemView, Context ctx, ScheduleAdapter adapter) {
            super(itemView);
            this.adapter = adapter;
            this.ctx = ctx;
            titleView = itemView.findViewById(R.id.program_title);
            descriptionView = itemView.findViewById(R.id.program_descroption);
            arrow = itemView.findViewById(R.id.arrow);
            timeView = itemView.findViewById(R.id.program_time);
            // The click listener is attached only for the radiorus brand, so rows of other brands
            // never toggle.
            if (ctx.getResources().getInteger(R.integer.brand_type) == ctx.getResources().getInteger(R.integer.brand_type_radiorus)) {
                itemView.setOnClickListener(this);
            }
        }

        @Override
        public void onClick(View v) {
            // Rows without a description, or no longer in the list, never toggle.
            if (descriptionView.getText().toString().isEmpty()
                    || getAdapterPosition() == RecyclerView.NO_POSITION)
                return;
            // Updates the views from the current flag first; the flag is flipped afterwards so
            // later rebinds show the same state.
            if (adapter.schedule.get(getAdapterPosition()).isExpanded()) {
                arrow.setRotation(0);
                descriptionView.setVisibility(View.GONE);
            }
            else {
                arrow.setRotation(180);
                descriptionView.setVisibility(View.VISIBLE);
            }
            // Stores the new expanded state in the model so that recycling this row does not lose
            // it.
            adapter.schedule.get(getAdapterPosition()).setExpanded(!adapter.schedule.get(getAdapterPosition()).isExpanded());
        }
    }
}
