/*
 * Builds the request that charges a stored card, referenced by its index, for a bill account. It
 * also reads the success reply into an Intent carrying the payment reference and authorization
 * number. The amount sent is the sum of the base amount, the fee and, when a tax quote is given,
 * its total tax. The fee is also repeated in a block of its own. Both blocks use the formatter
 * that the constructor sets to two fixed decimals with no grouping.
 */
package com.zenderio.mobile.android.api.service.handler;

import android.content.Intent;
import android.util.Log;

import com.zenderio.mobile.android.api.enums.ApiIntentExtraKey;
import com.zenderio.mobile.android.api.pojo.BillPayAccount;
import com.zenderio.mobile.android.api.pojo.TaxPaymentQuote;
import com.zenderio.mobile.android.tioclient.indexedpayments.methods.CardPaymentMethod;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class ProcessIndexedCardPaymentApiServiceHandler extends
        ApiServiceHandler {

    public final static String KEY_PROGRAM_ID = "ProgramId";
    public final static String KEY_PROGRAM_NAME = "ProgramName";

    private String sessionId, authenticationToken;
    private CardPaymentMethod mCardPaymentMethod;
    private BigDecimal amount,fees;
    private BillPayAccount account;
    private TaxPaymentQuote quote;

    /**
     * Package-private and US-locale, so a dot is always the decimal separator whatever the device
     * locale.
     */
    NumberFormat formatter = NumberFormat.getNumberInstance(Locale.US);


    public ProcessIndexedCardPaymentApiServiceHandler(String operatorAuthenticatedUser,
            String operatorAuthenticatedPassword, String sessionId,
            String authenticationToken, CardPaymentMethod cardPaymentMethod,
            BillPayAccount account, BigDecimal amount, BigDecimal fees ,TaxPaymentQuote quote) {
        super(operatorAuthenticatedUser, operatorAuthenticatedPassword);
        this.sessionId = sessionId;
        this.authenticationToken = authenticationToken;
        this.mCardPaymentMethod = cardPaymentMethod;
        this.amount = amount;
        this.account = account;
        this.fees = fees;
        this.quote = quote;
        // The formatter is configured before any request is built, since both amount blocks depend
        // on its two-decimal, ungrouped output.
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

        request.put("IndexedPaymentMethodId", mCardPaymentMethod.getIndex());
        // The session id also serves as the partner payment reference.
        request.put("PartnerPaymentReferenceId", sessionId);
        // The fee is counted inside PaymentAmount and sent again on its own under Fee.
        request.put("PaymentAmount", getPaymentAmountBlock());
        request.put("ProductCode", account.getProductCode());
        request.put("Fee", getFeeBlock());

        apiRequest.put("request", request);
        return apiRequest;
    }

    private JSONObject getPaymentAmountBlock() {

        JSONObject amountBlock = new JSONObject();
        try {
            // The total starts at zero and is added up exactly as BigDecimal; for example amount
            // 50.00, fees 2.50 and tax 1.25 give 53.75.
            BigDecimal value=BigDecimal.ZERO;
            value=value.add(amount);
            value=value.add(fees);
            if(quote!=null){
                value=value.add(quote.totalTax());
                Log.i("Adding tax",quote.totalTax()+"");
            }


            // The exact sum is converted to double only for formatting, so 53.75 is sent as the
            // string "53.75".
            amountBlock.put("Value",formatter.format(value.doubleValue()));
            amountBlock.put("FractionValue", 0);
            amountBlock.put("Currency", account.getCurrencyCode().toValue());

        } catch (JSONException e) {
            // A failed put still returns the block as far as it was filled.
            e.printStackTrace();
        }

        return amountBlock;
    }

    private JSONObject getFeeBlock() {

        JSONObject feeBlock = new JSONObject();
        try {
            feeBlock.put("Value", formatter.format(fees.doubleValue()));
            feeBlock.put("FractionValue",0);
            feeBlock.put("Currency", account.getCurrencyCode().toValue());

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return feeBlock;
    }

    @Override
    public Intent generateSuccessResponseIntent(JSONObject jsonResponse)
            throws JSONException {
        Intent responseIntent = new Intent();
        // Each lookup throws JSONException when its key is missing, so the caller either gets all
        // three extras or an exception.
        JSONObject root= jsonResponse.getJSONObject("d");
        JSONObject responseHeader = root.getJSONObject("Header");
        responseIntent.putExtra(ApiIntentExtraKey.message.toValue(),
                responseHeader.getString("ResponseDescription"));
        responseIntent.putExtra(ApiIntentExtraKey.isSuccess.toValue(), true);
        responseIntent.putExtra(ApiIntentExtraKey.PaymentReferenceId.toValue(),
                root.getString("PaymentReferenceId"));
        responseIntent.putExtra(ApiIntentExtraKey.AuthorizationNumber.toValue(),
                root.getString("AuthorizationNumber"));
        return responseIntent;
    }

}
