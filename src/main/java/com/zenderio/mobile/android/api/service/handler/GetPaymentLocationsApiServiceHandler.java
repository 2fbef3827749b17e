/*
 * Asks the server for payment locations within a range of a coordinate and returns them as
 * PaymentLocation objects with shortened names. The request combines the constructor's coordinates
 * and credentials with two settings read from the application instance when the request is built:
 * how many sites to take, and whether to include terminals with membership.
 */
package com.zenderio.mobile.android.api.service.handler;

import android.content.Intent;
import android.text.TextUtils;

import com.zenderio.mobile.android.api.enums.ApiIntentExtraKey;
import com.zenderio.mobile.android.tioclient.TioClientApplication;
import com.zenderio.mobile.android.tioclient.ui.locations.PaymentLocation;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetPaymentLocationsApiServiceHandler extends ApiServiceHandler
{
	private double latitude, longitude, radius;
	private String sessionId, authenticationToken, productCode;

	public GetPaymentLocationsApiServiceHandler(double latitude,
												double longitude,
												double radius,
												String operatorAuthenticatedUser,
												String operatorAuthenticatedPassword,
												String sessionId,
												String authenticationToken,
												String productCode)
	{
		super(operatorAuthenticatedUser, operatorAuthenticatedPassword);

		this.sessionId = sessionId;
		this.authenticationToken = authenticationToken;
		this.productCode = productCode;
		this.latitude = latitude;
		this.longitude = longitude;
		this.radius = radius;

		TioClientApplication.getInstance().isLocationMembershipEnabled();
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
		
		// ProductCode is sent only when a non-empty code was given; otherwise the key is absent
		// from the request.
		if (!TextUtils.isEmpty(productCode))
		{
			request.put("ProductCode", this.productCode);
		}
		request.put("Latitude", latitude);
		request.put("Longitude", longitude);
		// The radius field is sent under the key Range.
		request.put("Range", radius);
		request.put("Take", TioClientApplication.getInstance().paymentLocationCount());
		
		// A literal null can only match org.json's put(String, Object), which removes the key.
		// When membership is unknown, the field is therefore left out of the request instead of
		// being sent as false.
		if (TioClientApplication.getInstance().isLocationMembershipUnknow())
		{
			request.put("IncludeTerminalsWithMembership", null);
		}
		else
		{
			request.put("IncludeTerminalsWithMembership", TioClientApplication.getInstance().isLocationMembershipEnabled());
		}
		
		apiRequest.put("request", request);

		return apiRequest;
	}

	@Override
	public Intent generateSuccessResponseIntent(JSONObject jsonResponse) throws JSONException
	{

		Intent responseIntent = new Intent();

		JSONObject d = jsonResponse.getJSONObject("d");

		JSONArray sites = d.getJSONArray("Sites");
		ArrayList<PaymentLocation> paymentLocations = new ArrayList<PaymentLocation>();
		for(int i = 0; i < sites.length(); i++)
		{
			JSONObject jsonSite = (JSONObject) sites.get(i);
			// Each site is built by PaymentLocation from its own JSON object, and then only its
			// name is replaced by the parseName result.
			PaymentLocation site = new PaymentLocation(jsonSite);
			
			site.name = parseName(site.name);
			paymentLocations.add(site);
		}

		responseIntent.putParcelableArrayListExtra(ApiIntentExtraKey.Locations.toValue(), paymentLocations);

		return responseIntent;
	}
	
	/**
	 * Cuts the name at the last " - ". For example, "Main St - 12" becomes "Main St", while
	 * "Wal-Mart" stays whole.
	 */
	private String parseName(String name)
	{
		int index = name.lastIndexOf(" - ");
		if(index != -1)
		{
			return name.substring(0, index);
		}
		else
		{
			return name;
		}
	}
}
