/*
 * Builds the request that saves an autopay schedule and reports success with a bare Intent.
 * generateJsonRequest nests the schedule fields under "Schedule", beside the header the base class
 * supplies. Optional keys are added only when the schedule calls for them.
 */
package com.zenderio.mobile.android.api.service.handler.autopay;

import android.content.Intent;

import com.zenderio.mobile.android.api.enums.ApiIntentExtraKey;
import com.zenderio.mobile.android.api.pojo.AutoPaySchedule;
import com.zenderio.mobile.android.api.service.handler.ApiServiceHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class SaveScheduleApiServiceHandler extends ApiServiceHandler {
	private String sessionId;
	private String authenticationToken;
	private AutoPaySchedule autopaySchedule;

	public SaveScheduleApiServiceHandler(	String operatorAuthenticatedUser,
											String operatorAuthenticatedPassword, 
											String sessionId,
											String authenticationToken, 
											AutoPaySchedule autopaySchedule) {
		super(operatorAuthenticatedUser, operatorAuthenticatedPassword);
		this.sessionId = sessionId;
		this.authenticationToken = authenticationToken;
		this.autopaySchedule = autopaySchedule;
	}

	@Override
	public JSONObject generateJsonRequest() throws JSONException {
		JSONObject apiRequest = new JSONObject();

		JSONObject request = new JSONObject();
		JSONObject header = super.generateBasicRequestHeader();

		header.put("SessionId", this.sessionId);
		header.put("AuthenticationToken", this.authenticationToken);
		
		// Embed Header object to request
		request.put("Header", header);

		JSONObject schedule = new JSONObject();
		schedule.put("IndexedAccountId", autopaySchedule.getBillAccountId());
		schedule.put("IndexedPaymentMethodId", autopaySchedule.getPaymentMethodId());
		schedule.put("IntervalType", autopaySchedule.getIntervalType().toValue());
		schedule.put("PayAmount", autopaySchedule.getPayAmount());
		schedule.put("SendReminder", autopaySchedule.isSendEmailReminder());
		// NotificationDays is sent only when reminders are on, so a schedule without reminders
		// carries no day count.
		if (autopaySchedule.isSendEmailReminder()) {
			schedule.put("NotificationDays", autopaySchedule.getReminderNotificationDays());
		}
		// Dates are sent as "/Date(ms)/" strings, so a start of 1000 ms becomes "/Date(1000)/".
		// The start date is required, since a null one throws here. A null end date just leaves
		// DateEndUtc out.
		schedule.put("DateStartUtc", "/Date(" + autopaySchedule.getStartDate().getMillis() +")/");
		if (autopaySchedule.getEndDate() != null) {
			schedule.put("DateEndUtc", "/Date(" + autopaySchedule.getEndDate().getMillis() +")/");
		}

		request.put("Schedule", schedule);

		apiRequest.put("request", request);
		
		return apiRequest;
	}

	@Override
	public Intent generateSuccessResponseIntent(JSONObject jsonResponse)
			throws JSONException {
		// The reply body is not read, so a success Intent carries only the isSuccess flag.
		Intent responseIntent = new Intent();
		responseIntent.putExtra(ApiIntentExtraKey.isSuccess.toValue(), true);
		return responseIntent;
	}

}
