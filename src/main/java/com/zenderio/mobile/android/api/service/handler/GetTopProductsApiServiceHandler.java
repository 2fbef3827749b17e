/*
 * Fetches the top products list. The request is only the session header. The reply turns each
 * entry of d.Products into a TopProduct holding the first MediumLogo path, the category name, the
 * name and the product code, returned as a list extra.
 */
package com.zenderio.mobile.android.api.service.handler;

import android.content.Intent;

import com.zenderio.mobile.android.api.enums.AssetType;
import com.zenderio.mobile.android.api.pojo.TopProduct;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetTopProductsApiServiceHandler extends ApiServiceHandler {
	private String sessionId;
	private String authenticationToken;

	public GetTopProductsApiServiceHandler(String operatorAuthenticatedUser, String operatorAuthenticatedPassword,
			String sessionId, String authenticationToken) {
		super(operatorAuthenticatedUser, operatorAuthenticatedPassword);
		this.sessionId = sessionId;
		this.authenticationToken = authenticationToken;

	}

	@Override
	public JSONObject generateJsonRequest() throws JSONException {
		JSONObject apiRequest = new JSONObject();
		JSONObject request = new JSONObject();
		JSONObject header = super.generateBasicRequestHeader();

		header.put("SessionId", sessionId);
		header.put("AuthenticationToken", authenticationToken);

		request.put("Header", header);

		apiRequest.put("request", request);

		return apiRequest;

	}

	@Override
	public Intent generateSuccessResponseIntent(JSONObject jsonResponse) throws JSONException {
		Intent intent = new Intent();
		ArrayList<TopProduct> topProducts = new ArrayList<TopProduct>();
		JSONObject data = jsonResponse.getJSONObject("d");
		JSONArray jsonProducts = data.getJSONArray("Products");
		for (int i = 0; i < jsonProducts.length(); i++) {
			JSONObject jsonProduct = jsonProducts.getJSONObject(i);
			JSONArray jsonAssets = jsonProduct.getJSONArray("Assets");
			// This stays null when no asset is of type MediumLogo.
			String assetPath = null;
			for (int j = 0; j < jsonAssets.length(); j++) {
				JSONObject jsonAsset = jsonAssets.getJSONObject(j);
				if (AssetType.fromValue(jsonAsset.getInt("AssetType")) == AssetType.MediumLogo) {
					assetPath = jsonAsset.getString("Path");
					// The break keeps the first matching path, whereas the product summary handler
					// keeps the last one.
					break;
				}
			}
			// Here Category.Name is required, since getString throws if it is missing.
			String billerCategory = jsonProduct.getJSONObject("Category").getString(
					"Name");
			String name = jsonProduct.getString("Name");
			String productCode = jsonProduct.getString("ProductCode");

			TopProduct topProduct = new TopProduct(assetPath, billerCategory, name, productCode);
			topProducts.add(topProduct);
		}
		// The extra key is a literal, so readers must use the same "top_products" string.
		intent.putParcelableArrayListExtra("top_products", topProducts);

		return intent;
	}
}
