/*
 * Fetches the auto-pay schedules of one indexed account. The request is the session header plus
 * IndexedAccountId. The success parse reads each entry of the "Schedule" array, turns its date
 * strings into DateTime values through the private date helper, and returns a list of
 * AutoPaySchedule objects under the AutoPaySchedule key.
 */
package com.zenderio.mobile.android.api.service.handler;

import android.content.Intent;

import com.zenderio.mobile.android.api.enums.ApiIntentExtraKey;
import com.zenderio.mobile.android.api.enums.IntervalType;
import com.zenderio.mobile.android.api.pojo.AutoPaySchedule;
import com.zenderio.mobile.android.tioclient.utilities.DateTimeUtilityImpl;

import java.util.ArrayList;

import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetSchedulesApiServiceHandler extends ApiServiceHandler {
	private String sessionId;
	private String authenticationToken;
	/**
	 * The account whose schedules are requested, sent as IndexedAccountId.
	 */
	private String indexedAccountId;

	public GetSchedulesApiServiceHandler(String operatorAuthenticatedUser, String operatorAuthenticatedPassword,
			String sessionId, String authenticationToken, String indexedAccountId) {
		super(operatorAuthenticatedUser, operatorAuthenticatedPassword);
		this.sessionId = sessionId;
		this.authenticationToken = authenticationToken;
		this.indexedAccountId = indexedAccountId;
	}


	@Override
	public JSONObject generateJsonRequest() throws JSONException {
		JSONObject apiRequest = new JSONObject();
		JSONObject request = new JSONObject();
		JSONObject header = super.generateBasicRequestHeader();

		header.put("SessionId", sessionId);
		header.put("AuthenticationToken", authenticationToken);

		request.put("Header", header);

		request.put("IndexedAccountId", indexedAccountId);

		apiRequest.put("request", request);

		return apiRequest;
	}

	@Override
	public Intent generateSuccessResponseIntent(JSONObject jsonResponse) throws JSONException {
		Intent intent = new Intent();
		ArrayList<AutoPaySchedule> schedules = new ArrayList<>();
		// Each schedule entry is read field by field and handed on as an AutoPaySchedule.
		JSONObject data = jsonResponse.getJSONObject("d");
		// The Schedule array is required. An empty array gives an empty list in the Intent.
		JSONArray jsonSchedules = data.getJSONArray("Schedule");
		for (int i = 0; i < jsonSchedules.length(); i++) {
			JSONObject jsonSchedule = jsonSchedules.getJSONObject(i);
			// Most fields use opt getters, so missing keys fall back to defaults: "" for strings,
			// NaN for optDouble, 0 for optInt and false for optBoolean.
			String cutoffTime = jsonSchedule.optString("CutoffTime");
			String dateEndUtc = jsonSchedule.optString("DateEndUtc");
			String dateLastPaymentUtc = jsonSchedule.optString("DateLastPaymentUtc");
			String dateNextPaymentUtc = jsonSchedule.optString("DateNextPaymentUtc");
			String dateStartUtc = jsonSchedule.optString("DateStartUtc");
			String earliestStartDate = jsonSchedule.optString("EarliestStartDate");
			double fee = jsonSchedule.optDouble("Fee");
			String indexedAccountId = jsonSchedule.optString("IndexedAccountId");
			String indexedAccountNickname = jsonSchedule.optString("IndexedAccountNickname");
			String authorities = jsonSchedule.optString("");
			String targetAuthorities = jsonSchedule.optString("");
			// A missing IntervalType reaches fromValue as 0.
			IntervalType type = IntervalType.fromValue(jsonSchedule.optInt("IntervalType"));
			boolean isDisabled = jsonSchedule.optBoolean("IsDiabled");
			boolean isExpedited = jsonSchedule.optBoolean("IsExpedited");
			double notificationDays = jsonSchedule.optDouble("NotificationDays");
			double payAmount = jsonSchedule.optDouble("PayAmount");
			// A missing ScheduleId becomes 0, which is passed on as the id "0".
			int id = jsonSchedule.optInt("ScheduleId");
			boolean isExplicited = jsonSchedule.optBoolean("IsExpedited");
			// This is the one required field per entry; if it is absent, getString throws and no
			// schedules are returned.
			String indexedPaymentMethodId = jsonSchedule.getString("IndexedPaymentMethodId");
			// The amount is turned into text with String.valueOf, so 25.5 becomes "25.5", 25
			// becomes "25.0" and a missing amount becomes "NaN". Empty date strings become null
			// through the date helper.
			schedules.add(new AutoPaySchedule(String.valueOf(id), type, date(dateStartUtc), date(dateEndUtc), date(dateNextPaymentUtc),
					String.valueOf(payAmount), indexedAccountId, indexedPaymentMethodId, null,
					jsonSchedule.optBoolean("SendReminder"), notificationDays, isDisabled));
		}
		intent.putParcelableArrayListExtra(ApiIntentExtraKey.AutoPaySchedule.toValue(), schedules);
		return intent;
	}

	/**
	 * An empty string, which optString gives for a missing key, maps to null; any other value is
	 * parsed by a new DateTimeUtilityImpl.
	 */
	private static DateTime date(String serverDate) {
		return serverDate.isEmpty() ? null : new DateTimeUtilityImpl().parseServerDateString(serverDate);
	}

}
