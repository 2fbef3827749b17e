/*
 * Collects a new PIN twice and, depending on EXTRA_EDIT_MODE, either returns it to the caller
 * during account creation or sends it to the server as a PIN change. The Next click checks that
 * both entries match and pass PINValidator. In Creating mode it then finishes with the PIN in the
 * result intent; in Editing mode it calls ApiIntentServiceHelpers.editPin with the previously
 * verified PIN taken from the launching intent. The server's answer arrives as a local broadcast
 * handled by mPinUpdatedReceiver, which is registered only between onResume and onPause.
 */
package com.zenderio.mobile.android.tioclient.ui.createaccount;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.inject.Inject;
import com.melritor.analytics.TioAnalytics;
import com.zenderio.mobile.android.api.enums.ApiActionTask;
import com.zenderio.mobile.android.api.enums.ApiIntentExtraKey;
import com.zenderio.mobile.android.api.enums.TioApiResponseCode;
import com.zenderio.mobile.android.tioclient.ManagedAlertDialogActivity;
import com.zenderio.mobile.android.tioclient.TioClientApplication;
import com.zenderio.mobile.android.tioclient.library.R;
import com.zenderio.mobile.android.tioclient.service.ApiIntentServiceHelpers;
import com.zenderio.mobile.android.tioclient.ui.VerifyPinActivity;
import com.zenderio.mobile.android.tioclient.ui.views.HeaderView;
import com.zenderio.mobile.android.tioclient.utilities.CurrentUserManager;
import com.zenderio.mobile.android.tioclient.utilities.EnableSubmitButtonTextWatcher;
import com.zenderio.mobile.android.tioclient.utilities.GenericDialogHelper;
import com.zenderio.mobile.android.tioclient.utilities.validation.PINValidator;

public class CreateAccountPINActivity extends ManagedAlertDialogActivity
{
	private enum ACTIVITY_STATES
	{
		Creating,
		Editing,
		Retrieving
	}

	/**
	 * Creating is the default. Only a true EXTRA_EDIT_MODE flag switches to Editing.
	 */
	ACTIVITY_STATES current_state = ACTIVITY_STATES.Creating;

	// preset strings used in message dialogs and form labels; mostly for
	// code readability
	private String invalidPINError = TioClientApplication.getInstance().getString(R.string.error_create_pin_invalid);
	/**
	 * Strings are resolved at construction through the application instance, before onCreate runs.
	 */
	private String mismatchPINError = TioClientApplication.getInstance().getString(R.string.error_create_account_pin_mismatch);
	private String nextButtonLabel = TioClientApplication.getInstance().getString(R.string.next_button_label);
	private String cancelButtonLabel = TioClientApplication.getInstance().getString(R.string.cancel_button_label);

	private Button nextButton;

	private Button cancelButton;

	private EditText pinTextField;

	private EditText pinRepeatTextField;

	/**
	 * The PIN passed under VerifyPinActivity.KEY_PIN; in Editing mode it is sent as the current
	 * PIN alongside the new one, and it is null when the extra is absent.
	 */
	private String entered_pin;

	@Inject private PINValidator pinValidator;

	private HeaderView header;

	private TextView headerPinEnter;

	private TextView headerPinRepeat;
	
	@Inject private InputMethodManager inputMethodManager;

	/**
	 * Checked on pause and save: if showing, onPause dismisses it and onSaveInstanceState records
	 * a flag so that onRestoreInstanceState can recreate it.
	 */
	private AlertDialog sessionExpiredErrorDialog;
	private static final String IS_SESSION_EXPIRED_DIALOG_SHOWING = "isSessionExpiredDialogShowing";

	/**
	 * Request code passed to startActivityForResult by retrievePin.
	 */
	public static final int REQUEST_CODE = 822;

	/**
	 * Boolean extra: true selects Editing, while false or absent keeps Creating.
	 */
	static final String EXTRA_EDIT_MODE = "com.melritor.client.pin.edit";
	
	/**
	 * Needs setContentView first; setEditModeIfRequired and the listener setup use these fields.
	 */
	private void bindViews()
	{
		nextButton = (Button)findViewById(R.id.submitButton);
		cancelButton = (Button)findViewById(R.id.altActionButton);
		pinTextField = (EditText)findViewById(R.id.createAccountPINField);
		pinRepeatTextField = (EditText)findViewById(R.id.createAccountPINRepeatField);
		header = (HeaderView) findViewById(R.id.section_header);
		headerPinEnter = (TextView) findViewById(R.id.createAccountPINLabel);
		headerPinRepeat = (TextView) findViewById(R.id.createAccountPINRepeat);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// set the view
		setContentView(R.layout.create_account_pin);

		// initialize properties/controls bound to objects in the view
		
		entered_pin = getIntent().getStringExtra(VerifyPinActivity.KEY_PIN);

		// Runs before setEditModeIfRequired, which sets text on header, headerPinEnter and
		// headerPinRepeat.
		bindViews();

		setEditModeIfRequired();

		// connect the button click handlers
		configureFormButtons();

		// tie the text view value change listeners to actions
		configureTextFieldDecorators();
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// rebind the intent listener to allow us to handle api response
		IntentFilter intent_filter = new IntentFilter();
		// Only UpdateIdentifierPassword responses reach this screen's receiver.
		intent_filter.addAction(ApiActionTask.UpdateIdentifierPassword.toString());
		LocalBroadcastManager.getInstance(this).registerReceiver(mPinUpdatedReceiver, intent_filter);
	}

	@Override
	protected void onPause()
	{
		// unbind the intent listener so api responses are not handled
		// while paused
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mPinUpdatedReceiver);

		// Dismissed here; a flag written in onSaveInstanceState lets onRestoreInstanceState open
		// it again.
		if (sessionExpiredErrorDialog != null && sessionExpiredErrorDialog.isShowing()) {
			sessionExpiredErrorDialog.dismiss();
		}

		super.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		// The flag is written before calling super, and when it is absent no dialog is reopened on
		// restore.
		if (sessionExpiredErrorDialog != null && sessionExpiredErrorDialog.isShowing()) {
			outState.putBoolean(IS_SESSION_EXPIRED_DIALOG_SHOWING, true);
		}

		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		if (savedInstanceState.getBoolean(IS_SESSION_EXPIRED_DIALOG_SHOWING, false)) {
			createSessionExpiredAlertDialog();
		}
	}

	private void configureTextFieldDecorators()
	{
		// Each watcher gets the Next button and the other PIN field, so a change in either field
		// can update the button using both entries.
		this.pinTextField.addTextChangedListener(new EnableSubmitButtonTextWatcher(this.nextButton, pinRepeatTextField));
		this.pinRepeatTextField.addTextChangedListener(new EnableSubmitButtonTextWatcher(this.nextButton, pinTextField));
	}

	private void configureFormButtons()
	{
		// set text on the buttons
		nextButton.setText(nextButtonLabel);
		cancelButton.setText(cancelButtonLabel);
		cancelButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Cancel returns RESULT_CANCELED with no PIN.
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		nextButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// be sure the input manager is hidden
				inputMethodManager.hideSoftInputFromWindow(pinTextField.getWindowToken(), 0);

				// retrieve the entered pin as well as the validation re-entry
				// pin
				String pin = pinTextField.getText().toString();
				String repeatedPIN = pinRepeatTextField.getText().toString();

				// The match is checked before validity: entries 1234 and 1243 show the mismatch
				// error on the repeat field and the validator is never called.
				if (!pin.equals(repeatedPIN))
				{
					// if collected pins do not match, advise the user
					pinRepeatTextField.setError(mismatchPINError);
				}
				else if (!pinValidator.validatePIN(pin))
				{
					// if the pin entered is invalid, advise the user of the
					// requirements
					pinTextField.setError(invalidPINError);
				}
				else
				{
					// the pin is acceptable; conditionally processing based on
					// activity context
					if (current_state == ACTIVITY_STATES.Editing)
					{
						
						// proceed with updating PIN
						TioAnalytics.instance.logEvent(getString(R.string.Flurry_ACCTMGMT_ChangePIN));

						// Sends the verified old PIN and the new one, then shows an indeterminate
						// wait; the outcome comes back to mPinUpdatedReceiver.
						ApiIntentServiceHelpers.editPin(CreateAccountPINActivity.this, entered_pin, pin);
						GenericDialogHelper.ShowIndeterminateWait(CreateAccountPINActivity.this);
					}
					else if (current_state == ACTIVITY_STATES.Creating)
					{
						// proceed to present the user with the Security
						// Question form
						Intent nextIntent = new Intent(CreateAccountPINActivity.this, CreateAccountSecurityQuestionActivity.class);
						// The intent names CreateAccountSecurityQuestionActivity, but it is only
						// passed to setResult, so it serves as result data carrying the PIN to the
						// caller and nothing is started here.
						nextIntent.putExtra(ApiIntentExtraKey.pin.toValue(), pin);
						setResult(RESULT_OK, nextIntent);
						finish();
					}
				}
			}
		});
	}
	
	/**
	 * Conditionally sets up this activity as an "Edit PIN" form
	 */
	private void setEditModeIfRequired()
	{
		try
		{
			// With no extras, getExtras() returns null and the NullPointerException is caught
			// below, leaving Creating mode; a missing key reads false.
			if( getIntent().getExtras().getBoolean(EXTRA_EDIT_MODE))
			{
				current_state = ACTIVITY_STATES.Editing;
				header.setText(R.string.edit_pin_header);
				headerPinEnter.setText(R.string.edit_pin_header_entry);
				headerPinRepeat.setText(R.string.edit_pin_header_repeat);
				
				// The description view is looked up here because bindViews does not bind it.
				TextView pinDescription = (TextView)findViewById(R.id.createAccountPINDescription);
				pinDescription.setText(getString(R.string.create_account_edit_pin_description));
			}
		}
		catch (NullPointerException ex)
		{
			// no extras supplied; stay in creating mode
		}
	}
	
	/**
	 * Wraps the Editing-mode intent in a PendingIntent for VerifyPinActivity.VerifyPin rather than
	 * starting it, so the PIN screen comes first.
	 */
	public static void editPin(Activity context)
	{
		Intent i = new Intent(context, CreateAccountPINActivity.class);
		i.putExtra(EXTRA_EDIT_MODE, true);
		PendingIntent pi = PendingIntent.getActivity(context, 0, i, 0);
		VerifyPinActivity.VerifyPin(context, pi);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Listener for the result of the Edit PIN API task
	 */
	protected BroadcastReceiver mPinUpdatedReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// A missing isSuccess extra counts as failure; on success the stored PIN is updated
			// from pinTextField as it reads at response time.
			if (intent.getBooleanExtra(ApiIntentExtraKey.isSuccess.toValue(), false))
			{
				QuickAlertCancelActivity(context.getString(R.string.pin_update), context.getString(R.string.pin_updated_successfully));
				CurrentUserManager.getInstance().setCurrentUserPin(pinTextField.getText().toString());
			}
			else 
			{
				// A missing errorCode defaults to GEN_InvalidRequest; only
				// GEN_AuthenticationFailed opens the session-expired dialog, and any other code
				// shows the failure alert.
				TioApiResponseCode responseCode = TioApiResponseCode.fromValue(intent.getIntExtra(ApiIntentExtraKey.errorCode.toValue(),
						TioApiResponseCode.GEN_InvalidRequest.toValue()));
				
				if (responseCode == TioApiResponseCode.GEN_AuthenticationFailed) {
					createSessionExpiredAlertDialog();
				}
				else {
					QuickAlertCancelActivity(context.getString(R.string.pin_update), context.getString(R.string.pin_failed_to_update));
				}
			}

		}
	};

	/**
	 * Opens the form for a result with EXTRA_EDIT_MODE false, so Next finishes with the PIN in the
	 * result rather than calling the API.
	 */
	public static void retrievePin(Activity activity) {
		Intent i = new Intent(activity, CreateAccountPINActivity.class);
		i.putExtra(EXTRA_EDIT_MODE, false);
		activity.startActivityForResult(i, REQUEST_CODE);
	}
}
