/*
 * Sends one API request as a JSON POST and turns the outcome into an Intent built by the handler.
 * A 2xx reply goes through the handler's success builder, gets an isSuccess extra if the handler
 * set none, and may extend the session expiry. Every other outcome falls through to the handler's
 * failure builder with the parsed reply, or an empty object: no network, a non-2xx status, or an
 * I/O or JSON error.
 */
package com.zenderio.mobile.android.tioclient.service;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.inject.Inject;
import com.zenderio.mobile.android.api.enums.ApiActionTask;
import com.zenderio.mobile.android.api.enums.ApiIntentExtraKey;
import com.zenderio.mobile.android.api.service.handler.ApiServiceHandler;
import com.zenderio.mobile.android.tioclient.library.R;
import com.zenderio.mobile.android.tioclient.utilities.AuthenticationManagerImpl;
import com.zenderio.mobile.android.tioclient.utilities.DateTimeUtilityImpl;
import com.zenderio.mobile.android.tioclient.utilities.NetworkUtility;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts a handler's request to the server and turns the reply into the handler's response
 * Intent. Holds no state, so one instance may serve several threads.
 */
public class ApiResponseIntentProvider {

	private final NetworkUtility networkUtility;

	@Inject
	public ApiResponseIntentProvider(NetworkUtility networkUtility) {
		this.networkUtility = networkUtility;
	}

	public Intent generateResponseIntent(Context context, ApiActionTask action, ApiServiceHandler handler) {
		return generateResponseIntent(context, handler.getServiceApiUrl(), action, handler);
	}

	/**
	 * Callers pass a url to reach an endpoint other than the handler's own. The action only
	 * appears in log lines.
	 */
	public Intent generateResponseIntent(Context context, String url, ApiActionTask action, ApiServiceHandler handler) {
		String defaultMessage = context.getString(R.string.error_1000);
		// Starts empty so that the failure path always has an object, even when nothing arrived or
		// parsing failed.
		JSONObject reply = new JSONObject();
		try {
			if (networkUtility.isNetworkAvailable(context)) {
				HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
				try {
					connection.setRequestMethod("POST");
					connection.setDoOutput(true);
					connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
					OutputStream out = connection.getOutputStream();
					out.write(handler.generateJsonRequest().toString().getBytes("UTF-8"));
					out.close();
					int status = connection.getResponseCode();
					// For statuses of 400 and above the body is on the error stream, because
					// getInputStream throws for them.
					String body = read(status < 400 ? connection.getInputStream() : connection.getErrorStream());
					reply = body.length() == 0 ? new JSONObject() : new JSONObject(body);
					// Only 2xx counts as success. A 1xx or 3xx body that was read still goes to
					// the failure intent.
					if (status / 100 == 2) {
						Intent success = handler.generateSuccessResponseIntent(reply);
						if (!success.hasExtra(ApiIntentExtraKey.isSuccess.toValue())) {
							success.putExtra(ApiIntentExtraKey.isSuccess.toValue(), true);
						}
						// A reply without a "d" object throws JSONException here, after the
						// success intent is built, which turns the call into a failure.
						updateExpiry(context, reply);
						return success;
					}
				} finally {
					// Runs on both the success return and any exception.
					connection.disconnect();
				}
			}
		} catch (IOException e) {
			Log.w("ApiResponseIntentProvider", action + " " + e);
		} catch (JSONException e) {
			Log.w("ApiResponseIntentProvider", action + " " + e);
		}
		try {
			return handler.generateFailedResponseIntent(reply, defaultMessage);
		} catch (JSONException e) {
			Intent failure = new Intent();
			failure.putExtra(ApiIntentExtraKey.isSuccess.toValue(), false);
			failure.putExtra(ApiIntentExtraKey.message.toValue(), defaultMessage);
			return failure;
		}
	}

	/**
	 * A reply that carries the token's new expiry, as the keep-alive Ping's does, keeps the
	 * session alive until then.
	 */
	private void updateExpiry(Context context, JSONObject reply) throws JSONException {
		JSONObject d = reply.getJSONObject("d");
		JSONObject token = d.optJSONObject("TioAuthenticationToken");
		JSONObject header = d.optJSONObject("Header");
		// The expiry is updated only when the token, the header and its response time are all
		// present. Otherwise nothing changes.
		if (token != null && header != null && header.has("ResponseDateTimeUtc")) {
			DateTimeUtilityImpl dates = new DateTimeUtilityImpl();
			AuthenticationManagerImpl.getInstance(context).updateExpiry(
					dates.parseServerDateString(token.getString("ExpirationDateUTC")).getMillis(),
					dates.parseServerDateString(header.getString("ResponseDateTimeUtc")).getMillis());
		}
	}

	private static String read(InputStream in) throws IOException {
		if (in == null) return "";
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		// Collects every byte before decoding, so a UTF-8 character split across two 4096-byte
		// reads stays whole.
		for (int n; (n = in.read(buffer)) > 0; ) bytes.write(buffer, 0, n);
		in.close();
		return bytes.toString("UTF-8");
	}
}
