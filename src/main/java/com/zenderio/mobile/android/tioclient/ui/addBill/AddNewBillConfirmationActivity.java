/*
 * Shows the number, name and, when known, mobile phone of the bill account passed in, and asks the
 * user to confirm it. Yes logs an analytics event and opens AddNewBillNickname with the same
 * account and product name. No runs the activity's back handling. Views are bound in onCreate
 * right after the layout is set, and both click handlers capture the account and product name read
 * from the intent.
 */
package com.zenderio.mobile.android.tioclient.ui.addBill;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.melritor.analytics.TioAnalytics;
import com.zenderio.mobile.android.api.pojo.InquireBillPayCustomerAccount;
import com.zenderio.mobile.android.tioclient.ManagedAlertDialogActivity;
import com.zenderio.mobile.android.tioclient.library.R;

/**
 * Allows user to verify the bill account found.
 */

public class AddNewBillConfirmationActivity extends ManagedAlertDialogActivity {

    private Button positiveButton, negativeButton;
    
    private TextView accountNumberText, customerNameText, phoneText;

    private void bindViews() {
        positiveButton = (Button) findViewById(R.id.addBillConfirmationYesButton);
        negativeButton = (Button) findViewById(R.id.addBillConfirmationNoButton);
        accountNumberText = (TextView) findViewById(R.id.addBillConfirmationAccountNumber);
        customerNameText = (TextView) findViewById(R.id.addBillConfirmationCustomerName);
        phoneText = (TextView) findViewById(R.id.addBillConfirmationCustomerPhone);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_bill_confirmation);

        bindViews();

        Intent previousIntent = getIntent();
        
        
        // The account extra is required, because its fields are read straight away to fill the
        // labels.
        final InquireBillPayCustomerAccount customerAccount = previousIntent.getParcelableExtra("inquireBillPayCustomerAccount");
        final String productName = previousIntent.getStringExtra("KEY_PRODUCT_NAME");
        
        accountNumberText.setText(customerAccount.getCustomerAccountNumber());
        customerNameText.setText(customerAccount.getCustomerFullName());
        // The phone row is hidden both for a missing number and for the literal text null in any
        // letter case, so a value such as NULL is never displayed.
        if(customerAccount.getMobilePhoneNumber() != null && !customerAccount.getMobilePhoneNumber().equalsIgnoreCase("null"))
            phoneText.setText(customerAccount.getMobilePhoneNumber());
        else{
            phoneText.setVisibility(View.GONE);
        }
        // The account captured here is passed on unchanged, so the nickname screen gets the same
        // account the user just checked.
        positiveButton.setOnClickListener(new View.OnClickListener() {
            
            public void onClick(View v) {
                Intent addBillNicknameIntent = new Intent(AddNewBillConfirmationActivity.this, AddNewBillNickname.class);
                TioAnalytics.instance.logEvent(getString(R.string.Flurry_ADDBILL_ConfirmAccount));
                addBillNicknameIntent.putExtra("inquireBillPayCustomerAccount", customerAccount);
                addBillNicknameIntent.putExtra("KEY_PRODUCT_NAME", productName);
                startActivity(addBillNicknameIntent);
            }
        });

        // Routing No through onBackPressed makes it behave the same as the device back key.
        negativeButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                onBackPressed();
            }
        });
    }
}
