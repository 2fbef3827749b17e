/*
 * Asks the service whether an identifier, held in the email field, already exists, and turns the
 * reply into an Intent. The request puts the session values in the base header and sends the
 * identifier with a type chosen by MyTioIdentifierType.fromString. The response handler copies the
 * message and existence flag. It then collects the member programs listed for that same identifier
 * into a parcelable list.
 */
package com.zenderio.mobile.android.api.service.handler;

import android.content.Intent;

import com.zenderio.mobile.android.api.enums.ApiIntentExtraKey;
import com.zenderio.mobile.android.api.enums.MyTioIdentifierType;
import com.zenderio.mobile.android.tioclient.ui.migrateAccount.AlternatePrograms;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VerifyIdentifierExistsApiServiceHandler extends ApiServiceHandler {
	public static final String KEY_PROGRAM_NAME = "ProgramName";
	public static final String KEY_PROGRAM_ID = "ProgramId";

	private String sessionId;
	private String authenticationToken;
	private String email;
	

	public VerifyIdentifierExistsApiServiceHandler(String operatorAuthenticatedUser,
			String operatorAuthenticatedPassword, String sessionId,
			String authenticationToken, String email) {
		super(operatorAuthenticatedUser, operatorAuthenticatedPassword);
		this.sessionId = sessionId;
		this.authenticationToken = authenticationToken;
		this.email = email;
		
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
		
		request.put("IdentifierValue", this.email);
		// The type is derived from the value itself, so one string fills IdentifierValue and also
		// decides IdentifierType.
		request.put("IdentifierType", MyTioIdentifierType.fromString(this.email).toValue());
		
		
		apiRequest.put("request", request);
		
		return apiRequest;
	}

	@Override
	public Intent generateSuccessResponseIntent(JSONObject jsonResponse) throws JSONException {
		Intent responseIntent = new Intent();
		JSONObject root = jsonResponse.getJSONObject("d");
		JSONObject responseHeader = root.getJSONObject("Header");
		responseIntent.putExtra(ApiIntentExtraKey.email.toValue(), this.email);
		responseIntent.putExtra(ApiIntentExtraKey.message.toValue(), responseHeader.getString("ResponseDescription"));
		responseIntent.putExtra(ApiIntentExtraKey.isSuccess.toValue(), true);
		// getBoolean throws JSONException when IdentifierExists is missing, so such a reply never
		// yields an Intent.
		responseIntent.putExtra(ApiIntentExtraKey.isIdentifierExists.toValue(), root.getBoolean("IdentifierExists"));

		// The service may return either spelling of this key
		JSONArray availableIdentifiers = null;
		// If the key holds something other than an array, getJSONArray throws and the empty catch
		// swallows it. availableIdentifiers then stays null, so the reply is handled as having no
		// alternate programs.
		try
		{
			if (root.has("AvalableMemberIdentifiers"))
			{
				availableIdentifiers = root.getJSONArray("AvalableMemberIdentifiers");
			}
			else if (root.has("AvailableMemberIdentifiers"))
			{
				availableIdentifiers = root.getJSONArray("AvailableMemberIdentifiers");
			}
		} catch (JSONException ex)
		{

		}

		// Defaults to false and is overwritten only when at least one listed program carries the
		// same identifier value.
		responseIntent.putExtra(ApiIntentExtraKey.hasAlternateAccount.toValue(), false);
		if(availableIdentifiers != null && availableIdentifiers.length() > 0) {
			ArrayList<AlternatePrograms> alternatePrograms = new ArrayList<AlternatePrograms>();

			for(int i=0;i<availableIdentifiers.length();i++)
			{
				AlternatePrograms thisProgram = new AlternatePrograms();
				thisProgram.program_name = ((JSONObject) availableIdentifiers.get(i)).getString(KEY_PROGRAM_NAME);
				thisProgram.program_id = ((JSONObject) availableIdentifiers.get(i)).getInt(KEY_PROGRAM_ID);
				thisProgram.identifier_type = availableIdentifiers.getJSONObject(i).getInt("IdentifierType");
				thisProgram.identifier_value = availableIdentifiers.getJSONObject(i).getString("IdentifierValue");

				// Only programs whose IdentifierValue equals the requested value are kept. For
				// example, with three listed entries of which one matches, the list holds one item
				// and hasAlternateAccount becomes true.
				if (thisProgram.identifier_value.equals(this.email)) {
					alternatePrograms.add(thisProgram);
				}
			}
			if (alternatePrograms.size() > 0)
			{
				responseIntent.putExtra(ApiIntentExtraKey.hasAlternateAccount.toValue(), true);
			}

			// Attached whenever the array is non-empty, even when no entry matched and the list is
			// empty.
			responseIntent.putParcelableArrayListExtra(ApiIntentExtraKey.OtherAccounts.toValue(), alternatePrograms);

		}

		return responseIntent;
	}
}
