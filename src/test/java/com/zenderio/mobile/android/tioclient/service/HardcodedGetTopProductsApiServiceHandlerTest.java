package com.zenderio.mobile.android.tioclient.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.zenderio.mobile.android.api.pojo.TopProduct;
import com.zenderio.mobile.android.tioclient.library.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The top products put in the order of hardcoded_product_order, the products it does not name by name. */
@RunWith(RobolectricTestRunner.class)
public class HardcodedGetTopProductsApiServiceHandlerTest {

    private static JSONObject product(String code, String name) throws Exception {
        return new JSONObject().put("ProductCode", code).put("Name", name)
                .put("Category", new JSONObject().put("Name", "Bills"))
                .put("Assets", new JSONArray().put(new JSONObject().put("AssetType", 2).put("Path", code + ".png")));
    }

    @Test
    public void productsTheOrderDoesNotNameFollowByName() throws Exception {
        // The shipped order names none of these products.
        assertEquals(0, RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.hardcoded_product_order).length);
        JSONObject reply = new JSONObject().put("d", new JSONObject().put("Products", new JSONArray()
                .put(product("NPE", "NorthPower Electric")).put(product("BLM", "BlueLine Mobile"))
                .put(product("SPT", "Summit Phone & Internet")).put(product("ACC", "Apex Credit Card"))));

        Intent intent = new HardcodedGetTopProductsApiServiceHandler("user", "pwd", "session", "token")
                .generateSuccessResponseIntent(reply);

        assertTrue(intent.getBooleanExtra("isSuccess", false));
        List<String> codes = new ArrayList<String>();
        for (TopProduct product : intent.<TopProduct>getParcelableArrayListExtra("top_products")) {
            codes.add(product.getProductCode());
        }
        assertEquals(List.of("ACC", "BLM", "NPE", "SPT"), codes);
    }
}
