/*
 * Builds one button per lookup form, across all product lookup flows in the launching intent, and
 * adds them to the button layout. Each button captures its flow's product code, the product name
 * and its form's field list. A click logs an analytics event naming those fields and opens
 * AddNewBillFormActivity with the three values. With no flow list in the intent, no buttons are
 * added. Pressing back finishes with an OK result that carries a back-pressed flag.
 */
package com.zenderio.mobile.android.tioclient.ui.addBill;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.melritor.analytics.TioAnalytics;
import com.zenderio.mobile.android.api.enums.ApiIntentExtraKey;
import com.zenderio.mobile.android.tioclient.ManagedAlertDialogActivity;
import com.zenderio.mobile.android.tioclient.library.R;
import com.zenderio.mobile.android.tioclient.ui.product.ProductLookupField;
import com.zenderio.mobile.android.tioclient.ui.product.ProductLookupFlow;
import com.zenderio.mobile.android.tioclient.ui.product.ProductLookupForm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * This activity will generate a button for each lookup form of the ProductLookupFlows passed
 * in the call to the activity. A button opens AddNewBillFormActivity with the fields of its form.
 */

public class AddNewBillActivity extends ManagedAlertDialogActivity {

    private LinearLayout activityButtonLayout;

    public void bindViews() {
        activityButtonLayout = (LinearLayout) findViewById(R.id.add_bill_button_layout);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.add_bill);

        bindViews();

        List<ProductLookupFlow> productLookupFlows = getIntent().getParcelableArrayListExtra("productLookupFlows");

        // Without this extra nothing is added, and the screen shows only the static layout.
        if (productLookupFlows != null) {
            
            final String productName = getIntent().getStringExtra("KEY_PRODUCT_NAME");
            
            // IDs are counted across every flow and are not reset per flow: a flow with two forms
            // followed by one with a single form gives buttons the IDs 1, 2 and 3.
            int buttonIdCounter = 0;

            for (ProductLookupFlow productLookupFlow : productLookupFlows) {

                final String productCode = productLookupFlow.getProductCode();
                final List<ProductLookupForm> productLookupForms = productLookupFlow.getLookupForms();

                for (final ProductLookupForm lookupForm : productLookupForms) {

                    Button button = new Button(this);
                    button.setText(lookupForm.getTitle());

                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    // Layout margins are given in pixels, so this spacing is not scaled for screen
                    // density.
                    lp.bottomMargin = 15;

                    button.setLayoutParams(lp);

                    buttonIdCounter++;
                    button.setId(buttonIdCounter);

                    final List<ProductLookupField> lookupFields = lookupForm.getProductLookupFields();

                    button.setOnClickListener(new View.OnClickListener() {

                        public void onClick(View v) {
                            // Field names are keyed by their position as a string, so fields A and
                            // B become {"0": A, "1": B}.
                            HashMap<String, String> extraData = new HashMap<>();
                            int i = 0;
                            for (ProductLookupField plf : lookupFields) {
                                extraData.put(String.valueOf(i++), plf.getName());
                            }
                            TioAnalytics.instance.logEvent(getString(R.string.Flurry_ADDBILL_AccountLookup), extraData);

                            Intent nextIntent = new Intent(AddNewBillActivity.this, AddNewBillFormActivity.class);
                            nextIntent.putExtra(ApiIntentExtraKey.ProductCode.toValue(), productCode);
                            nextIntent.putExtra("KEY_PRODUCT_NAME", productName);
                            // putParcelableArrayListExtra takes an ArrayList, so the list held by
                            // the form must be one at runtime for this cast to succeed.
                            nextIntent.putParcelableArrayListExtra("productLookupFields", (ArrayList<ProductLookupField>) lookupFields);
                            startActivity(nextIntent);
                        }
                    });
                    activityButtonLayout.addView(button);
                }

            }
        }
    }

    /**
     * The default back handling finishes with RESULT_CANCELED. This instead returns RESULT_OK with
     * the back-pressed extra set to true, so a caller waiting for a result can spot a back press
     * by that flag.
     */
    @Override
    public void onBackPressed() {
        Intent i = new Intent();
        i.putExtra(ApiIntentExtraKey.KeyBackPressed.toValue(), true);
        setResult(RESULT_OK, i);
        finish();
    }
}
