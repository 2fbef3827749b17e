/*
 * Looks up bill-pay customer accounts for one product. The request sends the product code and adds
 * each search field only when it has a value. The reply builds an InquireBillPayCustomerAccount
 * for each entry of d.CustomerAccounts and keeps only those whose ProductCode matches this
 * handler's productCode, ignoring case. The kept accounts are returned as a list extra along with
 * a success flag.
 */
package com.zenderio.mobile.android.api.service.handler;

import android.content.Intent;
import android.text.TextUtils;

import com.zenderio.mobile.android.api.enums.ApiIntentExtraKey;
import com.zenderio.mobile.android.api.pojo.InquireBillPayCustomerAccount;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InquireBillPayAccountApiServiceHandler extends ApiServiceHandler {
	private String sessionId;
	private String authenticationToken;
	/**
	 * Used twice: it is sent in the request and then used to filter the accounts in the reply.
	 */
	private String productCode;
	private String customerName;
	private String accountNumber;
	private String phoneNumber;
	private String zipCode;
	private String streetNumber;
	private String pin;
	private String ssn;

	public InquireBillPayAccountApiServiceHandler(String operatorAuthenticatedUser,
			String operatorAuthenticatedPassword, String sessionId, String authenticationToken, String productCode,
			String customerName, String accountNumber, String phoneNumber, String zipCode, String streetNumber,
			String pin, String ssn) {
		super(operatorAuthenticatedUser, operatorAuthenticatedPassword);
		this.sessionId = sessionId;
		this.authenticationToken = authenticationToken;
		this.productCode = productCode;
		this.customerName = customerName;
		this.accountNumber = accountNumber;
		this.phoneNumber = phoneNumber;
		this.zipCode = zipCode;
		this.streetNumber = streetNumber;
		this.pin = pin;
		this.ssn = ssn;

	}

	@Override
	public JSONObject generateJsonRequest() throws JSONException {
		JSONObject apiRequest = new JSONObject();
		JSONObject request = new JSONObject();
		JSONObject header = super.generateBasicRequestHeader();

		header.put("SessionId", sessionId);
		header.put("AuthenticationToken", authenticationToken);

		request.put("Header", header);

		request.put(ApiIntentExtraKey.ProductCode.toValue(), productCode);

		// TextUtils.isEmpty is true for both null and "", so each optional search field is left
		// out when it has no value.
		if (!TextUtils.isEmpty(customerName)) {
			JSONObject jsonCustomerName = new JSONObject();
			// The name is sent as a nested object under the FullName key.
			jsonCustomerName.put("FullName", this.customerName);

			request.put("CustomerName", jsonCustomerName);
		}

		// The account number is also left out when it is the literal text "null".
		if (!TextUtils.isEmpty(accountNumber) && !accountNumber.equals("null")) {
			request.put(ApiIntentExtraKey.AccountNumber.toValue(), accountNumber);
		}

		// The single phone number is sent under both the mobile and the home phone keys.
		if (!TextUtils.isEmpty(phoneNumber)) {
			request.put("MobilePhoneNumber", phoneNumber);
			request.put("HomePhoneNumber", phoneNumber);
		}

		if (!TextUtils.isEmpty(zipCode)) {
			// The zip code goes under the key from postalZip.toValue.
			request.put(ApiIntentExtraKey.postalZip.toValue(), zipCode);
		}

		if (!TextUtils.isEmpty(streetNumber)) {
			request.put(ApiIntentExtraKey.StreetNumber.toValue(), streetNumber);
		}

		if (!TextUtils.isEmpty(pin)) {
			request.put("PersonalIdentificationNumber", pin);
		}

		if (!TextUtils.isEmpty(ssn)) {
			request.put("SocialSecurityNumber", ssn);
		}

		apiRequest.put("request", request);

		return apiRequest;

	}

	@Override
	public Intent generateSuccessResponseIntent(JSONObject jsonResponse) throws JSONException {
		Intent successIntent = new Intent();
		// The success flag is set before parsing, but if the parse throws, this Intent is never
		// returned.
		successIntent.putExtra(ApiIntentExtraKey.isSuccess.toValue(), true);
		List<InquireBillPayCustomerAccount> inquireBillPayCustomerAccounts = new ArrayList<InquireBillPayCustomerAccount>();
		JSONObject data = jsonResponse.getJSONObject("d");
		JSONArray customerAccounts = data.getJSONArray("CustomerAccounts");
		for (int i = 0; i < customerAccounts.length(); i++) {
			JSONObject customerAccount = customerAccounts.getJSONObject(i);

			// Account and its AccountNumber are both required.
			String accountNumber = customerAccount.getJSONObject("Account").getString(
					ApiIntentExtraKey.AccountNumber.toValue());

			String customerId = customerAccount.getString("CustomerAccountId");
			// Customer.Name.FullName is required here. The same value is read again below with
			// optString as fullName.
			String customerFullName = customerAccount.getJSONObject("Customer")
					.getJSONObject(ApiIntentExtraKey.Name.toValue()).getString("FullName");

			String accountName = null;

			JSONObject customerBlock = customerAccount.getJSONObject("Customer");
			JSONObject accountBlock = customerAccount.getJSONObject("Account");
			// The contact and name fields below are optional and default to "" when missing.
			String mobilePhoneNumber = customerBlock.optString("MobilePhoneNumber");
			String homePhoneNumber = customerBlock.optString("HomePhoneNumber");
			String faxPhoneNumber = customerBlock.optString("FaxPhoneNumber");
			String firstName = customerBlock.getJSONObject("Name").optString("FirstName");
			String lastName = customerBlock.getJSONObject("Name").optString("LastName");
			String middleInitial = customerBlock.getJSONObject("Name").optString(
					"MiddleInitial");
			String fullName = customerBlock.getJSONObject("Name").optString("FullName");
			String email = customerBlock.optString("EmailAddress");
			String personalIdentificationNumber = customerBlock
					.optString("PersonalIdentificationNumber");

			if (accountBlock != null) {
				// The AccountType text is what gets passed on as the account name.
				accountName = accountBlock.optString("AccountType");
			}

			InquireBillPayCustomerAccount inquireBillPayCustomerAccount = new InquireBillPayCustomerAccount(customerId,
					customerFullName, accountNumber, mobilePhoneNumber, homePhoneNumber, faxPhoneNumber, firstName,
					lastName, middleInitial, fullName, email, personalIdentificationNumber, accountName);
			// Case is ignored in the match, so a productCode of "abc" keeps an entry whose
			// ProductCode is "ABC". Each entry must have a ProductCode, even one that will be
			// dropped, or getString throws.
			if (productCode.equalsIgnoreCase(customerAccount.getString("ProductCode")))
				inquireBillPayCustomerAccounts.add(inquireBillPayCustomerAccount);
		}

		// The cast holds because the list was created as an ArrayList.
		successIntent.putParcelableArrayListExtra("inquireBillPayCustomerAccounts",
				(ArrayList<InquireBillPayCustomerAccount>) inquireBillPayCustomerAccounts);

		return successIntent;
	}

}
