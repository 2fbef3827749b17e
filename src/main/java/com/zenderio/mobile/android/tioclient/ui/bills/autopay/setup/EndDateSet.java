/*
 * Date-set callback for the end date picker; it hands the picked date to AutopaySetup.
 */
package com.zenderio.mobile.android.tioclient.ui.bills.autopay.setup;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import com.zenderio.mobile.android.tioclient.ui.bills.autopay.AutopaySetup;

public class EndDateSet implements DatePickerDialog.OnDateSetListener {
	private final AutopaySetup autopaySetup;

	public EndDateSet(AutopaySetup autopaySetup) {
		this.autopaySetup = autopaySetup;
	}

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
    {
    	// Resetting the open-picker marker first means a later state save will not reopen the
    	// picker. The setter then stores the date and updates the end button label.
    	autopaySetup.setCurrentDialog(null);
    	autopaySetup.setEndDate(year, monthOfYear, dayOfMonth);
    }
};
