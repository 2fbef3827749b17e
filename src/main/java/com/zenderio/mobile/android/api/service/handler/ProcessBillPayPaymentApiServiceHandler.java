/*
 * Builds the request for a bill payment charged to a stored, indexed card and turns a successful
 * reply into an Intent. The member's identifier is read once at construction and used both as the
 * request's email identifier and as an extra on the success Intent. The request carries no fee
 * block. Its single tender amount is the base amount plus the quote's total tax when a quote
 * exists.
 */
package com.zenderio.mobile.android.api.service.handler;

import android.content.Intent;

import com.zenderio.mobile.android.api.enums.ApiIntentExtraKey;
import com.zenderio.mobile.android.api.enums.MyTioIdentifierType;
import com.zenderio.mobile.android.api.enums.TransactionProcessType;
import com.zenderio.mobile.android.api.pojo.BillPayAccount;
import com.zenderio.mobile.android.api.pojo.TaxPaymentQuote;
import com.zenderio.mobile.android.tioclient.indexedpayments.methods.CardPaymentMethod;
import com.zenderio.mobile.android.tioclient.utilities.CurrentUserManager;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProcessBillPayPaymentApiServiceHandler extends ApiServiceHandler {
	private String sessionId, authenticationToken;
    private CardPaymentMethod mCardPaymentMethod;
    private BillPayAccount account;
    private String paymentReferenceId;
    private BigDecimal amount;
    private NumberFormat formatter = NumberFormat.getNumberInstance(Locale.US);
    public static final String KEY_PROGRAM_ID = "ProgramId";
    public static final String KEY_PROGRAM_NAME = "ProgramName";
  	private String customerAccountId, email;
  	private TaxPaymentQuote quote;

    public ProcessBillPayPaymentApiServiceHandler(String operatorAuthenticatedUser, String operatorAuthenticatedPassword, 
    		String sessionId, String authenticationToken, CardPaymentMethod cardPaymentMethod, BillPayAccount account,
    		String paymentReferenceId, BigDecimal amount, String customerAccountId, TaxPaymentQuote quote) {
		super(operatorAuthenticatedUser, operatorAuthenticatedPassword);
		this.sessionId = sessionId;
		this.authenticationToken = authenticationToken;
		this.mCardPaymentMethod = cardPaymentMethod;
		this.account = account;
		this.paymentReferenceId = paymentReferenceId;
		this.amount = amount;
		this.customerAccountId = customerAccountId;
		this.quote = quote;
		// Read once here, so a later change of signed-in user does not reach this handler.
		this.email = CurrentUserManager.getInstance().getIdentifier();
		// Two fixed fraction digits with no grouping, e.g. 1234.5 formats as "1234.50".
		formatter.setMaximumFractionDigits(2);
		formatter.setMinimumFractionDigits(2);
		formatter.setGroupingUsed(false);
	}

	@Override
	public JSONObject generateJsonRequest() throws JSONException {
		JSONObject apiRequest = new JSONObject();
		JSONObject request = new JSONObject();
        JSONObject header = super.generateBasicRequestHeader();

        header.put("SessionId", sessionId);
        header.put("AuthenticationToken", authenticationToken);
        request.put("Header", header);

        // The signed-in member's identifier, as CurrentUserManager holds it.
        request.put("IdentifierValue", email);
        request.put("IdentifierType", MyTioIdentifierType.EmailAddress.toValue());
        // The card is sent by its stored index rather than its number.
        request.put("IndexedPaymentMethodId", mCardPaymentMethod.getIndex());
        request.put("ProductCode",    account.getProductCode());
        request.put("CustomerAccountId", this.customerAccountId);
        request.put("TenderPaymentDetail", getPaymentTenderArray());
        // The session id doubles as the partner reference; the tender carries the separate
        // paymentReferenceId.
        request.put("PartnerPaymentReferenceId", sessionId);
        // Sends the enum's position, so reordering TransactionProcessType changes the number the
        // server receives.
        request.put("GateTransaction", TransactionProcessType.Immediate.ordinal());
       
        apiRequest.put("request", request);

       
        return apiRequest;
       
	}
	
	/**
	 * Returns a one-element array, or null if any put throws JSONException.
	 */
	private JSONArray getPaymentTenderArray() {
		JSONArray tenders = new JSONArray();
		JSONObject tender = new JSONObject();
		JSONObject tenderAmount = new JSONObject();
		
		try {
			// The BigDecimal is formatted directly, with no double conversion; e.g. 50.00 plus
			// 3.125 tax gives 53.125, which the two-digit formatter rounds to "53.12" under its
			// default half-even rounding.
			if(this.quote != null) 
				tenderAmount.put("Value", formatter.format(amount.add(this.quote.totalTax())));
			else 
				tenderAmount.put("Value", formatter.format(amount));
			
			// FractionValue goes as the double 0.0 here.
			tenderAmount.put("FractionValue", 0.0d);
			tenderAmount.put("Currency", account.getCurrencyCode().toValue());
			
			tender.put("PaymentReferenceId", paymentReferenceId);
			tender.put("Amount", tenderAmount);
			
			tenders.put(tender);
			return tenders;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return null;
	}

	@Override
	public Intent generateSuccessResponseIntent(JSONObject jsonResponse) throws JSONException {
		Intent responseIntent = new Intent();
		JSONObject root = jsonResponse.getJSONObject("d");
		JSONObject responseHeader = root.getJSONObject("Header");
		// Echoes the identifier captured at construction, not one read from the reply.
		responseIntent.putExtra(ApiIntentExtraKey.email.toValue(), email);
		responseIntent.putExtra(ApiIntentExtraKey.message.toValue(), responseHeader.getString("ResponseDescription"));
		responseIntent.putExtra(ApiIntentExtraKey.isSuccess.toValue(), true);
		return responseIntent;
	}
}
