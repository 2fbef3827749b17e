/*
 * Fetches the configuration of one product for one terminal. The request carries the session
 * credentials, terminal id and product code. The success intent carries the response header's
 * description, a success flag and a ProductConfiguration parsed from the response body. The
 * failure intent adds the product code to whatever the base handler produces.
 */
package com.zenderio.mobile.android.api.service.handler;

import android.content.Intent;

import com.zenderio.mobile.android.api.enums.ApiIntentExtraKey;
import com.zenderio.mobile.android.tioclient.ui.bills.data.ProductConfiguration;

import org.json.JSONException;
import org.json.JSONObject;

public class GetProductConfigurationApiServiceHandler extends ApiServiceHandler {

	/**
	 * productCode is kept after the request so that both the success and the failure intents can
	 * say which product they belong to.
	 */
	private String sessionId, authenticationToken, terminalId, productCode;
	

    public static final String KEY_PROGRAM_ID = "ProgramId";
    public static final String KEY_PROGRAM_NAME = "ProgramName";
    
    
	public GetProductConfigurationApiServiceHandler(
			String operatorAuthenticatedUser, String operatorAuthenticatedPassword, 
			String sessionId, String authenticationToken, 
			String terminalId, String productCode) 
	{
		super(operatorAuthenticatedUser, operatorAuthenticatedPassword);
		
		this.sessionId = sessionId;
		this.authenticationToken = authenticationToken;
		this.terminalId = terminalId;
		this.productCode = productCode;
	}

	@Override
	public JSONObject generateJsonRequest() throws JSONException
	{
		JSONObject apiRequest = new JSONObject();
		JSONObject request = new JSONObject();
		JSONObject header = super.generateBasicRequestHeader();

		header.put("SessionId", this.sessionId);
		header.put("AuthenticationToken", this.authenticationToken);
		request.put("Header", header);
		request.put("TerminalID", terminalId);
		request.put("ProductCode", productCode);
		
		apiRequest.put("request", request);

		return apiRequest;
	}
	
	@Override
	public Intent generateSuccessResponseIntent(JSONObject jsonResponse) throws JSONException 
	{
		Intent responseIntent = new Intent();
		
		// Header and its ResponseDescription are read with strict getters, so a response missing
		// either throws JSONException before any configuration is parsed.
		JSONObject root = jsonResponse.getJSONObject("d");
		
		JSONObject responseHeader = root.getJSONObject("Header");
		responseIntent.putExtra(ApiIntentExtraKey.message.toValue(), responseHeader.getString("ResponseDescription"));
		responseIntent.putExtra(ApiIntentExtraKey.isSuccess.toValue(), true);
		
		// Set Config  
		ProductConfiguration config = new ProductConfiguration(this.productCode);

		config.parse(root);
		
		responseIntent.putExtra(ApiIntentExtraKey.ProductConfig.toValue(), config);
		
		return responseIntent;
	}

	@Override
    public Intent generateFailedResponseIntent(JSONObject jsonResponse, String defaultErrorMessage) throws JSONException 
	{
		// The product code is added to the base failure intent so that receivers can tell which
		// product's request failed.
		Intent i = super.generateFailedResponseIntent(jsonResponse, defaultErrorMessage);		
		
		i.putExtra(ApiIntentExtraKey.ProductCode.toValue(), productCode);
		
		return i;
	}
}
