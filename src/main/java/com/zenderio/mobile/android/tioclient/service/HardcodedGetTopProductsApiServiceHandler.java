/*
 * Takes the success intent built by the parent handler and reorders its top-products list by the
 * product codes in a string-array resource. It then writes the list back under the same extra key
 * and marks the intent successful. Listed codes come first in resource order, and the rest follow
 * sorted by the name comparator.
 */
package com.zenderio.mobile.android.tioclient.service;

import android.content.Intent;

import com.zenderio.mobile.android.api.enums.ApiIntentExtraKey;
import com.zenderio.mobile.android.api.pojo.TopProduct;
import com.zenderio.mobile.android.api.service.handler.GetTopProductsApiServiceHandler;
import com.zenderio.mobile.android.tioclient.TioClientApplication;
import com.zenderio.mobile.android.tioclient.library.R;
import com.zenderio.mobile.android.tioclient.utilities.TopProductsNameComparator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * GetTopProducts whose list is put in the order of the product codes in
 * R.array.hardcoded_product_order; products not named there follow, sorted by name.
 */
public class HardcodedGetTopProductsApiServiceHandler extends GetTopProductsApiServiceHandler {

	public HardcodedGetTopProductsApiServiceHandler(String operatorAuthenticatedUser, String operatorAuthenticatedPassword,
			String sessionId, String authenticationToken) {
		super(operatorAuthenticatedUser, operatorAuthenticatedPassword, sessionId, authenticationToken);
	}

	@Override
	public Intent generateSuccessResponseIntent(JSONObject jsonResponse) throws JSONException {
		Intent intent = super.generateSuccessResponseIntent(jsonResponse);
		ArrayList<TopProduct> topProducts = intent.getParcelableArrayListExtra("top_products");

		final List<String> productOrder = Arrays.asList(TioClientApplication.getInstance().getResources()
				.getStringArray(R.array.hardcoded_product_order));
		final TopProductsNameComparator nameComparator = new TopProductsNameComparator();
		Collections.sort(topProducts, new Comparator<TopProduct>() {
			@Override
			public int compare(TopProduct tp1, TopProduct tp2) {
				int rank1 = rank(tp1);
				int rank2 = rank(tp2);
				// For example, with an order of {"X","Y"}, a product coded "Y" ranks 1 and one
				// coded "Z" ranks 2, so "Y" sorts first; two unlisted products both rank 2 and
				// fall back to the name comparison.
				return rank1 != rank2 ? (rank1 < rank2 ? -1 : 1) : nameComparator.compare(tp1, tp2);
			}

			// Position in the hardcoded order; products not listed come after all listed ones.
			private int rank(TopProduct topProduct) {
				int index = productOrder.indexOf(topProduct.getProductCode());
				// An unlisted code gets size(), one past the last listed index, so every unlisted
				// product ties with the others and sorts after all listed ones.
				return index < 0 ? productOrder.size() : index;
			}
		});

		// Putting the sorted list back under the key the parent used makes the intent carry the
		// new order, whatever that extra held before.
		intent.putParcelableArrayListExtra("top_products", topProducts);
		intent.putExtra(ApiIntentExtraKey.isSuccess.toValue(), true);
		return intent;
	}
}
