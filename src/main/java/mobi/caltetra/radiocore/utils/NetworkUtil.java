/*
 * Checks the active network through ConnectivityManager and makes blocking HTTP GET and form-POST
 * requests with HttpURLConnection. Both request methods first check for a connected network;
 * without one they return the default connection-error Response and never open the URL. With a
 * connection they share read, which buffers the whole body as UTF-8 and disconnects afterwards.
 * Because the calls block, they must run off the main thread.
 */
package mobi.caltetra.radiocore.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class NetworkUtil {

	/**
	 * The ConnectivityManager type of the active network (TYPE_WIFI, TYPE_MOBILE...), or -1
	 * without one.
	 */
	public static int getConnectionType(Context ctx) {
		NetworkInfo info = getActiveNetworkInfo(ctx);
		// With no active network the result is -1 instead of a call on null.
		return info != null ? info.getType() : -1;
	}

	public static boolean getConnection(Context ctx) {
		NetworkInfo info = getActiveNetworkInfo(ctx);
		// An active network that is not yet connected counts as no connection, because isConnected
		// must also be true.
		return info != null && info.isConnected();
	}

	private static NetworkInfo getActiveNetworkInfo(Context ctx) {
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm.getActiveNetworkInfo();
	}

	/**
	 * Without a connection no request is made and the answer is a connection error. A failed
	 * request throws.
	 */
	public static Response httpRequest(Context ctx, String url) throws IOException {
		if (!getConnection(ctx)) {
			return new Response();
		}
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		return read(connection);
	}

	/**
	 * Posts the data as a form. Without a connection no request is made.
	 */
	public static Response httpPostRequest(Context ctx, String url, HashMap<String, String> data)
			throws IOException {
		if (!getConnection(ctx)) {
			return new Response();
		}
		// Joins key=value pairs with '&' and URL-encodes each side as UTF-8; for example {a: "x
		// y"} becomes a=x+y. Pairs come in the HashMap's iteration order, which is unspecified,
		// and an empty map posts an empty body.
		StringBuilder form = new StringBuilder();
		for (Map.Entry<String, String> entry : data.entrySet()) {
			if (form.length() > 0) {
				form.append('&');
			}
			form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
		}
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		// setDoOutput has to be set before getOutputStream, and the content type tells the server
		// to parse the body as a form.
		connection.setRequestMethod("POST");
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		// Getting the output stream opens the connection. The finally block closes the stream even
		// when the write fails, before read asks for the response.
		OutputStream out = connection.getOutputStream();
		try {
			out.write(form.toString().getBytes("UTF-8"));
		} finally {
			out.close();
		}
		return read(connection);
	}

	/**
	 * getInputStream throws an IOException for error statuses (400 and up), so those answers reach
	 * the caller as exceptions, not as a Response. The status code is read only after the body.
	 */
	private static Response read(HttpURLConnection connection) throws IOException {
		try {
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			// Copies the body in 4 KB chunks until read returns -1 at the end of the stream. The
			// result is decoded as UTF-8 whatever charset the server declares.
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				body.write(buffer, 0, n);
			}
			in.close();
			return new Response(connection.getResponseCode(), body.toString("UTF-8"));
		} finally {
			// Runs in finally, so the connection is released after a successful read and after an
			// exception alike.
			connection.disconnect();
		}
	}
}
