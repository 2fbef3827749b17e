/*
 * Opens the top-providers screen and reads every product code from its grid adapter, in adapter
 * order. The list is compared against one fixed expected list that covers the whole grid, so an
 * extra, missing or reordered code fails the test.
 */
package com.zenderio.mobile.android.tioclient.service;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.AdapterView;

import com.zenderio.mobile.android.api.pojo.TopProduct;
import com.zenderio.mobile.android.tioclient.Host;
import com.zenderio.mobile.android.tioclient.library.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The top providers in the order of hardcoded_product_order, the products it does not name after them by name. */
@RunWith(RobolectricTestRunner.class)
public class HardcodedGetTopProductsApiServiceHandlerTest {

    @Test
    public void topProvidersFollowTheHardcodedOrderThenTheName() throws Exception {
        Activity top = Host.openTopProviders();

        AdapterView<?> grid = (AdapterView<?>) top.findViewById(R.id.popularProvidersGrid);
        List<String> codes = new ArrayList<String>();
        // getItemAtPosition reads the adapter rather than the drawn cells, so items laid out off
        // screen are counted too.
        for (int i = 0; i < grid.getCount(); i++) {
            codes.add(((TopProduct) grid.getItemAtPosition(i)).getProductCode());
        }
        assertEquals(List.of("NPE", "ACC", "HCW", "BLM", "CVW", "RSC", "SPT", "VLE"), codes);
    }
}
