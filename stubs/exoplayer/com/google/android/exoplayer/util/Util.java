/*
 * Stand-in for the ExoPlayer 1.x library, which is not served on Maven Central: just the members
 * that the app calls. It does no decoding and no audio output; it opens and reads the stream.
 */
package com.google.android.exoplayer.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public final class Util {
	private Util() {
	}

	/**
	 * The application's name and versionName, then the platform's.
	 */
	public static String getUserAgent(Context context, String applicationName) {
		String versionName;
		try {
			versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			versionName = "?";
		}
		return applicationName + "/" + versionName + " (Linux;Android " + Build.VERSION.RELEASE + ")";
	}
}
