/*
 * Fetches the member's bill-pay accounts using the current session id and authentication token.
 * The request is only the basic header with those two values added. The success handler parses
 * each entry of "BillPayAccounts" into a BillPayAccount and hands it to
 * RefreshService.updateAccount. It then sorts the list by nickname and returns it as a parcelable
 * list extra.
 */
package com.zenderio.mobile.android.api.service.handler;

import android.content.Context;
import android.content.Intent;

import com.zenderio.mobile.android.api.enums.ApiIntentExtraKey;
import com.zenderio.mobile.android.api.pojo.BillPayAccount;
import com.zenderio.mobile.android.tioclient.service.RefreshService;
import com.zenderio.mobile.android.tioclient.utilities.BillPayAccountNicknameComparator;
import com.zenderio.mobile.android.tioclient.utilities.DateTimeUtility;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetIndexedAccountsApiServiceHandler extends ApiServiceHandler {

    /*~~~~~~~~~~~~~~~~~~ Member Variables ~~~~~~~~~~~~~~~~~~~~~~*/
    private String sessionId;
    private String authenticationToken;
    private DateTimeUtility dateTimeUtility;
    private Context applicationContext;

    /*~~~~~~~~~~~~~~~~~~~ Constructors ~~~~~~~~~~~~~~~~~~~~~~~~~~*/

    public GetIndexedAccountsApiServiceHandler(String operatorAuthenticatedUser,
                                               String operatorAuthenticatedPassword,
                                               String sessionId,
                                               String authenticationToken,
                                               DateTimeUtility dateTimeUtility,
                                               Context applicationContext) {
        super(operatorAuthenticatedUser, operatorAuthenticatedPassword);
        this.sessionId = sessionId;
        this.authenticationToken = authenticationToken;
        this.dateTimeUtility = dateTimeUtility;
        this.applicationContext = applicationContext;
    }

    /*~~~~~~~~~~~~~~~~~~~ Interface Methods ~~~~~~~~~~~~~~~~~~~~~~~~~~~~*/
    @Override
    public JSONObject generateJsonRequest() throws JSONException {
        JSONObject apiRequest = new JSONObject();
        JSONObject request = new JSONObject();
        JSONObject header = super.generateBasicRequestHeader();
        // Authenticated calls add the session id and token to the base header; this request has no
        // other fields.
        header.put("SessionId", sessionId);
        header.put("AuthenticationToken", authenticationToken);
        request.put("Header", header);
        apiRequest.put("request", request);
        return apiRequest;
    }

    @Override
    public Intent generateSuccessResponseIntent(JSONObject jsonResponse) throws JSONException {
        Intent intent = new Intent();

        JSONObject d = jsonResponse.getJSONObject("d");

        ArrayList<BillPayAccount> billPayAccounts = new ArrayList<BillPayAccount>();
        JSONArray jsonBillPayAccounts = d.getJSONArray("BillPayAccounts");
        // An empty "BillPayAccounts" array yields an empty list extra; a missing array throws
        // JSONException before any account is updated.
        for (int i = 0; i < jsonBillPayAccounts.length(); i++) {
            JSONObject jsonBillPayAccount = jsonBillPayAccounts.getJSONObject(i);
            BillPayAccount account = BillPayAccount.parseBillPayAccount(jsonBillPayAccount);
            billPayAccounts.add(account);

            // Full refresh of the account.
            RefreshService.updateAccount(account);
        }

        // Sorting happens after all updates, so it only affects the order of the list returned to
        // the caller.
        Collections.sort(billPayAccounts, new BillPayAccountNicknameComparator());

        // The key comes from toString() rather than toValue(), so a reader must look the list up
        // with the same form.
        intent.putParcelableArrayListExtra(ApiIntentExtraKey.BillPayAccounts.toString(), billPayAccounts);
        return intent;
    }
}
