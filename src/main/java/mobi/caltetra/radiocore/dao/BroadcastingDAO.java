/*
 * Downloads the broadcast list on a background thread, parses it with Gson and reports it to the
 * callback on the main thread. The task is built in the constructor and shared by getBroadcastList
 * and stopRequest, so each DAO can start it only once. Failures are sent to onError rather than
 * onSuccess.
 */
package mobi.caltetra.radiocore.dao;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.ArrayList;

import mobi.caltetra.radiocore.R;
import mobi.caltetra.radiocore.VestiApplication;
import mobi.caltetra.radiocore.models.Broadcasting;
import mobi.caltetra.radiocore.utils.NetworkUtil;
import mobi.caltetra.radiocore.utils.Response;

public class BroadcastingDAO implements IBroadcastingDAO {

    private Context ctx;
    private BroadcastRequestTask requestTask;
    private VestiApplication.Callback callback;

    public BroadcastingDAO(Context ctx, VestiApplication.Callback callback) {
        this.ctx = ctx;
        this.callback = callback;
        requestTask = new BroadcastRequestTask();
    }

    @Override
    public void getBroadcastList() {
        requestTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void stopRequest() {
        // After cancel(true), onPostExecute does not run, so neither onSuccess nor onError
        // follows.
        requestTask.cancel(true);
    }


    private class BroadcastRequestTask extends AsyncTask<Void, Void, ArrayList<Broadcasting>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ArrayList<Broadcasting> doInBackground(Void... params) {
            // Starting from a non-null Response means that an IOException leaves this default in
            // place instead of null.
            Response response = new Response();
            try {
                response = NetworkUtil.httpRequest(ctx, ctx.getString(R.string.broadcasting_url));
            } catch (IOException e) {
                e.printStackTrace();
            }
            ArrayList<Broadcasting> parsedObjects = new ArrayList<>();
            // This guards against httpRequest itself returning null, and that case returns the
            // empty list, which produces no callback.
            if(response != null) {
                // Code 4, also left by a failed request, returns null, which onPostExecute
                // reports as onError(4).
                if(response.getCode() == 4) {
                    return null;
                }
                Gson gson = new GsonBuilder().create();
                try {
                    parsedObjects = gson.fromJson(response.getMessage(), new TypeToken<ArrayList<Broadcasting>>() {
                    }.getType());
                } catch (Exception e) {
                    // Malformed JSON becomes null, which onPostExecute reports as onError(4).
                    return null;
                }
            }
            return parsedObjects;
        }

        @Override
        protected void onPostExecute(ArrayList<Broadcasting> broadcastings) {
            super.onPostExecute(broadcastings);
            // Failed requests, code 4 and parse failures arrive as null and are reported as
            // onError(4). An empty list produces no callback.
            if (broadcastings == null)
                callback.onError(4);
            else if(broadcastings.size() > 0)
                callback.onSuccess(broadcastings);
        }
    }
}
