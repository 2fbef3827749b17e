/*
 * Builds a paged request for product changes since a given instant and folds the server's reply
 * into a ProductSummaryDifferential that the caller supplies. The request carries the session id
 * and token, the as-of instant and a page number, and setPageNumber lets one handler ask for later
 * pages. The response parse appends deleted product ids and newly built ProductSummary objects to
 * the lists returned by the differential's getters. It then records the actual end date when the
 * reply has one, copies the MoreUpdatesPending flag, and returns that same differential inside an
 * Intent.
 */
package com.zenderio.mobile.android.api.service.handler;

import android.content.Intent;
import android.util.Log;

import com.zenderio.mobile.android.api.enums.AssetType;
import com.zenderio.mobile.android.api.enums.ProductPostingTimeType;
import com.zenderio.mobile.android.api.pojo.ProductSummary;
import com.zenderio.mobile.android.api.pojo.ProductSummaryDifferential;
import com.zenderio.mobile.android.tioclient.utilities.DateTimeUtility;

import java.util.List;

import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetProductSummaryDifferentialApiServiceHandler extends ApiServiceHandler {

	private DateTimeUtility dateTimeUtility;
	/**
	 * Supplied by the caller and changed in place rather than replaced; the parse fills it, and
	 * the same object goes into the result Intent.
	 */
	private ProductSummaryDifferential productSummaryDifferential;
	private String sessionId;
	private String authenticationToken;
	/**
	 * Epoch milliseconds sent as AsOf, so 1000 is sent as "/Date(1000)/".
	 */
	private long asOfDateMillis;
	/**
	 * Sent unchanged as PageNumber, and changeable between calls through setPageNumber.
	 */
	private int pageNumber;

	public GetProductSummaryDifferentialApiServiceHandler(String operatorAuthenticatedUser,
			String operatorAuthenticatedPassword, String sessionId, String authenticationToken, String serviceApiUrl,
			ProductSummaryDifferential productSummaryDifferential, DateTimeUtility dateTimeUtility,
			long asOfDateMillis, int pageNumber) {
		super(operatorAuthenticatedUser, operatorAuthenticatedPassword, serviceApiUrl);
		this.sessionId = sessionId;
		this.productSummaryDifferential = productSummaryDifferential;
		this.dateTimeUtility = dateTimeUtility;
		this.authenticationToken = authenticationToken;
		this.asOfDateMillis = asOfDateMillis;
		this.pageNumber = pageNumber;
	}

	@Override
	public JSONObject generateJsonRequest() throws JSONException {
		JSONObject apiRequest = new JSONObject();
		JSONObject request = new JSONObject();
		// The session fields are added to the header that the base class builds.
		JSONObject header = super.generateBasicRequestHeader();

		header.put("SessionId", sessionId);
		header.put("AuthenticationToken", authenticationToken);

		request.put("Header", header);

		// Server date format: /Date(millis)/
		request.put("AsOf", "/Date(" + Long.toString(asOfDateMillis) + ")/");

		request.put("PageNumber", pageNumber);

		apiRequest.put("request", request);

		return apiRequest;
	}

	@Override
	public Intent generateSuccessResponseIntent(JSONObject jsonResponse) throws JSONException {

		Log.i("Product Summary", "----------------------------------------- Generating Successful Response --------------");
		

		// Every part of the reply sits under "d"; if that key is missing, getJSONObject throws a
		// JSONException that leaves this method.
		JSONObject data = jsonResponse.getJSONObject("d");



		// Ids are added to the list the differential returns. An empty DeletedProducts array adds
		// nothing, and a missing one throws.
		List<Integer> deletedProductIds = productSummaryDifferential.getDeletedProductIds();
		JSONArray deletedProducts = data.getJSONArray("DeletedProducts");

		for (int i = 0; i < deletedProducts.length(); i++) {
			deletedProductIds.add(deletedProducts.getInt(i));
		}

		List<ProductSummary> productSummariesToUpdate = productSummaryDifferential.getProductSummariesToUpdate();

		ProductSummary productSummary;
		JSONObject jsonProduct;
		JSONArray jsonProducts = data.getJSONArray("Products");
		for (int i = 0; i < jsonProducts.length(); i++) {
			
			Log.i("Product Summary", "parsing product");

			jsonProduct = jsonProducts.getJSONObject(i);

			dateTimeUtility.parseServerDateStringWithTimeZone(jsonProduct.getString("LastModified"));

			productSummary = new ProductSummary();

			productSummary.setProductCode(jsonProduct.getString("ProductCode"));

			JSONArray jsonAssets = jsonProduct.getJSONArray("Assets");
			JSONObject jsonAsset;
			// The loop scans every asset without stopping, so with several MediumLogo assets the
			// last path wins, and with none the asset path is never set.
			for (int j = 0; j < jsonAssets.length(); j++) {
				jsonAsset = jsonAssets.getJSONObject(j);
				if (AssetType.fromValue(jsonAsset.getInt("AssetType")) == AssetType.MediumLogo) {
					productSummary.setAssetPath(jsonAsset.getString("Path"));
				}
			}

			// Category must be present, but a missing Name inside it gives "" from optString
			// instead of an error.
			productSummary.setCategoryName(jsonProduct.getJSONObject("Category").optString("Name"));

			productSummary.setHasAvailableBalance(jsonProduct.getBoolean("HasAvailableBalance"));
			Log.i("Product Summary", "parsing groups");
	

			productSummary.setName(jsonProduct.getString("Name"));

			// PostingTime and all five of its fields use throwing getters, so one missing field
			// aborts the parse of the whole page.
			JSONObject jsonPostingTime = jsonProduct.getJSONObject("PostingTime");
			productSummary.setProductPostingCutoffTime(jsonPostingTime.getString("CutoffTime"));
			productSummary.setProductPostingIsExpedited(jsonPostingTime.getBoolean("IsExpedited"));
			productSummary.setProductPostingMinQuantity(jsonPostingTime.getDouble("MinQuantity"));
			productSummary.setProductPostingMaxQuantity(jsonPostingTime.getDouble("MaxQuantity"));
			productSummary
					.setProductPostingType(ProductPostingTimeType.fromValue(jsonPostingTime.getInt("Type")));

			// Group entries are parsed by ProductSummary itself from the raw ProductGroups array.
			productSummary.parseGroups(jsonProduct.getJSONArray("ProductGroups"));

			productSummariesToUpdate.add(productSummary);
		}
		

		// ActualDateEndUtc is optional: if it is absent, the end date already on the differential
		// stays as it was. A JSON null comes back from getString as the text "null", so it is
		// stored as a null DateTime.
		if (data.has("ActualDateEndUtc")) {
			String actualDateEndUtcStr = data.getString("ActualDateEndUtc");

			DateTime actualDateEndUtc = null;
			if (actualDateEndUtcStr != null && !actualDateEndUtcStr.equals("null")) {
				actualDateEndUtc = dateTimeUtility.parseServerDateString(actualDateEndUtcStr);
			}
			productSummaryDifferential.setActualDateEnd(actualDateEndUtc);
		}

		// This flag is required and tells the caller whether more pages remain after this one.
		productSummaryDifferential.setMoreUpdatesPending(data.getBoolean("MoreUpdatesPending"));

		Intent intent = new Intent();
		intent.putExtra("productSummaryDifferential", productSummaryDifferential);

		return intent;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("GetProductSummaryDifferentialApiServiceHandler [dateTimeUtility=");
		builder.append(dateTimeUtility);
		builder.append(", productSummaryDifferential=");
		builder.append(productSummaryDifferential);
		builder.append(", sessionId=");
		builder.append(sessionId);
		builder.append(", authenticationToken=");
		builder.append(authenticationToken);
		builder.append(", asOfDateMillis=");
		builder.append(asOfDateMillis);
		builder.append(", pageNumber=");
		builder.append(pageNumber);
		builder.append("]");
		return builder.toString();
	}

	/**
	 * Changes only the page; the next generateJsonRequest call sends the new value.
	 */
	public void setPageNumber(int pageNumber) {
		this.pageNumber = pageNumber;
	}

}
