/*
 * Collects an autopay schedule for one bill-pay account from two spinners, start and end date
 * buttons backed by date pickers, and an email reminder checkbox that shows or hides the reminder
 * section. The listeners in the setup package call back into this activity's setters, which keep
 * the chosen calendars and the button labels in step. Pressing save builds an AutoPaySchedule from
 * the fields and the first stored payment method, then hands it to the API service. The reply
 * comes back as a local broadcast that is handled only while the activity is resumed. The open
 * picker and both dates survive recreation through the saved instance state.
 */
package com.zenderio.mobile.android.tioclient.ui.bills.autopay;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.Toast;

import com.zenderio.mobile.android.api.enums.ApiActionTask;
import com.zenderio.mobile.android.api.enums.ApiIntentExtraKey;
import com.zenderio.mobile.android.api.enums.IntervalType;
import com.zenderio.mobile.android.api.pojo.AutoPaySchedule;
import com.zenderio.mobile.android.api.pojo.BillPayAccount;
import com.zenderio.mobile.android.tioclient.ManagedAlertDialogActivity;
import com.zenderio.mobile.android.tioclient.indexedpayments.IndexedPaymentManager;
import com.zenderio.mobile.android.tioclient.indexedpayments.methods.PaymentMethod;
import com.zenderio.mobile.android.tioclient.library.R;
import com.zenderio.mobile.android.tioclient.service.ApiIntentServiceHelpers;
import com.zenderio.mobile.android.tioclient.ui.bills.autopay.setup.EmailReminderCheckChanged;
import com.zenderio.mobile.android.tioclient.ui.bills.autopay.setup.EndDateSet;
import com.zenderio.mobile.android.tioclient.ui.bills.autopay.setup.OnDateButtonClickedListener;
import com.zenderio.mobile.android.tioclient.ui.bills.autopay.setup.StartDateSet;

import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;

import org.joda.time.DateTime;

/**
 * Provides the capabilities for the user to enter the
 * settings required to configure autopay for a specific
 * account.
 *
 */
public class AutopaySetup extends ManagedAlertDialogActivity {
	/**
	 * Request code that SetupAutopay passes to startActivityForResult, so the calling activity can
	 * tell this screen's result apart from others.
	 */
	public static final int REQUEST_CODE = 8123;
	/**
	 * The picker that is open. Its name is written to the saved state and read back with valueOf,
	 * so renaming a constant changes what gets restored.
	 */
	public enum Dialogs {
		StartDate,
		EndDate,
	};
	/**
	 * OnDateButtonClickedListener sets this when a picker opens, and the date-set listeners reset
	 * it to null. A non-null value means a picker is reopened after recreation.
	 */
	Dialogs mCurrentDialog = null;
	
	String KEY_DIALOG = "DialogVisible";
	
	Spinner mAutopayFrequency;
	Button mStartDateButton;
	Button mEndDateButton;
	
	ViewGroup mEmailDetailsSection;
	CheckBox mEmailReminder;
	Spinner mReminder;
	Button mSaveScheduleButton;
	
	String KEY_START_DATE = "StartDate";
	String KEY_END_DATE = "EndDate";
	GregorianCalendar mStartDate = null;
	GregorianCalendar mEndDate = null;
	String DATE_FORMAT = "yyyy/MM/dd";
	/**
	 * Formats the chosen dates for the button labels only; the schedule itself receives DateTime
	 * values, not this text.
	 */
	SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
	
	private BillPayAccount mBill;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_bills_setup_autopay);
		bindViews();
		
		// Expects the account under the BillPayAccounts key, which SetupAutopay supplies; the save
		// handler reads its indexed account id.
		mBill = getIntent().getExtras().getParcelable(ApiIntentExtraKey.BillPayAccounts.toValue());
		// The stored methods the save reads from the payment manager are loaded here.
		IndexedPaymentManager.getInstance( getApplication() ).updateDatabase();
		mEmailReminder.setOnCheckedChangeListener(new EmailReminderCheckChanged(this));
		mStartDateButton.setOnClickListener(new OnDateButtonClickedListener( this, Dialogs.StartDate, new StartDateSet(this) ) );
		mEndDateButton.setOnClickListener(new OnDateButtonClickedListener( this, Dialogs.EndDate, new EndDateSet(this) ) );
		// The frequency items follow the order of IntervalType, so the save handler below takes the
		// interval by position; the reminder days sit at the same positions in their own array.
		mAutopayFrequency.setAdapter(ArrayAdapter.createFromResource(this, R.array.autopay_frequency_array, android.R.layout.simple_spinner_item ));
		mReminder.setAdapter(ArrayAdapter.createFromResource(this, R.array.autopay_email_reminder_frequency, android.R.layout.simple_spinner_item ));
		
		mSaveScheduleButton.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				// A start date must be picked before saving; the end date is optional, and without
				// one the schedule runs without end.
				if (mStartDate == null) {
					QuickAlert(getString(R.string.error_dialog_title), "Pick a start date for the schedule.");
					return;
				}
				// The calendars become Joda DateTime values through their Date. An unset end date
				// stays null in the schedule.
				DateTime startDate = new DateTime( mStartDate.getTime() );
				DateTime endDate = mEndDate == null ? null : new DateTime( mEndDate.getTime() );
				// The next autopay date is the start plus one day, so a start picked on day 14 of
				// a month gives day 15.
				DateTime nextAutoPayDate = new DateTime( startDate ).plusDays(1);
				
				IndexedPaymentManager payment_manager = IndexedPaymentManager.getInstance( getApplication() );
				// Uses the first stored payment method; with none stored there is nothing to pay with.
				if (payment_manager.getMethods().isEmpty()) {
					QuickAlert(getString(R.string.error_dialog_title), "Add a payment method before setting up AutoPay.");
					return;
				}
				PaymentMethod method = payment_manager.getMethods().get(0);
				
				// The arguments are positional. The interval comes from the frequency position,
				// and the reminder day count comes from the same position in
				// autopay_email_reminder_days, so both arrays must be at least as long as the
				// reminder spinner's list. The day count and the checkbox state are both sent,
				// whether or not reminders are on.
				AutoPaySchedule sched = new AutoPaySchedule(null, IntervalType.values()[mAutopayFrequency.getSelectedItemPosition()],
						startDate, endDate, nextAutoPayDate, "10",
						mBill.getIndexedAccountId(), method.getIndex(), method.GetNickName(),
						mEmailReminder.isChecked(), getResources().getIntArray(R.array.autopay_email_reminder_days)[mReminder.getSelectedItemPosition()], false);
				
				// This call only starts the request. The outcome comes back through
				// mSaveScheduleCompleted, not as a return value.
				ApiIntentServiceHelpers.saveSchedule(AutopaySetup.this, sched);
			}
		});
	}
	
	/**
	 * Reports the save outcome from the isSuccess extra, which counts as false when it is missing.
	 * It only shows a toast; it does not close the activity or set a result.
	 */
	BroadcastReceiver mSaveScheduleCompleted = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
    		if(intent.getBooleanExtra(ApiIntentExtraKey.isSuccess.toValue(), false) ) {   			
    			Toast.makeText(AutopaySetup.this, "Save Schedule Received",Toast.LENGTH_LONG ).show();
    		}
    		else {
    			Toast.makeText(AutopaySetup.this, "Save Schedule Received failed",Toast.LENGTH_LONG ).show();
    		}
		}
	};
	
	@Override
	public void onResume() {
		super.onResume();
		// Matches broadcasts whose action equals the SaveSchedule task's string form.
		IntentFilter filter = new IntentFilter();
	    filter.addAction(ApiActionTask.SaveSchedule.toString());
	    Toast.makeText(this, "registering receiver",Toast.LENGTH_LONG ).show();
	    // Registered here and removed in onPause, so a reply that arrives while the activity is
	    // paused is not received.
	    LocalBroadcastManager.getInstance(this)
	            .registerReceiver(mSaveScheduleCompleted, filter);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		LocalBroadcastManager.getInstance(this)
        	.unregisterReceiver(mSaveScheduleCompleted);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stores the enum name, or null when no picker is open. The calendars are Serializable and
		// go in as they are.
		outState.putString(KEY_DIALOG, mCurrentDialog == null ? null : mCurrentDialog.name());
		outState.putSerializable(KEY_START_DATE, mStartDate);
		outState.putSerializable(KEY_END_DATE, mEndDate);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		
		if (savedInstanceState != null) {
			String dialog = savedInstanceState.getString(KEY_DIALOG);
			if (dialog != null) {
				mCurrentDialog = Dialogs.valueOf(dialog);
				// Clicking the button reopens the picker through OnDateButtonClickedListener. This
				// runs before the dates are restored, so mEndDate is still null and the end-date
				// click opens the picker instead of clearing the date. The reopened picker starts
				// on today's date, not the one being chosen.
				switch (mCurrentDialog) {
				case StartDate:
					mStartDateButton.performClick();
					break;
				case EndDate:
					mEndDateButton.performClick();
					break;
				}	
			}
			// The setters turn a missing saved date into "-" on its button.
			setStartDate( (GregorianCalendar) savedInstanceState.getSerializable(KEY_START_DATE) );
			setEndDate( (GregorianCalendar) savedInstanceState.getSerializable(KEY_END_DATE) );
		}
	}
   
	
	/**
	 * Must run after setContentView, since findViewById searches the inflated layout; every other
	 * method relies on these fields.
	 */
	private void bindViews() {
		mEmailDetailsSection	= (ViewGroup)	findViewById(R.id.autopayEmailReminderSchedule);
		mEmailReminder			= (CheckBox)	findViewById(R.id.autopayEmailReminderCheckbox);
		mAutopayFrequency		= (Spinner)		findViewById(R.id.autopayFreqSpinner);
		mStartDateButton		= (Button)		findViewById(R.id.autopayStartDateField);
		mEndDateButton			= (Button)		findViewById(R.id.autopayEndDateField);
		mReminder				= (Spinner)		findViewById(R.id.autopayEmailReminderSpinner);
		mSaveScheduleButton		= (Button)		findViewById(R.id.autopaySaveScheduleButton);
	}
	
	/**
	 * Entry point for other screens. It puts the account where onCreate reads it and starts this
	 * activity with REQUEST_CODE.
	 */
	public static void SetupAutopay( Activity activity, BillPayAccount account ) {
		Intent intent = new Intent( activity, AutopaySetup.class );
		intent.putExtra( ApiIntentExtraKey.BillPayAccounts.toValue(), account );
		activity.startActivityForResult(intent, REQUEST_CODE );
	}

	/**
	 * Set the visibility of the view that contains
	 * display elements that allow the user to configure
	 * email reminders.
	 * @param visibility One of the define Visibiity values ie. View.GONE
	 */
	public void setEmailSectionVisibility(int visibility) {
		mEmailDetailsSection.setVisibility(visibility);
	}

	public void setCurrentDialog(Dialogs mDialogType) {
		mCurrentDialog = mDialogType;
	}
	
	/**
	 * The month is zero-based as the date picker delivers it, which is also what GregorianCalendar
	 * expects, so it passes through unchanged.
	 */
	public void setEndDate(int year, int monthOfYear, int dayOfMonth) {
		setEndDate(new GregorianCalendar(year, monthOfYear, dayOfMonth));		
	}

	public void setStartDate(int year, int monthOfYear, int dayOfMonth) {
		setStartDate(new GregorianCalendar(year, monthOfYear, dayOfMonth));
	}
	
	/**
	 * Keeps the stored date and the button label together; null clears the date and shows "-".
	 */
	public void setStartDate(GregorianCalendar cal) {
		mStartDate = cal;
		if ( cal != null )
			assignDateToButton(cal, mStartDateButton);
		else
			mStartDateButton.setText("-");
	}
	
	public void setEndDate(GregorianCalendar cal) {
		mEndDate = cal;
		if ( cal != null )
			assignDateToButton(cal, mEndDateButton);
		else
			mEndDateButton.setText("-");
	}
	
	private void assignDateToButton(GregorianCalendar cal, Button button) {
		button.setText( sdf.format( cal.getTime() ) );
	}

	/**
	 * OnDateButtonClickedListener reads this to decide whether the end button clears the date or
	 * opens a picker.
	 */
	public GregorianCalendar getEndDate() {
		return mEndDate;
	}
}
