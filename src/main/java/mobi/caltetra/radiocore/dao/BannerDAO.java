/*
 * Fetches a banner list over HTTP on a background thread and hands the result to the callback on
 * the main thread. getBannersList starts the one task created with the DAO, and stopRequest
 * cancels that same task.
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
import mobi.caltetra.radiocore.models.Banner;
import mobi.caltetra.radiocore.utils.NetworkUtil;
import mobi.caltetra.radiocore.utils.Response;

public class BannerDAO implements IBannerDAO{

    private Context ctx;
    private VestiApplication.Callback callback;
    /**
     * Created once per DAO, and an AsyncTask runs only once, so a second getBannersList on the
     * same DAO throws IllegalStateException.
     */
    private BannerRequestTask bannerRequestTask = new BannerRequestTask();

    public BannerDAO(Context ctx, VestiApplication.Callback callback) {
        this.ctx = ctx;
        this.callback = callback;
    }

    @Override
    public void getBannersList() {
        bannerRequestTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void stopRequest() {
        // A cancelled task skips onPostExecute, so the callback hears nothing about this request.
        bannerRequestTask.cancel(true);
    }

    private class BannerRequestTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] params) {
            // Stays null when the request throws, and the method then returns the empty list
            // below.
            Response response = null;
            try {
                response = NetworkUtil.httpRequest(ctx, ctx.getString(R.string.banner_url));
            } catch (IOException e) {
                e.printStackTrace();
            }
            ArrayList<Banner> parsedObjects = new ArrayList<Banner>();
            // A connection-error message also leads to the empty list rather than null.
            if (response != null && !response.getMessage().equals("errorConnection")) {
                Gson gson = new GsonBuilder().create();
                try {
                    parsedObjects = gson.fromJson(response.getMessage(), new TypeToken<ArrayList<Banner>>() {
                    }.getType());
                } catch (Exception e) {
                    // Malformed JSON gives null, which is different from the empty list a failed
                    // request gives.
                    return null;
                }
            }
            return parsedObjects;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            // Every outcome, null and the empty list included, goes to onSuccess because there is
            // no error path.
            callback.onSuccess(o);
        }
    }
}
