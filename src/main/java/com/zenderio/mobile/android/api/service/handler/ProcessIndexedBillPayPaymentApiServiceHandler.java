/*
 * Builds the JSON request that pays a bill account from a stored, indexed payment method, and
 * turns the server's success reply into an Intent. The constructor captures everything the request
 * needs, including the signed-in user's identifier and a US-locale number format. That lets
 * generateJsonRequest assemble the header, the account and payment-method ids, an optional tax
 * quote id and a one-element tender list without further input. generateSuccessResponseIntent
 * reads the reply's d.Header description, reports success together with the user's identifier, and
 * logs a completion analytics event.
 */
package com.zenderio.mobile.android.api.service.handler;

import android.content.Intent;

import com.melritor.analytics.TioAnalytics;
import com.zenderio.mobile.android.api.enums.ApiIntentExtraKey;
import com.zenderio.mobile.android.api.enums.MyTioIdentifierType;
import com.zenderio.mobile.android.api.enums.TransactionProcessType;
import com.zenderio.mobile.android.api.pojo.BillPayAccount;
import com.zenderio.mobile.android.api.pojo.TaxPaymentQuote;
import com.zenderio.mobile.android.tioclient.indexedpayments.methods.PaymentMethod;
import com.zenderio.mobile.android.tioclient.utilities.CurrentUserManager;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProcessIndexedBillPayPaymentApiServiceHandler extends
        ApiServiceHandler {

    public final static String KEY_PROGRAM_ID = "ProgramId";
    public final static String KEY_PROGRAM_NAME = "ProgramName";

    private String sessionId, authenticationToken;
    private String paymentReferenceId, indexedAccountId, email;
    private PaymentMethod paymentMethod;

    // miscellaneous data member
    private BillPayAccount account;
    private BigDecimal amount;
    private TaxPaymentQuote quote;


    private NumberFormat formatter = NumberFormat.getNumberInstance(Locale.US);

    public ProcessIndexedBillPayPaymentApiServiceHandler(String operatorAuthenticatedUser,
                                                         String operatorAuthenticatedPassword, String sessionId,
                                                         String authenticationToken, PaymentMethod paymentMethod,
                                                         BillPayAccount account, String paymentReferenceId,
                                                         BigDecimal amount, String indexedAccountId,
                                                         TaxPaymentQuote taxQuote

    ) {
        super(operatorAuthenticatedUser, operatorAuthenticatedPassword);
        this.sessionId = sessionId;
        this.authenticationToken = authenticationToken;
        this.paymentMethod = paymentMethod;
        this.account = account;
        this.paymentReferenceId = paymentReferenceId;
        this.amount = amount;
        this.indexedAccountId = indexedAccountId;
        this.quote = taxQuote;
        // The identifier is read once, here, so both the request and the success Intent carry the
        // user who was signed in when the handler was built, even if that changes before the call
        // runs.
        this.email = CurrentUserManager.getInstance().getIdentifier();

        // Pins the amount to exactly two decimals with no grouping separators, so 1234.5 is sent
        // as "1234.50" and not "1,234.5", with a dot whatever the default locale.
        formatter.setMaximumFractionDigits(2);
        formatter.setMinimumFractionDigits(2);
        formatter.setGroupingUsed(false);

    }




    @Override
    public JSONObject generateJsonRequest() throws JSONException {

        JSONObject apiRequest = new JSONObject();
        JSONObject request = new JSONObject();

        JSONObject header = super.generateBasicRequestHeader();

        /**
         * Add SessionId and AuthenticationToken to header.
         */
        header.put("SessionId", sessionId);
        header.put("AuthenticationToken", authenticationToken);
        request.put("Header", header);


        // With no quote the PaymentQuotationId key is left out of the request entirely rather than
        // sent empty.
        if (quote != null) {
            request.put("PaymentQuotationId", quote.getPaymentQuotationId());
        }
        request.put("IdentifierValue", email);
        // The identifier type is fixed to EmailAddress, matching the identifier taken from
        // CurrentUserManager in the constructor.
        request.put("IdentifierType",
                MyTioIdentifierType.EmailAddress.toValue());
        request.put("IndexedPaymentMethodId", paymentMethod.getIndex());
        if (account.getAlternateProductCode() != null) {
            request.put("AlternateProductCode", account.getProductCode());
        }
        request.put("IndexedAccountId", indexedAccountId);

        // If the tender array could not be built it is null, and org.json's put with a null value
        // removes the key, so the request then goes out without TenderPaymentDetail.
        request.put("TenderPaymentDetail", getPaymentTenderArray());
        // The session id is reused as the partner payment reference, so the same value appears
        // both in the header and here.
        request.put("PartnerPaymentReferenceId", sessionId);
        // The enum's ordinal is sent, so the number depends on where Immediate is declared in
        // TransactionProcessType; reordering that enum changes what the server receives.
        request.put("GateTransaction",
                TransactionProcessType.Immediate.ordinal());

        apiRequest.put("request", request);
        return apiRequest;
    }

    private JSONArray getPaymentTenderArray() {
        JSONArray tenders = new JSONArray();
        try {
            JSONObject tender = new JSONObject(), tenderAmount = new JSONObject();
            // Value is a formatted string, while FractionValue beside it is the number 0; with the
            // two-decimal formatter an amount of 19.999 becomes "20.00".
            tenderAmount.put("Value", formatter.format(amount));
            tenderAmount.put("FractionValue", 0.00D);
            tenderAmount.put("Currency", account.getCurrencyCode().toValue());
            tender.put("PaymentReferenceId", paymentReferenceId);
            tender.put("Amount", tenderAmount);
            tenders.put(tender);
        } catch (JSONException e) {
            e.printStackTrace();
            // On a JSONException the caller gets null instead of a partly filled array.
            tenders = null;
        }
        return tenders;
    }

    @Override
    public Intent generateSuccessResponseIntent(JSONObject jsonResponse)
            throws JSONException {
        Intent responseIntent = new Intent();

        // getJSONObject throws JSONException when either "d" or "Header" is absent, and that
        // exception propagates to the caller before any extra is set.
        JSONObject responseHeader = jsonResponse.getJSONObject("d")
                .getJSONObject("Header");
        responseIntent.putExtra(ApiIntentExtraKey.email.toValue(), email);
        responseIntent.putExtra(ApiIntentExtraKey.message.toValue(),
                responseHeader.getString("ResponseDescription"));
        responseIntent.putExtra(ApiIntentExtraKey.isSuccess.toValue(), true);

        // log an event for successful bill pay
        TioAnalytics.instance.logEvent("BILLPAY_PaymentComplete");

        return responseIntent;
    }

}
