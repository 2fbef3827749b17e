/*
 * Builds the request for a bill payment made with full card details rather than a stored card, and
 * reads the payment reference from a successful reply. generateJsonRequest assembles a card block
 * with the name, number, split expiry, a type derived from the number and the CVV. It then adds
 * the header, the indexed account id, a total amount block and a fee block. The total is amount
 * plus fees plus any quoted tax, formatted to two decimals; the fee block holds the fees alone.
 */
package com.zenderio.mobile.android.api.service.handler;

import android.content.Intent;
import android.util.Log;

import com.zenderio.mobile.android.api.enums.ApiIntentExtraKey;
import com.zenderio.mobile.android.api.enums.CardType;
import com.zenderio.mobile.android.api.pojo.BillPayAccount;
import com.zenderio.mobile.android.api.pojo.TaxPaymentQuote;
import com.zenderio.mobile.android.tioclient.nonindexedpayments.methods.NonIndexedCardPaymentMethod;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class ProcessCardFundedBillPayPaymentApiServiceHandler extends ApiServiceHandler {
	private String sessionId, authenticationToken;
    private NonIndexedCardPaymentMethod mCardPaymentMethod;
    private BigDecimal amount;
    private BillPayAccount account;
    private BigDecimal fees;
    private TaxPaymentQuote quote;
    NumberFormat formatter = NumberFormat.getNumberInstance(Locale.US);
    public static final String KEY_PROGRAM_ID = "ProgramId";
    public static final String KEY_PROGRAM_NAME = "ProgramName";

    public ProcessCardFundedBillPayPaymentApiServiceHandler(String operatorAuthenticatedUser, String operatorAuthenticatedPassword, 
    		String sessionId, String authenticationToken, NonIndexedCardPaymentMethod cardPaymentMethod, BillPayAccount account,
    		BigDecimal amount, BigDecimal fees, TaxPaymentQuote quote) {
		super(operatorAuthenticatedUser, operatorAuthenticatedPassword);
		this.sessionId = sessionId;
		this.authenticationToken = authenticationToken;
		this.mCardPaymentMethod = cardPaymentMethod;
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
        JSONObject cardData = new JSONObject();
        JSONObject cardExpiry = new JSONObject();
        // The two names are joined with one space; a null part would appear as the text "null".
        cardData.put("NameOnCard", mCardPaymentMethod.first_name + " " + mCardPaymentMethod.last_name);
        cardData.put("CardNumber", mCardPaymentMethod.cardNumber);
       // Expects at least two leading month digits, or substring throws
       // StringIndexOutOfBoundsException; e.g. "0427" yields Month "04" and Year "2027".
       cardExpiry.put("Month", mCardPaymentMethod.expiry.substring(0, 2));
       cardExpiry.put("Year", "20" +mCardPaymentMethod.expiry.substring(2));
       cardData.put("Expiry", cardExpiry);
        // Sends the ordinal of the looked-up CardType, so the enum's order is part of what the
        // server receives.
        cardData.put("Type", CardType.LookupBasedOnNumber(mCardPaymentMethod.cardNumber).ordinal());
        cardData.put("CVV", mCardPaymentMethod.secCode);
        
        header.put("SessionId", sessionId);
        header.put("AuthenticationToken", authenticationToken);
        request.put("Header", header);
        request.put("CardData", cardData);
        request.put("IndexedAccountId", account.getIndexedAccountId());
        // The session id doubles as the partner payment reference.
        request.put("PartnerPaymentReferenceId", sessionId);
        request.put("PaymentAmount", getPaymentAmountBlock());
		request.put("ProductCode", account.getProductCode());
		request.put("Fee", getFeeBlock());
        apiRequest.put("request", request);

       
        return apiRequest;
       
	}
	
	/**
	 * Sums in BigDecimal, then formats the double value; e.g. amount 100.00, fees 2.50 and quote
	 * tax 7.25 give "109.75", and without a quote "102.50". A JSONException is only logged, and
	 * the partly filled block is returned.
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
			// FractionValue is always 0; Value carries the decimals.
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
			// Fees alone, e.g. 2.5 becomes "2.50"; null fees throw NullPointerException.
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
		JSONObject root = jsonResponse.getJSONObject("d");
		JSONObject responseHeader = root.getJSONObject("Header");
		
		responseIntent.putExtra(ApiIntentExtraKey.message.toValue(), responseHeader.getString("ResponseDescription"));
		responseIntent.putExtra(ApiIntentExtraKey.isSuccess.toValue(), true);
		// The reference is read from a nested "CardPayment" object, and no authorization number is
		// read.
		responseIntent.putExtra(ApiIntentExtraKey.PaymentReferenceId.toValue(), root.getJSONObject("CardPayment").getString("PaymentReferenceId"));
		return responseIntent;
	}
}
