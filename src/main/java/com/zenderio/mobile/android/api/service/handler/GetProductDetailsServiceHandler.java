/*
 * Fetches the details of a product and turns them into parcelable lookup flows and allowable
 * payment ranges. generateSuccessResponseIntent walks every product in the response and appends
 * its payment ranges, through AllowablePaymentRange, and its lookup flows, through
 * processProductLookupFlows, into lists shared across all products. The finished intent is tagged
 * with the GetProductDetails action. When a CacheService was passed in, the intent is also stored
 * in CacheService's static map under the requested product code.
 */
package com.zenderio.mobile.android.api.service.handler;

import android.content.Intent;
import android.os.Parcelable;

import com.zenderio.mobile.android.api.enums.ApiActionTask;
import com.zenderio.mobile.android.api.enums.ApiIntentExtraKey;
import com.zenderio.mobile.android.api.enums.ProductLookupType;
import com.zenderio.mobile.android.tioclient.service.CacheService;
import com.zenderio.mobile.android.tioclient.ui.bills.data.AllowablePaymentRange;
import com.zenderio.mobile.android.tioclient.ui.product.ProductLookupField;
import com.zenderio.mobile.android.tioclient.ui.product.ProductLookupFlow;
import com.zenderio.mobile.android.tioclient.ui.product.ProductLookupForm;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetProductDetailsServiceHandler extends ApiServiceHandler {

    private String sessionId, authenticationToken, productCode;
    private CacheService cacheService;

    public GetProductDetailsServiceHandler(String operatorAuthenticatedUser, String operatorAuthenticatedPassword,
            String sessionId, String authenticationToken, String productCode, CacheService cacheService) {
        
        super(operatorAuthenticatedUser, operatorAuthenticatedPassword);
        this.sessionId = sessionId;
        this.authenticationToken = authenticationToken;
        this.productCode = productCode;
        this.cacheService = cacheService;
    }

    @Override
    public JSONObject generateJsonRequest() throws JSONException {
        JSONObject apiRequest = new JSONObject();
        JSONObject request = new JSONObject();
        JSONObject header = super.generateBasicRequestHeader();

        header.put("SessionId", this.sessionId);
        header.put("AuthenticationToken", this.authenticationToken);
        request.put("Header", header);
        // The string value of ApiIntentExtraKey.ProductCode doubles as the JSON field name, so
        // changing that enum value also changes the request. The same holds for Name in the parser
        // below.
        request.put(ApiIntentExtraKey.ProductCode.toValue(), this.productCode);

        apiRequest.put("request", request);

        return apiRequest;
    }

    @Override
    public Intent generateSuccessResponseIntent(JSONObject jsonResponse) throws JSONException {
        Intent responseIntent = new Intent();

        JSONObject d = jsonResponse.getJSONObject("d");
        JSONObject header = d.getJSONObject("Header");
        // This extra uses the literal key "message" rather than an ApiIntentExtraKey value.
        responseIntent.putExtra("message", header.getString("ResponseDescription"));
        responseIntent.putExtra(ApiIntentExtraKey.isSuccess.toValue(), true);

        List<ProductLookupFlow> lookupFlows = new ArrayList<ProductLookupFlow>();
        List<AllowablePaymentRange> paymentRanges = new ArrayList<AllowablePaymentRange>();
        JSONArray responseProducts = d.getJSONArray("Products");
        JSONArray productLookupFlows;
        JSONArray jsonAllowablePaymentRanges;
        JSONObject product;
        // After the loop this holds the name of the last product in the array. It is null when the
        // array is empty or that product has no Name, because optString is given null as its
        // fallback.
        String productName = null;

        for (int i = 0; i < responseProducts.length(); i++) {
            product = responseProducts.getJSONObject(i);
            productName = product.optString("Name", null);
            productLookupFlows = product.getJSONArray("ProductLookupFlows");

            // Allowable payment amounts
            jsonAllowablePaymentRanges = product.getJSONArray("AllowablePaymentRanges");
            // Ranges from every product go into the same paymentRanges list, so with several
            // products the list holds all of their ranges in response order.
            AllowablePaymentRange.parseAllowablePaymentRanges(paymentRanges, jsonAllowablePaymentRanges);

            processProductLookupFlows(lookupFlows, product, productLookupFlows);
        }

        responseIntent.setAction(ApiActionTask.GetProductDetails.name());
        responseIntent.putExtra("KEY_PRODUCT_NAME", productName);
        // Both casts succeed because the two lists were created as ArrayList above. Declaring them
        // as another List implementation would throw ClassCastException here.
        responseIntent.putParcelableArrayListExtra("productLookupFlows", (ArrayList<? extends Parcelable>) lookupFlows);
        responseIntent.putParcelableArrayListExtra("allowablePaymentRanges", (ArrayList<? extends Parcelable>) paymentRanges);

        if (this.cacheService != null) {
            // The map is static on CacheService; the instance passed in only decides whether the
            // intent is stored.
            CacheService.productDetailsMap.put(this.productCode, responseIntent);
        }
        return responseIntent;
    }

    /**
     * Parses the nested flow, form and field arrays in response order and appends each finished
     * ProductLookupFlow to lookupFlows. Every key is read with a strict getter, so one missing or
     * mistyped key throws JSONException and aborts the whole response instead of skipping that
     * entry.
     */
    private void processProductLookupFlows(List<ProductLookupFlow> lookupFlows, JSONObject product, JSONArray productLookupFlows) throws JSONException {
        for (int j = 0; j < productLookupFlows.length(); j++) {
            JSONObject productLookupFlow = productLookupFlows.getJSONObject(j);
            ProductLookupFlow lookupFlow = new ProductLookupFlow();
            lookupFlow.setName(productLookupFlow.getString(ApiIntentExtraKey.Name.toValue()));
            lookupFlow.setPresentmentTemplate(productLookupFlow.getString("PresentmentTemplate"));
            // Each flow takes its product code from the product object in the response, not from
            // the code that was requested.
            lookupFlow.setProductCode(product.getString(ApiIntentExtraKey.ProductCode.toValue()));
            JSONArray productLookupForms = productLookupFlow.getJSONArray("LookupForms");

            JSONObject productLookupForm;
            for (int k = 0; k < productLookupForms.length(); k++) {
                productLookupForm = productLookupForms.getJSONObject(k);
                ProductLookupForm lookupForm = new ProductLookupForm();
                lookupForm.setName(productLookupForm.getString(ApiIntentExtraKey.Name.toValue()));
                lookupForm.setTitle(productLookupForm.getString("Title"));
                JSONArray productLookupFields = productLookupForm.getJSONArray("LookupFields");

                JSONObject productLookupField;
                for (int l = 0; l < productLookupFields.length(); l++) {
                    ProductLookupField lookupField = new ProductLookupField();
                    productLookupField = productLookupFields.getJSONObject(l);
                    lookupField.setEntryExample(productLookupField.getString("EntryExample"));
                    lookupField.setEntryInstructions(productLookupField.getString("EntryInstructions"));
                    lookupField.setDoubleEntryRequired(productLookupField.getBoolean("IsDoubleEntryRequired"));
                    lookupField.setMasked(productLookupField.getBoolean("IsMasked"));
                    lookupField.setRequired(productLookupField.getBoolean("IsRequired"));
                    // LookupType arrives as an integer and is mapped to the enum by
                    // ProductLookupType.fromValue.
                    lookupField.setProductLookupType(ProductLookupType.fromValue(productLookupField.getInt("LookupType")));
                    lookupField.setMask(productLookupField.getString("Mask"));
                    lookupField.setName(productLookupField.getString(ApiIntentExtraKey.Name.toValue()));
                    // Fields and forms are appended through the lists their getters return, which
                    // keeps them in response order.
                    lookupForm.getProductLookupFields().add(lookupField);
                }
                lookupFlow.getLookupForms().add(lookupForm);
            }
            lookupFlows.add(lookupFlow);
        }
    }
}
