/*
 * Sends form-encoded POST requests to the app's server and returns the reply body as text.
 * register and unregister build their field lists for post and log an IOException rather than
 * throwing it.
 */
package com.Calnera.dialer;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.Calnera.dialer.ui.Splash;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class ServerUtilities {

	private static final String TAG = "ServerUtilities";

	static void register(Context context, String brandpin, String sipname, String regId, String appStatus,
			String network, String opxml, String imei) {
		try {
			post(opxml, "method", "register", "brandpin", brandpin, "sipname", sipname, "regId", regId, "appStatus",
					appStatus, "network", network, "imei", imei);
		} catch (IOException e) {
			Log.e(TAG, "Registration on the server failed: " + e.getMessage());
		}
	}

	static void unregister(Context context, String regId) {
		try {
			// The link is read from Splash.userSettings_httpLink at call time, so it must be set
			// first. An empty link fails with an IOException, which is only logged.
			post(Splash.userSettings_httpLink, "method", "unregister", "regId", regId);
		} catch (IOException e) {
			Log.e(TAG, "Unregistration on the server failed: " + e.getMessage());
		}
	}

	/**
	 * fields alternates names and values: ("method", "register", "brandpin", "x") posts
	 * method=register&brandpin=x. An odd count throws ArrayIndexOutOfBoundsException on the last
	 * name.
	 */
	public static String post(String link, String... fields) throws IOException {
		Uri.Builder body = new Uri.Builder();
		for (int i = 0; i < fields.length; i += 2) {
			body.appendQueryParameter(fields[i], fields[i + 1]);
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(link).openConnection();
		try {
			conn.setDoOutput(true);
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = conn.getOutputStream();
			out.write(body.build().getEncodedQuery().getBytes("UTF-8"));
			out.close();
			// Any status other than 200 becomes an IOException, so callers handle one failure
			// type.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode() + " from " + link);
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			// Copies the body in 4096-byte chunks until read reports the end of the stream.
			for (int n; (n = in.read(buffer)) > 0;) {
				reply.write(buffer, 0, n);
			}
			in.close();
			return reply.toString("UTF-8");
		} finally {
			// Running in finally releases the connection on success and on any exception.
			conn.disconnect();
		}
	}
}
