/*
 * Builds the request for a payment drawn from a bank account given by routing and account number,
 * and reads the payment and authorization references from a successful reply. The constructor
 * fixes the formatter to two decimals without grouping. generateJsonRequest then nests the header,
 * the account details, a total amount block and a separate fee block under "request". The total is
 * amount plus fees plus, when a quote is given, its total tax; the fee block repeats the fees
 * alone, and both blocks take their currency from the billing account.
 */
package com.zenderio.mobile.android.api.service.handler;

import android.content.Intent;
import android.util.Log;

import com.zenderio.mobile.android.api.enums.ApiIntentExtraKey;
import com.zenderio.mobile.android.api.pojo.BillPayAccount;
import com.zenderio.mobile.android.api.pojo.TaxPaymentQuote;
import com.zenderio.mobile.android.tioclient.nonindexedpayments.methods.NonIndexedBankAccountPaymentMethod;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class ProcessBankAchPaymentServiceHandler extends ApiServiceHandler {
	private String sessionId, authenticationToken;
    private NonIndexedBankAccountPaymentMethod mBankPaymentMethod;
    private BigDecimal amount;
    private BillPayAccount account;
    private BigDecimal fees;
    private TaxPaymentQuote quote;
    /**
     * Shared by both amount blocks; the US locale keeps the decimal separator a dot whatever the
     * device locale.
     */
    NumberFormat formatter = NumberFormat.getNumberInstance(Locale.US);
    public static final String KEY_PROGRAM_ID = "ProgramId";
    public static final String KEY_PROGRAM_NAME = "ProgramName";

    public ProcessBankAchPaymentServiceHandler(String operatorAuthenticatedUser, String operatorAuthenticatedPassword,
									 String sessionId, String authenticationToken, NonIndexedBankAccountPaymentMethod bankPaymentMethod,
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

		// Concatenating with "" sends these as strings whatever their field type.
		request.put("BankRoutingNumber", "" + mBankPaymentMethod.BankRoutingNumber);
		request.put("AccountNumber", "" + mBankPaymentMethod.AccountNumber);
		request.put("Name", mBankPaymentMethod.getNameBlock());
		// The session id doubles as the partner's payment reference.
		request.put("PartnerPaymentReferenceId", sessionId);
		request.put("PaymentAmount", getPaymentAmountBlock());
		request.put("ProductCode", account.getProductCode());
		request.put("Fee", getFeeBlock());
        apiRequest.put("request", request);

       
        return apiRequest;
       
	}
	
	/**
	 * Sums with BigDecimal but formats the double value; e.g. 100.00 plus 2.50 fees plus 7.25 tax
	 * gives "109.75". Amount and fees must be non-null or add throws. A JSONException here is only
	 * logged, and the partly filled block is returned.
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
			// Value already carries two decimals; FractionValue is always sent as 0.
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
			// Fees alone, formatted like the total, e.g. 2.5 gives "2.50".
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
		// Each read below throws JSONException when its key is missing, so a reply without
		// PaymentReferenceId or AuthorizationNumber fails instead of yielding a partial Intent.
		JSONObject root = jsonResponse.getJSONObject("d");
		JSONObject responseHeader = root.getJSONObject("Header");
		responseIntent.putExtra(ApiIntentExtraKey.message.toValue(), responseHeader.getString("ResponseDescription"));
		responseIntent.putExtra(ApiIntentExtraKey.isSuccess.toValue(), true);
		responseIntent.putExtra(ApiIntentExtraKey.PaymentReferenceId.toValue(), root.getString("PaymentReferenceId"));
		responseIntent.putExtra(ApiIntentExtraKey.AuthorizationNumber.toValue(), root.getString("AuthorizationNumber"));
		return responseIntent;
	}
}
