/*
 * Contract for sending a device's push token, given a Context.
 */
package mobi.caltetra.radiocore.dao;

import android.content.Context;

public interface IDeviceTokenDAO {
    void sendDeviceGcmToken(Context ctx, String token);
}
