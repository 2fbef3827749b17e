/*
 * Asks the server for a payment quote on an indexed bill for a given amount and payment method,
 * and returns the parsed TaxPaymentQuote in a success intent. The amount is sent as a plain
 * decimal string, so a BigDecimal such as 1E+2 goes out as "100" rather than in exponent form.
 */
package com.zenderio.mobile.android.api.service.handler;

import android.content.Context;
import android.content.Intent;

import com.zenderio.mobile.android.api.enums.ApiIntentExtraKey;
import com.zenderio.mobile.android.api.pojo.TaxPaymentQuote;
import com.zenderio.mobile.android.tioclient.indexedpayments.methods.PaymentMethod;

import java.math.BigDecimal;

import org.json.JSONException;
import org.json.JSONObject;

public class GetPaymentQuoteApiServiceHandler extends ApiServiceHandler
{
	private String indexedBillId, sessionId, authenticationToken;
	private BigDecimal amount;
	private PaymentMethod paymentMethod;
	private Context context;

	public GetPaymentQuoteApiServiceHandler(Context context, String operatorAuthenticatedUser, String operatorAuthenticatedPassword, String sessionId, String authenticationToken, String indexedBillId, BigDecimal amount, PaymentMethod paymentMethod)
	{
		super(operatorAuthenticatedUser, operatorAuthenticatedPassword);

		this.context = context;
		this.amount = amount;
		this.indexedBillId = indexedBillId;
		this.sessionId = sessionId;
		this.authenticationToken = authenticationToken;
		this.paymentMethod = paymentMethod;
	}

	@Override
	public JSONObject generateJsonRequest() throws JSONException
	{
		JSONObject apiRequest = new JSONObject();
		JSONObject request = new JSONObject();

		JSONObject header = super.generateBasicRequestHeader();

		request.put("Amount", amount.toPlainString());
		request.put("IndexedBillId", indexedBillId);
		// The header is attached before its session fields are set. This works because request
		// holds the same JSONObject instance, so the later puts still appear in the request.
		request.put("Header", header);
		header.put("SessionId", this.sessionId);
		header.put("AuthenticationToken", this.authenticationToken);

		// The enum's ordinal is sent, so the value the server receives depends on the declaration
		// order of the source payment type enum.
		request.put("SourcePaymentType", paymentMethod.getSourcePaymentType().ordinal());

		apiRequest.put("request", request);

		return apiRequest;
	}

	@Override
	public Intent generateSuccessResponseIntent(JSONObject jsonResponse) throws JSONException
	{

		Intent responseIntent = new Intent();

		JSONObject d = jsonResponse.getJSONObject("d");

		TaxPaymentQuote quote = new TaxPaymentQuote(d);

		responseIntent.putExtra(ApiIntentExtraKey.isSuccess.toValue(), true);
		responseIntent.putExtra(ApiIntentExtraKey.Quote.toValue(), quote);
		return responseIntent;
	}
}
