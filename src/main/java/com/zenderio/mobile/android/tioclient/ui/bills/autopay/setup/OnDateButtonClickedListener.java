/*
 * Click handler shared by both date buttons. Depending on the dialog type and current state, it
 * either clears a set end date or opens a date picker wired to the given date-set listener.
 */
package com.zenderio.mobile.android.tioclient.ui.bills.autopay.setup;

import android.app.DatePickerDialog;
import android.view.View;

import com.zenderio.mobile.android.tioclient.ui.bills.autopay.AutopaySetup;

import java.util.Calendar;

public class OnDateButtonClickedListener implements View.OnClickListener {
	private final AutopaySetup mAutopaySetup;
	private DatePickerDialog.OnDateSetListener mOnDateSetListener;
	private AutopaySetup.Dialogs mDialogType;

	public OnDateButtonClickedListener(AutopaySetup autopaySetup,
			AutopaySetup.Dialogs mDialogType,
			DatePickerDialog.OnDateSetListener onDateSetListener) {
		this.mAutopaySetup = autopaySetup;
		this.mOnDateSetListener = onDateSetListener;
		this.mDialogType = mDialogType;
	}

	@Override
	public void onClick(View v) {
		// A set end date is cleared on click instead of opening the picker
		if (mDialogType == AutopaySetup.Dialogs.EndDate && mAutopaySetup.getEndDate() != null) {
			mAutopaySetup.setEndDate(null);
		} else {
			// Records the open picker so onSaveInstanceState can save it and a recreated activity
			// can reopen it. The date-set listener resets it.
			mAutopaySetup.setCurrentDialog(mDialogType);
	    	// The picker always opens on today's date, even when a date is already chosen.
	    	Calendar cal = Calendar.getInstance();

	    	DatePickerDialog datePickDiag = new DatePickerDialog( mAutopaySetup,
	    			mOnDateSetListener,
	    			cal.get(Calendar.YEAR),
	    			cal.get(Calendar.MONTH),
	    			cal.get(Calendar.DAY_OF_MONTH) );

	    	datePickDiag.show();
    	}
    }
};
