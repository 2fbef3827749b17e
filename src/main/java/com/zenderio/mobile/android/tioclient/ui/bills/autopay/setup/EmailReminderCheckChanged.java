package com.zenderio.mobile.android.tioclient.ui.bills.autopay.setup;

import android.view.View;
import android.widget.CompoundButton;

import com.zenderio.mobile.android.tioclient.ui.bills.autopay.AutopaySetup;

/**
 * Set the visibility of the autopay email section based on
 * the value of an email reminder checkbox. 
 * 
 * This class is an OnCheckedChangeListener for the email
 * reminders checkbox.
 * 
 *
 */
public class EmailReminderCheckChanged implements CompoundButton.OnCheckedChangeListener {
	private final AutopaySetup autopaySetup;

	public EmailReminderCheckChanged(AutopaySetup autopaySetup) {
		this.autopaySetup = autopaySetup;
	}
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
    	// Unchecked hides the section with GONE, so it takes up no layout space.
    	autopaySetup.setEmailSectionVisibility( isChecked ? View.VISIBLE : View.GONE );
    }
}
