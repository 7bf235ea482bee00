/*
 * Registers the device's push token with the server by POSTing the token, a fixed device type and
 * the app's version name from a background task. Each call builds a fresh task, so the method can
 * be called repeatedly. The response and any IOException are not reported to the caller.
 */
package mobi.caltetra.radiocore.dao;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import java.io.IOException;
import java.util.HashMap;

import mobi.caltetra.radiocore.R;
import mobi.caltetra.radiocore.utils.NetworkUtil;

public class DeviceTokenDAO implements IDeviceTokenDAO{

    private static final String TOKEN = "token";
    private static final String DEVICE_TYPE = "device_type";
    private static final String APPLICATION_VERSION = "application_version";
    private static final int DEVICE_TYPE_CODE = 2;

    @Override
    public void sendDeviceGcmToken(final Context ctx, final String token) {
        AsyncTask<Void, Void, Void> sendRegistrationDeviceTask = new AsyncTask<Void, Void, Void>() {

            HashMap<String, String> postData;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // The map is filled in onPreExecute, on the thread that starts the task, so it is
                // complete before doInBackground reads it.
                postData = new HashMap<String, String>();
                postData.put(TOKEN, token);
                // Sent as the string "2".
                postData.put(DEVICE_TYPE, Integer.toString(DEVICE_TYPE_CODE));
                try {
                    String version = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
                    postData.put(APPLICATION_VERSION, version);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    NetworkUtil.httpPostRequest(ctx, ctx.getString(R.string.register_url), postData);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return null;
            }
        };
        sendRegistrationDeviceTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
