/*
 * Collects an account identifier and, depending on whether the launching intent sets
 * EXTRA_EDIT_MODE, either checks it with the server or changes the signed-in user's email. The
 * Next click validates the field, starts an ApiIntentServiceHelpers request and shows a progress
 * dialog. The answer comes back as a local broadcast to one of two receivers, which are registered
 * only between onResume and onPause. In Retrieving mode the click stores the typed text in
 * identifier, and the verify receiver returns it to the caller through setResult. In Editing mode
 * the email receiver saves the new address and shows a success or error dialog.
 */
package com.zenderio.mobile.android.tioclient.ui.createaccount;

import android.app.Activity;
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
import com.zenderio.mobile.android.api.enums.ApiActionTask;
import com.zenderio.mobile.android.api.enums.ApiIntentExtraKey;
import com.zenderio.mobile.android.api.enums.TioApiResponseCode;
import com.zenderio.mobile.android.tioclient.ManagedAlertDialogActivity;
import com.zenderio.mobile.android.tioclient.TioClientApplication;
import com.zenderio.mobile.android.tioclient.library.R;
import com.zenderio.mobile.android.tioclient.service.ApiIntentServiceHelpers;
import com.zenderio.mobile.android.tioclient.ui.EulaActivity;
import com.zenderio.mobile.android.tioclient.ui.VerifyPinActivity;
import com.zenderio.mobile.android.tioclient.ui.splash.SplashActivity;
import com.zenderio.mobile.android.tioclient.ui.views.HeaderView;
import com.zenderio.mobile.android.tioclient.utilities.CurrentUserManager;
import com.zenderio.mobile.android.tioclient.utilities.EnableSubmitButtonTextWatcher;
import com.zenderio.mobile.android.tioclient.utilities.validation.EmailValidator;
import com.zenderio.mobile.android.tioclient.utilities.validation.ValidatorUtility;

public class CreateAccountIdentifierActivity extends ManagedAlertDialogActivity {

	/**
	 * Retrieving checks a new identifier for account creation, and Editing changes the current
	 * email; the mode picks both the validation rule and the API call made on Next.
	 */
	private enum ActivityStates
	{
		Retrieving,
		Editing
	}

	/**
	 * Stays Retrieving unless initializeEditModeIfNecessary finds a true EXTRA_EDIT_MODE extra.
	 */
	private ActivityStates current_state = ActivityStates.Retrieving;

	/**
	 * Labels and messages are resolved through the application instance as field initializers, so
	 * they are fixed when the activity object is constructed, before onCreate runs.
	 */
	private final String cancelButtonLabel = TioClientApplication.getInstance().getString(R.string.cancel_button_label);
	private final String nextButtonLabel = TioClientApplication.getInstance().getString(R.string.next_button_label);

	private final String errorEmailText = TioClientApplication.getInstance().getString(R.string.error_email);
	private final String errorIdentifierText = TioClientApplication.getInstance().getString(R.string.error_identifier);
	
	private final String errorDialogTitle = TioClientApplication.getInstance().getString(R.string.error_dialog_title);

	private final String successDialogHeader = TioClientApplication.getInstance().getString(R.string.success_dialog_header);
	/**
	 * The email receiver replaces the literal NEWEMAIL in this text with the new address.
	 */
	private final String emailUpdatedMessage = TioClientApplication.getInstance().getString(R.string.email_updated);
	
	private final String couldNotUpdateEmailError = TioClientApplication.getInstance().getString(R.string.error_could_not_update_email);
	private final String alreadyHasAccountErrorTitle = TioClientApplication.getInstance().getString(R.string.error_already_has_account_title);
	private final String alreadyHasAccountErrorMessage = TioClientApplication.getInstance().getString(R.string.error_already_has_account_message);
	
	private final String editEmailHeaderText = TioClientApplication.getInstance().getString(R.string.edit_email_header);
	private final String checkingEmailAddressProgressMessage = TioClientApplication.getInstance().getString(R.string.checking_email_address);

	private HeaderView sectionHeaderView;
	TextView mLabel;

	@Inject private EmailValidator emailValidator;

	private Button nextButton;

	private EditText emailTextfield;

	private Button cancelButton;

	/**
	 * Bundle keys read in onRestoreInstanceState to reopen dialogs after the activity is
	 * recreated.
	 */
	private static final String ERROR_ALERT_MESSAGE = "errorAlertMessage";
	private static final String IS_ERROR_ALERT_DIALOG_SHOWING = "isErrorAlertDialogShowing";
	private static final String IS_SESSION_EXPIRED_DIALOG_SHOWING = "isSessionExpiredDialogShowing";
	/**
	 * Request code passed to startActivityForResult by requestEmail.
	 */
	public static final int REQUEST_CODE = 8684;
	
	/**
	 * Boolean extra: true opens the screen in Editing mode, while false or absent keeps
	 * Retrieving.
	 */
	public static final String EXTRA_EDIT_MODE = "com.melritor.client.EDITMODE";
	
	@Inject private InputMethodManager inputMethodManager;
	
	/**
	 * Looks up views from create_account_email, so it must run after setContentView; every later
	 * setup step dereferences these fields.
	 */
	private void bindViews()
	{
		mLabel = (TextView)findViewById(R.id.createAccountEmailLabel);
		sectionHeaderView = (HeaderView) findViewById(R.id.section_header);
		nextButton = (Button) findViewById(R.id.submitButton);
		cancelButton = (Button) findViewById(R.id.altActionButton);
		emailTextfield = (EditText) findViewById(R.id.createAccountEmailField);
		findViewById(R.id.eula).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EulaActivity.ForceShowEula(CreateAccountIdentifierActivity.this);
			}
		});
	}
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Clears the inherited RequiresSession flag for this screen, which requestEmail opens
		// directly without the PIN step used by editEmail.
		RequiresSession = false;
		
		setContentView(R.layout.create_account_email);

		// Order matters here: views are bound first because edit-mode setup, button wiring and the
		// text watcher all use them.
		bindViews();
		
		initializeEditModeIfNecessary();

		configureFormButtons();

		configureTextFieldDecorators();

	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// Each receiver gets its own filter keyed on an ApiActionTask name, so update-email and
		// verify-identifier responses reach different handlers.
		IntentFilter intent_filter = new IntentFilter();
		intent_filter.addAction(ApiActionTask.UpdateEmailRequest.toString());
		LocalBroadcastManager.getInstance(this).registerReceiver(mEmailUpdatedReceiver, intent_filter);
		
		intent_filter = new IntentFilter();
		intent_filter.addAction(ApiActionTask.VerifyIdentifierExists.toString());
		LocalBroadcastManager.getInstance(this).registerReceiver(mVerifyIdentifierExists, intent_filter);
	}

	@Override
	protected void onPause()
	{
		// Unregistered on pause, so a response that arrives while the screen is not in front is
		// not handled here.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mEmailUpdatedReceiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mVerifyIdentifierExists);

		super.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);

	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		// Reopens the session-expired or error dialog when the saved state carries its flag; the
		// error text comes from the same bundle under ERROR_ALERT_MESSAGE.
		if (savedInstanceState.getBoolean(IS_SESSION_EXPIRED_DIALOG_SHOWING, false)) {
			createSessionExpiredAlertDialog();
		}
		
		if (savedInstanceState.getBoolean(IS_ERROR_ALERT_DIALOG_SHOWING, false)) {
			QuickAlertCancelActivity(errorDialogTitle, savedInstanceState.getString(ERROR_ALERT_MESSAGE));
		}
	}

	private void initializeEditModeIfNecessary()
	{
		try
		{
			// getExtras() returns null when the intent has no extras; the resulting
			// NullPointerException is caught below and the mode stays Retrieving. A missing key
			// reads as false.
			if( getIntent().getExtras().getBoolean(EXTRA_EDIT_MODE))
			{
				mLabel.setText(R.string.enter_new_email_address_);
				current_state = ActivityStates.Editing;
				sectionHeaderView.setText(editEmailHeaderText);
				emailTextfield.setHint(getString(R.string.edit_account_email_field_hint));
			}
		}
		catch (NullPointerException ex)
		{
			// no extras supplied; stay in retrieving mode
		}
	}

	protected void configureTextFieldDecorators()
	{
		// The watcher is given the Next button, so changes to the email field's text drive the
		// button's state.
		this.emailTextfield.addTextChangedListener(new EnableSubmitButtonTextWatcher(this.nextButton));
	}

	protected void configureFormButtons()
	{
		nextButton.setText(nextButtonLabel);
		cancelButton.setText(cancelButtonLabel);

		nextButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// Hides the soft keyboard first so the progress dialog or the field error is not
				// covered.
				inputMethodManager.hideSoftInputFromWindow(emailTextfield.getWindowToken(), 0);
				
				String email = emailTextfield.getText().toString();

				// Editing accepts only a valid email and sends editEmail, while Retrieving also
				// accepts a phone number and sends verifyIdentifierExists.
				if (current_state == ActivityStates.Editing)
				{
					if (emailValidator.validateEmail(email))
					{
						ApiIntentServiceHelpers.editEmail(CreateAccountIdentifierActivity.this, email);
						// wait for response
						showProgressDialog(checkingEmailAddressProgressMessage);
					}
					else
					{
						emailTextfield.setError(errorEmailText);
					}
				}
				else if (current_state == ActivityStates.Retrieving)
				{
					if (emailValidator.validateEmail(email) || ValidatorUtility.getInstance().validatePhone(email))
					{
						// Stored before the request so the verify receiver, which runs later, can
						// return exactly the text that was submitted, such as a typed phone
						// number.
						identifier = email;
						ApiIntentServiceHelpers.verifyIdentifierExists(CreateAccountIdentifierActivity.this, email);
						
						showProgressDialog(checkingEmailAddressProgressMessage);
					}
					else
					{
						emailTextfield.setError(errorIdentifierText);
					}
				}
			}
		});

		cancelButton.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View view)
			{
				// Cancel returns RESULT_CANCELED with no data, so the caller receives no
				// identifier.
				setResult(Activity.RESULT_CANCELED);
				finish();
			}
		});
	}
	
	/**
	 * Builds the Editing-mode intent but hands it as a PendingIntent to
	 * VerifyPinActivity.VerifyPin instead of starting it, so the edit screen is reached through
	 * the PIN screen.
	 */
	public static void editEmail(Activity context)
	{
		Intent i = new Intent(context, CreateAccountIdentifierActivity.class);
		i.putExtra(EXTRA_EDIT_MODE, true);
		PendingIntent pi = PendingIntent.getActivity(context, 0, i, 0);
		VerifyPinActivity.VerifyPin(context, pi);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}

	protected BroadcastReceiver mEmailUpdatedReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Hides the progress dialog shown by the Next click before any result dialog appears.
			hideProgressDialog();
			
			// if this update is because we failed to authenticate process this and exit
			if (handleAuthenticationError(intent)) {
				return;
			}
			
			// A missing isSuccess extra counts as failure.
			if (intent.getBooleanExtra(ApiIntentExtraKey.isSuccess.toValue(), false))
			{
				String email = emailTextfield.getText().toString();
				CurrentUserManager.getInstance().setIdentifier(email);
				SplashActivity.saveUsername(CreateAccountIdentifierActivity.this, email);
				String processEmailUpdatedMessage = emailUpdatedMessage.replace("NEWEMAIL", email);
				
				QuickSuccessCancelActivity(successDialogHeader, processEmailUpdatedMessage);
			}
			else
			{
				QuickAlertCancelActivity(errorDialogTitle, couldNotUpdateEmailError);
			}
		}
		
	};
	
	protected BroadcastReceiver mVerifyIdentifierExists = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			hideProgressDialog();
			
			// A missing isSuccess extra counts as failure and goes to handleVerifyError.
			boolean isSuccess = intent.getBooleanExtra(ApiIntentExtraKey.isSuccess.toValue(), false);
			
			if (isSuccess)
			{
				// The checks run in order: an existing account blocks creation with an alert, an
				// alternate account sends migration data back, and otherwise the identifier is
				// returned for the normal create flow.
				if (intent.getBooleanExtra(ApiIntentExtraKey.isIdentifierExists.toValue(), false))
				{
					// tell the user they already have an account
					QuickAlertCancelActivity(alreadyHasAccountErrorTitle, alreadyHasAccountErrorMessage);
				}
				else if (intent.getBooleanExtra(ApiIntentExtraKey.hasAlternateAccount.toValue(), false))
				{
					migrateFromOtherProgram(intent);
				}
				else
				{
					continueCreatingAccount();
				}
			}
			else
			{
				handleVerifyError(context, intent);
			}
		}

		private void handleVerifyError(Context context, Intent intent) {
			// A missing errorCode defaults to GEN_InvalidRequest, which falls through to the
			// generic message; only GEN_AuthenticationFailed opens the session-expired dialog.
			int errorCode = intent.getIntExtra(ApiIntentExtraKey.errorCode.toValue(), TioApiResponseCode.GEN_InvalidRequest.toValue());
			
			TioApiResponseCode responseCode = TioApiResponseCode.fromValue(errorCode);
			
			if (responseCode == TioApiResponseCode.GEN_AuthenticationFailed)
			{
				createSessionExpiredAlertDialog();
			}
			else
			{
				QuickAlertCancelActivity(errorDialogTitle, context.getString(R.string.error_verifying_identifier_at_this_time));
			}
		}

		private void migrateFromOtherProgram(Intent intent) {
			Intent resultIntent = new Intent();
			// ProgramId is read under the literal key "ProgramId" but written under the enum key,
			// and it becomes 0 when absent.
			resultIntent.putExtra(ApiIntentExtraKey.ProgramId.toValue(), intent.getIntExtra("ProgramId", 0));
			resultIntent.putExtra(ApiIntentExtraKey.hasAlternateAccount.toValue(), true);
			resultIntent.putExtra(ApiIntentExtraKey.email.toValue(), identifier);
			
			// Passes the other-accounts list through as received, together with the stored
			// identifier, so the caller gets everything needed for migration in one result.
			resultIntent.putExtra(ApiIntentExtraKey.OtherAccounts.toValue(), intent.getParcelableArrayListExtra(ApiIntentExtraKey.OtherAccounts.toValue()));
			
			CreateAccountIdentifierActivity.this.setResult(Activity.RESULT_OK, resultIntent);
			finish();
		}

		private void continueCreatingAccount() {
			Intent resultIntent = new Intent();
			resultIntent.putExtra(ApiIntentExtraKey.email.toValue(), identifier);
			// Returns only the stored identifier, without the hasAlternateAccount flag that the
			// migration path sets.
			CreateAccountIdentifierActivity.this.setResult(Activity.RESULT_OK, resultIntent);
			finish();
		}
		
	};
	
	/**
	 * Set by the Retrieving-mode Next click and read by both result builders; it stays null until
	 * a valid identifier is submitted.
	 */
	private String identifier = null;

	/**
	 * Opens the identifier screen in Retrieving mode for a result with REQUEST_CODE.
	 */
	public static void requestEmail(Activity context) {
		Intent i = new Intent(context, CreateAccountIdentifierActivity.class);
		i.putExtra(EXTRA_EDIT_MODE, false);

		context.startActivityForResult(i, REQUEST_CODE);
	}

}
