package com.zenderio.mobile.android.tioclient.ui.bills.autopay.setup;

import android.app.DatePickerDialog;
import android.widget.DatePicker;
import android.widget.Toast;

import com.zenderio.mobile.android.tioclient.ui.bills.autopay.AutopaySetup;

/**
 * Passes the date the user picked as the start of a
 * new autopay configuration on to the AutopaySetup activity.
 *
 * This class is an OnDateSetListener for the autopay start
 * date button.
 *
 */
public class StartDateSet implements DatePickerDialog.OnDateSetListener {
	private final AutopaySetup autopaySetup;

	public StartDateSet(AutopaySetup autopaySetup) {
		this.autopaySetup = autopaySetup;
	}
    /**
     * Clears the open-picker marker, then stores the picked start date.
     */
    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
    {
    	autopaySetup.setCurrentDialog(null);
    	// monthOfYear is zero-based, so January shows here as month 0.
    	Toast.makeText(autopaySetup, "year" + year + " month of Year" + monthOfYear + " dayOfMonth " + dayOfMonth,Toast.LENGTH_LONG ).show();
    	autopaySetup.setStartDate(year, monthOfYear, dayOfMonth);
    }
}
