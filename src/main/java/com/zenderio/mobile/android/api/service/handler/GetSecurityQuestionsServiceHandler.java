/*
 * Fetches the list of security questions. The request is only the session header, and the reply
 * maps each entry of d.SecurityQuestions to a SecurityQuestion, returned as an array extra.
 */
package com.zenderio.mobile.android.api.service.handler;

import android.content.Intent;

import com.zenderio.mobile.android.api.enums.ApiIntentExtraKey;
import com.zenderio.mobile.android.api.pojo.SecurityQuestion;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetSecurityQuestionsServiceHandler extends ApiServiceHandler {

	private String sessionId;
	private String authenticationToken;

	public GetSecurityQuestionsServiceHandler(String operatorAuthenticatedUser, String operatorAuthenticatedPassword,
			String sessionId, String authenticationToken) {
		super(operatorAuthenticatedUser, operatorAuthenticatedPassword);

		this.sessionId = sessionId;
		this.authenticationToken = authenticationToken;

	}

	@Override
	public JSONObject generateJsonRequest() throws JSONException {
		JSONObject apiRequest = new JSONObject();
		JSONObject request = new JSONObject();
		JSONObject header = super.generateBasicRequestHeader();

		header.put("SessionId", sessionId);
		header.put("AuthenticationToken", authenticationToken);

		request.put("Header", header);

		apiRequest.put("request", request);

		return apiRequest;

	}

	@Override
	public Intent generateSuccessResponseIntent(JSONObject jsonResponse) throws JSONException {
		Intent intent = new Intent();
		JSONArray jsonSecurityQuestions = jsonResponse.getJSONObject("d").getJSONArray(
				"SecurityQuestions");
		// The array is sized to the JSON array so that slot i matches entry i. An empty reply
		// gives a zero-length array.
		SecurityQuestion[] securityQuestions = new SecurityQuestion[jsonSecurityQuestions.length()];
		for (int i = 0; i < jsonSecurityQuestions.length(); i++) {
			JSONObject jsonSecurityQuestion = jsonSecurityQuestions.getJSONObject(i);
			// All three fields use getString, so one missing field in any entry aborts the parse.
			String securityQuestionCode = jsonSecurityQuestion.getString("SecurityQuestionCode");
			String id = jsonSecurityQuestion.getString("Id");
			String text = jsonSecurityQuestion.getString("SecurityQuestionContent");
			SecurityQuestion securityQuestion = new SecurityQuestion(securityQuestionCode, id, text);
			securityQuestions[i] = securityQuestion;

		}

		intent.putExtra(ApiIntentExtraKey.SecurityQuestions.toValue(), securityQuestions);

		return intent;
	}

}
