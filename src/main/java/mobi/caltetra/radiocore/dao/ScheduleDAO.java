/*
 * Loads the programme schedule from the network or from a copy cached in SharedPreferences, then
 * passes it to the callback after dropping programmes that do not start today. A fetch parses the
 * JSON, re-serializes it and compares its hash with the stored one. Only a changed schedule is
 * cached and delivered, and an unchanged one, code 4 or bad JSON ends in onError(4). Both paths
 * share one Gson with a fixed date format.
 */
package mobi.caltetra.radiocore.dao;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.format.DateUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import mobi.caltetra.radiocore.R;
import mobi.caltetra.radiocore.VestiApplication;
import mobi.caltetra.radiocore.models.Program;
import mobi.caltetra.radiocore.models.Schedule;
import mobi.caltetra.radiocore.utils.NetworkUtil;
import mobi.caltetra.radiocore.utils.Response;

public class ScheduleDAO implements IScheduleDAO {

    private static final String SHARED_PREFS = "mobi.caltetra.radiocore.dao.ScheduleDAO";
    private static final String HASH_KEY = "Hash";
    private static final String SCHEDULE_KEY = "Schedule";

    private Context ctx;
    private ScheduleRequestTask requestTask;
    private VestiApplication.Callback callback;
    private final Gson gson;

    public ScheduleDAO(Context ctx, VestiApplication.Callback callback) {
        this.ctx = ctx;
        this.callback = callback;
        requestTask = new ScheduleRequestTask();
        // Dates must be day-month-year with 24-hour time and seconds; other date text makes the
        // parse throw, and the fetch path then reports it as onError(4).
        gson = new GsonBuilder().setDateFormat("dd-MM-yyyy HH:mm:ss").create();
    }

    @Override
    public void getSchedulesList() {
        requestTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void getCachedSchedulesList() {
        // Runs synchronously on the calling thread, and if nothing was ever cached, no callback is
        // made.
        SharedPreferences sharedPreferences = ctx.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
        String json = sharedPreferences.getString(SCHEDULE_KEY, null);
        if (json != null) {
            Schedule schedule = gson.fromJson(json, Schedule.class);
            if (schedule != null) {
                filterToday(schedule);
            }
        }
    }

    private class ScheduleRequestTask extends AsyncTask<Void, Void, Schedule> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Schedule doInBackground(Void... params) {
            Response response = new Response();
            try {
                response = NetworkUtil.httpRequest(ctx, ctx.getString(R.string.schedule_url));
            } catch (IOException e) {
                e.printStackTrace();
            }

            Schedule parsedObject;

            if (response.getCode() == 4) {
                return null;
            }

            try {
                String data = response.getMessage();
                parsedObject = gson.fromJson(data, Schedule.class);
                String toJson = gson.toJson(parsedObject);
                // The hash is taken from Gson's re-serialized form, not the raw response, so
                // whitespace differences in the server's text do not count as a change.
                int hash = toJson.hashCode();
                Integer savedHash = getSavedHash();
                // An unchanged schedule is not cached or delivered again
                if (savedHash != null && hash == savedHash) {
                    // Because this returns null, an unchanged schedule reaches onPostExecute as
                    // onError(4), not as a success.
                    return null;
                }
                saveCache(toJson);
            } catch (Exception e) {
                return null;
            }
            return parsedObject;
        }

        @Override
        protected void onPostExecute(Schedule schedule) {
            super.onPostExecute(schedule);
            if (schedule == null) {
                callback.onError(4);
            } else {
                filterToday(schedule);
            }
        }
    }

    private void filterToday(Schedule schedule) {
        List<Program> programs = schedule.getData();
        // The iterator's remove edits the schedule's own list in place, so getData must return a
        // modifiable list, and the callback receives the trimmed schedule.
        Iterator<Program> i = programs.iterator();
        while (i.hasNext()) {
            Program program = i.next();
            // isToday compares with the device's current date in its default time zone, so a
            // program starting at 23:30 yesterday is dropped.
            if (!DateUtils.isToday(program.getStart().getTime())) {
                i.remove();
            }
        }
        callback.onSuccess(schedule);
    }

    @Override
    public void stopRequest() {
        requestTask.cancel(true);
    }


    private void saveCache(String data) {
        SharedPreferences sharedPreferences = ctx.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);

        // Parses and re-serializes again, so the stored text and its hash come from the same Gson
        // form that doInBackground hashed.
        Schedule schedule = gson.fromJson(data, Schedule.class);
        String toJson = gson.toJson(schedule);
        // apply writes to disk asynchronously, but the in-memory values change at once.
        sharedPreferences.edit()
                .putInt(HASH_KEY, toJson.hashCode())
                .putString(SCHEDULE_KEY, toJson)
                .apply();
    }

    private Integer getSavedHash() {
        SharedPreferences sharedPreferences = ctx.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
        int defValue = 0;
        int hash = sharedPreferences.getInt(HASH_KEY, defValue);
        // Zero is the default, so a stored hash of exactly 0 reads as no hash and that schedule
        // always counts as changed.
        return hash == defValue ? null : hash;
    }
}
