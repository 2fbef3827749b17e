/*
 * Builds the request for a payment drawn from a stored, indexed bank account and reads the payment
 * and authorization references from a successful reply. Only the account's index goes into the
 * request, not routing or account numbers. The constructor fixes the formatter to two decimals
 * without grouping. generateJsonRequest nests the header, index, total amount block and fee block
 * under "request". The total is amount plus fees plus any quoted tax.
 */
package com.zenderio.mobile.android.api.service.handler;

import android.content.Intent;
import android.util.Log;

import com.zenderio.mobile.android.api.enums.ApiIntentExtraKey;
import com.zenderio.mobile.android.api.pojo.BillPayAccount;
import com.zenderio.mobile.android.api.pojo.TaxPaymentQuote;
import com.zenderio.mobile.android.tioclient.indexedpayments.methods.BankAccountPaymentMethod;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class ProcessIndexedBankAchPaymentApiServiceHandler extends ApiServiceHandler {
	private String sessionId, authenticationToken;
    private BankAccountPaymentMethod mBankPaymentMethod;
    private BigDecimal amount;
    private BillPayAccount account;
    private BigDecimal fees;
    private TaxPaymentQuote quote;
    /**
     * The US locale keeps a dot as the decimal separator on any device locale.
     */
    NumberFormat formatter = NumberFormat.getNumberInstance(Locale.US);
    public static final String KEY_PROGRAM_ID = "ProgramId";
    public static final String KEY_PROGRAM_NAME = "ProgramName";

    public ProcessIndexedBankAchPaymentApiServiceHandler(String operatorAuthenticatedUser, String operatorAuthenticatedPassword,
									 String sessionId, String authenticationToken, BankAccountPaymentMethod bankPaymentMethod,
									 BillPayAccount account, BigDecimal amount, BigDecimal fees, TaxPaymentQuote quote) {
		super(operatorAuthenticatedUser, operatorAuthenticatedPassword);
		this.sessionId = sessionId;
		this.authenticationToken = authenticationToken;
		this.mBankPaymentMethod = bankPaymentMethod;
		this.amount = amount;
		this.account = account;
		this.fees = fees;
		this.quote = quote;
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
        request.put("IndexedPaymentMethodId", mBankPaymentMethod.getIndex());
        // The session id doubles as the partner payment reference.
        request.put("PartnerPaymentReferenceId", sessionId);
        request.put("PaymentAmount", getPaymentAmountBlock());
		request.put("ProductCode", account.getProductCode());
		request.put("Fee", getFeeBlock());
        apiRequest.put("request", request);

       
        return apiRequest;
       
	}
	
	/**
	 * Sums in BigDecimal and formats the double value; e.g. amount 40.00, fees 1.00 and no quote
	 * give "41.00". Amount and fees must be non-null. A JSONException is only logged, and the
	 * partly filled block is returned.
	 */
	private JSONObject getPaymentAmountBlock() {
		JSONObject amountBlock = new JSONObject();
		try {
			BigDecimal value = BigDecimal.ZERO;
			value = value.add(amount);
			value = value.add(fees);
			if(quote != null) {
				value = value.add(quote.totalTax());
			    Log.i("Adding tax", quote.totalTax() + "");
			}
			amountBlock.put("Value", formatter.format(value.doubleValue()));
			// FractionValue is always 0; the two decimals live in Value.
			amountBlock.put("FractionValue", 0);
			amountBlock.put("Currency", account.getCurrencyCode().toValue());
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return amountBlock;
	}
	
	private JSONObject getFeeBlock() {
		JSONObject feeBlock = new JSONObject();
		try {
			// Fees alone; the same fees are also counted inside the total block above.
			feeBlock.put("Value", formatter.format(fees.doubleValue()));
			feeBlock.put("FractionValue", 0);
			feeBlock.put("Currency", account.getCurrencyCode().toValue());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return feeBlock;
	}

	@Override
	public Intent generateSuccessResponseIntent(JSONObject jsonResponse) throws JSONException {
		Intent responseIntent = new Intent();
		// Any missing key, including PaymentReferenceId or AuthorizationNumber, throws
		// JSONException rather than producing a partial Intent.
		JSONObject root = jsonResponse.getJSONObject("d");
		JSONObject responseHeader = root.getJSONObject("Header");
		responseIntent.putExtra(ApiIntentExtraKey.message.toValue(), responseHeader.getString("ResponseDescription"));
		responseIntent.putExtra(ApiIntentExtraKey.isSuccess.toValue(), true);
		responseIntent.putExtra(ApiIntentExtraKey.PaymentReferenceId.toValue(), root.getString("PaymentReferenceId"));
		responseIntent.putExtra(ApiIntentExtraKey.AuthorizationNumber.toValue(), root.getString("AuthorizationNumber"));
		return responseIntent;
	}
}
