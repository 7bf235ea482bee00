/*
 * Reports the device's Android API level from Build.VERSION.SDK_INT.
 */
package mobi.caltetra.radiocore.utils;

import android.os.Build;

public class Helper {

	public static int getApiLvlDevice() {
		return Build.VERSION.SDK_INT;
	}
}
