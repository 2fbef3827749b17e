/*
 * Runs the sign-in screen. It checks an email or phone identifier and a PIN, asks the API service
 * to sign in, and returns the outcome to the caller as an activity result. A button click
 * validates input, hides the form behind a progress dialog, and either checks that the identifier
 * exists first or signs in directly. Replies arrive as local broadcasts, caught by receivers
 * registered in onResume and removed in onPause. A successful sign-in may chain into a profile
 * fetch before finishing with RESULT_OK. Failed attempts are counted in default shared
 * preferences, and reaching the configured limit stores a lockout expiry that later clicks check
 * before sending anything.
 */
package com.zenderio.mobile.android.tioclient.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.google.inject.Inject;
import com.zenderio.mobile.android.api.enums.ApiActionTask;
import com.zenderio.mobile.android.api.enums.ApiIntentExtraKey;
import com.zenderio.mobile.android.api.enums.TioApiResponseCode;
import com.zenderio.mobile.android.tioclient.ManagedAlertDialogActivity;
import com.zenderio.mobile.android.tioclient.TioClientApplication;
import com.zenderio.mobile.android.tioclient.library.R;
import com.zenderio.mobile.android.tioclient.service.ApiIntentServiceHelpers;
import com.zenderio.mobile.android.tioclient.ui.createaccount.CreateAccount;
import com.zenderio.mobile.android.tioclient.ui.migrateAccount.AlternatePrograms;
import com.zenderio.mobile.android.tioclient.utilities.EnableSubmitButtonTextWatcher;
import com.zenderio.mobile.android.tioclient.utilities.GenericDialogHelper;
import com.zenderio.mobile.android.tioclient.utilities.validation.EmailValidator;
import com.zenderio.mobile.android.tioclient.utilities.validation.PINValidator;
import com.zenderio.mobile.android.tioclient.utilities.validation.ValidatorUtility;

import java.util.Calendar;

public class SigninActivity extends ManagedAlertDialogActivity {
    /**
     * getProfile starts this screen for a result with this code, so the caller receives the
     * sign-in result under it.
     */
    public static final int REQUEST_CODE = 2873;
    protected ProgressDialog pinRecoveryDialog;
    /**
     * These texts are read from the application instance when the activity object is constructed,
     * so they are available before onCreate runs.
     */
    private String invalidUsernameError = TioClientApplication.getInstance().getString(R.string.error_username_invalid);
    private String invalidPINError = TioClientApplication.getInstance().getString(R.string.error_pin_invalid);
    private String signinButtonLabel = TioClientApplication.getInstance().getString(R.string.signin_button_label);
    private String recoverPINLabel = TioClientApplication.getInstance().getString(R.string.recover_pin_button_label);
    private String signinProgressText = TioClientApplication.getInstance().getString(R.string.signin_progress_text);
    private String errorDialogTitle = TioClientApplication.getInstance().getString(R.string.error_dialog_title);
    private String migrateLabel = TioClientApplication.getInstance().getString(R.string.migrate_label);
    private String errorAccountNotExist = TioClientApplication.getInstance().getString(R.string.error_account_not_exist);

    /**
     * Both limits are string resources parsed with Integer.parseInt only when used, so a
     * non-numeric value throws NumberFormatException inside the sign-in receiver; the lockout
     * duration is also inserted as text into the locked-out message.
     */
    private String accountLockoutDurationMinsStr = TioClientApplication.getInstance().getString(R.string.ACCOUNT_LOCKOUT_DURATION_MINS);
    private String maxLoginRetriesStr = TioClientApplication.getInstance().getString(R.string.MAX_LOGIN_RETRIES);
    private String errorAccountLockedOut = TioClientApplication.getInstance().getString(R.string.error_account_locked_out);
    private String errorAccountSuspended = TioClientApplication.getInstance().getString(R.string.error_account_suspended);
    private String errorAuthenticationFailed = TioClientApplication.getInstance().getString(R.string.error_authentication_failed);
    private String errorAuthenticationFailuresExceeded = TioClientApplication.getInstance().getString(R.string.error_authentication_failures_exceeded);
    private ProgressDialog signinProgressDialog;
    private EditText usernameField;
    private EditText pinField;
    private CheckBox rememberUsernameCheckbox;

    private ViewGroup formFields;

    /**
     * Assigned in onCreate, so the receivers and the click handler depend on onCreate having run;
     * it holds the keys "username", "total_authentication_failures" and "account_lockout_expiry".
     */
    private SharedPreferences prefs = null;

    /**
     * Key under which onSaveInstanceState records whether the sign-in progress dialog was up, so
     * onRestoreInstanceState can show it again.
     */
    private static final String IS_PROGRESS_DIALOG_SHOWING = "isProgressDialogShowing";
    private static final String IS_REMEMBER_USERNAME = "isRememberUsername";

    @Inject private EmailValidator emailValidator;
    @Inject private PINValidator pinValidator;
    @Inject private InputMethodManager inputMethodManager;

    /**
     * Identifier and PIN of the attempt in flight, set once a click passes validation; the
     * receivers reuse them to sign in, fetch the profile and build the result, and they are saved
     * across recreation.
     */
    private String username;
    private String password;
    /**
     * A non-null program from the launching intent puts the screen in migration mode: the username
     * field is hidden and a profile fetch follows sign-in.
     */
    private AlternatePrograms program;
    private boolean getProfile = true;
    private boolean isTemporaryPin;
    /**
     * Defaults to true and may be overridden by the intent; when true, an identifier-exists check
     * runs before sign-in.
     */
    private boolean isVerifyRequired = true;
    private Button recoverPINButton;
    private Button signinButton;

    /**
     * Handles the reply to the temporary passcode request sent by the auto-enroll recover button,
     * clearing the blocking progress and alerting only on failure, where a missing isSuccess extra
     * counts as failure.
     */
    BroadcastReceiver tempPinReceiver = new BroadcastReceiver() {
        @Override public void onReceive(Context context, Intent intent) {
            hideProgressDialog();
            boolean isSuccess = intent.getBooleanExtra(ApiIntentExtraKey.isSuccess.toValue(), false);
            if (!isSuccess) {
                QuickAlert("Error sending pin", "Please try again shortly");
            }
            hideProgressDialog();
        }
    };
    /**
     * Registered in onResume for GetProfile replies; it finishes the screen once the profile
     * arrives.
     */
    GetProfileCompleted getProfileCompleted = new GetProfileCompleted();
    private BroadcastReceiver verifyIdentifierExistsReceiver = new BroadcastReceiver() {
        @Override public void onReceive(Context context, Intent intent) {
            // A true result from handleAuthenticationError means the inherited handler consumed
            // the reply, so this receiver does nothing further.
            if (!handleAuthenticationError(intent)) {
                boolean isSuccess = intent.getBooleanExtra(ApiIntentExtraKey.isSuccess.toValue(), false);
                if (isSuccess) {
                    boolean isIdentifierExist = intent.getBooleanExtra(ApiIntentExtraKey.isIdentifierExists.toValue(), false);
                    if (isIdentifierExist) {
                        // The progress dialog stays up here because the sign-in reply, handled by
                        // signinReceiver, dismisses it.
                        ApiIntentServiceHelpers.signIn(SigninActivity.this, username, password, program);
                    } else {
                        if (signinProgressDialog != null && signinProgressDialog.isShowing()) {
                            signinProgressDialog.dismiss();
                        }

                        formFields.setVisibility(View.VISIBLE);

                        // An unknown identifier ends with QuickAlertCancelActivity rather than
                        // QuickAlert, unlike a failed check, which leaves the form open for
                        // another try.
                        QuickAlertCancelActivity(errorDialogTitle, errorAccountNotExist);
                    }
                } else {
                    // Ensure that the progress is being shown before attempting to dismiss
                    if (signinProgressDialog != null && signinProgressDialog.isShowing()) {
                        signinProgressDialog.dismiss();
                    }
                    formFields.setVisibility(View.VISIBLE);
                    QuickAlert(errorDialogTitle, intent.getStringExtra("message"));
                }
            }
        }
    };

    private BroadcastReceiver signinReceiver = new BroadcastReceiver() {
        @Override public void onReceive(Context context, Intent intent) {
            if (!handleAuthenticationError(intent)) {
                boolean isSuccess = intent.getBooleanExtra(ApiIntentExtraKey.isSuccess.toValue(), false);
                if (isSuccess) {
                    // remove all failed authentication counters upon successful authentication
                    prefs.edit().remove("account_lockout_expiry").remove("total_authentication_failures").commit();
                    // The username is kept for the next sign-in only while the remember box is checked.
                    if (rememberUsernameCheckbox.isChecked()) {
                        prefs.edit().putString("username", username).commit();
                    } else {
                        prefs.edit().remove("username").commit();
                    }

                    // getProfile is true only when the launching intent carried a program; the
                    // progress dialog keeps showing until GetProfileCompleted finishes the screen
                    // and onPause dismisses it.
                    if (getProfile) {
                        if (program != null) {
                            ApiIntentServiceHelpers.getProfile(SigninActivity.this, username, password, program.program_id);
                        } else {
                            ApiIntentServiceHelpers.getProfile(SigninActivity.this, username, password, null);
                        }
                    } else {
                        // Without a profile request the screen finishes at once with the
                        // credentials alone.
                        returnSuccess(null);
                    }

                } else {
                    // Ensure that the progress is being shown before attempting to dismiss
                    if (signinProgressDialog != null && signinProgressDialog.isShowing()) {
                        signinProgressDialog.dismiss();
                    }
                    // A missing errorCode extra arrives as -1, which falls through to the generic
                    // branch unless fromValue maps it to one of the two codes below.
                    int errorCode = intent.getIntExtra("errorCode", -1);
                    TioApiResponseCode responseCode = TioApiResponseCode.fromValue(errorCode);
                    if (responseCode == TioApiResponseCode.MYTIO_MemberAuthenticationFailed) {
                        // Worked example with a limit of 3: the first two failures store counts 1
                        // and 2 and show the retry alert; the third reaches 3, which is not below
                        // the limit, so it triggers the lockout branch.
                        int totalAuthenticationFailures = prefs.getInt("total_authentication_failures", 0);
                        totalAuthenticationFailures++;
                        SharedPreferences.Editor editor = prefs.edit();
                        int maxFailures = Integer.parseInt(maxLoginRetriesStr);
                        if (totalAuthenticationFailures < maxFailures) {
                            editor.putInt("total_authentication_failures", totalAuthenticationFailures).commit();

                            formFields.setVisibility(View.VISIBLE);
                            QuickAlert(context.getString(R.string.login_failed), errorAuthenticationFailed);
                        } else {
                            // The counter is cleared at lockout, so after the expiry passes the
                            // user again gets the full number of tries.
                            editor.remove("total_authentication_failures");

                            int lockoutDurationMins = Integer.parseInt(accountLockoutDurationMinsStr);
                            Calendar currentCal = Calendar.getInstance();
                            // For example, a 15-minute duration stores now plus 900000 ms as epoch
                            // milliseconds, which the click handler compares against
                            // System.currentTimeMillis.
                            currentCal.add(Calendar.MINUTE, lockoutDurationMins);
                            editor.putLong("account_lockout_expiry", currentCal.getTimeInMillis());
                            // A single commit applies both the counter removal and the new expiry.
                            editor.commit();

                            formFields.setVisibility(View.VISIBLE);
                            QuickAlertCancelActivity(errorDialogTitle, errorAuthenticationFailuresExceeded);
                        }
                    }else if (responseCode == TioApiResponseCode.MYTIO_MemberSuspended) {
                        // Suspended and other errors leave the failure counter untouched.
                        formFields.setVisibility(View.VISIBLE);
                        QuickAlert(errorDialogTitle, errorAccountSuspended);
                    }else {
                        formFields.setVisibility(View.VISIBLE);
                        QuickAlert(errorDialogTitle, intent.getStringExtra("message"));
                    }

                }

            }
        }
    };

    /**
     * pinRecoveryDialog is created only by the recover button outside auto-enroll mode, and is
     * null when the reply reaches a recreated screen. The isSuccess default here is true, so a
     * missing extra counts as success.
     */
    BroadcastReceiver pinRecoverReceiver = new BroadcastReceiver() {
        @Override public void onReceive(Context context, Intent intent) {
            if (!handleAuthenticationError(intent)){
                if (pinRecoveryDialog != null) {
                    pinRecoveryDialog.dismiss();
                }
                boolean isSuccess = intent.getBooleanExtra(ApiIntentExtraKey.isSuccess.toValue(), true);
                if (isSuccess) {
                    formFields.setVisibility(View.VISIBLE);
                    // On success the title reuses the recover button label, and the screen is
                    // closed through QuickAlertCancelActivity.
                    QuickAlertCancelActivity(getString(R.string.recover_pin_button_label),
                            getString(R.string.recover_pin_success));
                } else {
                    formFields.setVisibility(View.VISIBLE);
                    QuickAlert(errorDialogTitle, getString(R.string.recover_pin_failure));
                }
            }
        }
    };

    /**
     * Must run after setContentView because it looks up views from the chosen layout; the recover
     * button's behaviour depends on whether CreateAccount.isAutoEnroll accepts the program.
     */
    private void bindViews() {
        usernameField = (EditText) findViewById(R.id.signinUsernameField);
        pinField = (EditText) findViewById(R.id.signinPinField);
        rememberUsernameCheckbox = (CheckBox) findViewById(R.id.signinRememberUsernameCheckbox);
        // NOTE: The layout for sign in has elements with id submitButton
        signinButton = (Button) findViewById(R.id.submitButton);
        recoverPINButton = (Button) findViewById(R.id.altActionButton);
        formFields = (ViewGroup) findViewById(R.id.formfields);

        if (CreateAccount.isAutoEnroll(program)) {
            signinButton.setText("Verify PIN");
            recoverPINButton.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    // Sends the username field set from the intent or a previous attempt, not the
                    // text box, together with program.program_id.
                    ApiIntentServiceHelpers.addIdentifierTemporaryPassword(SigninActivity.this, username, program.program_id);
                    showBlockingProgressDialog("Sending temporary Passcode via SMS");
                }
            });
        } else {
            recoverPINButton.setText(recoverPINLabel);
            recoverPINButton.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    // Outside auto-enroll mode, recovery accepts only an email, so a phone
                    // identifier that sign-in would accept gets the invalid-identifier alert
                    // instead.
                    if (emailValidator.validateEmail(usernameField.getText().toString())) {
                        pinRecoveryDialog = GenericDialogHelper.ShowIndeterminateWait(SigninActivity.this);
                        ApiIntentServiceHelpers.passwordRequest(SigninActivity.this, usernameField.getText().toString());
                    } else {
                        QuickAlert("Recover Passcode",getString(R.string.error_invalid_identifier_pin_screen));
                    }
                }
            });
        }
    }

    /**
     * Builds the result intent. SignedIn and the PIN are always set, the email only when
     * non-empty, and HasProfile plus ProfileData only when a profile reply is given. ProfileData
     * is that reply's whole extras bundle. The method then finishes the screen, which triggers
     * onPause and unregisters every receiver.
     */
    private void returnSuccess(Intent profileIntent) {
        Intent i = new Intent();
        i.putExtra(ApiIntentExtraKey.SignedIn.toValue(), true);
        i.putExtra(ApiIntentExtraKey.pin.toValue(), password);
        if (!TextUtils.isEmpty(username)) {
            i.putExtra(ApiIntentExtraKey.email.toValue(), username);
        }

        if (profileIntent != null) {
            i.putExtra(ApiIntentExtraKey.HasProfile.toValue(), true);
        }

        if (profileIntent != null) {
            i.putExtra(ApiIntentExtraKey.ProfileData.toValue(), profileIntent.getExtras());
        }

        setResult(RESULT_OK, i);
        finish();
    }

    /**
     * Returns the same receiver instance that onResume registers for VerifyIdentifierExists
     * replies.
     */
    public BroadcastReceiver getVerifyIdentifierExistsReceiver() {
        return verifyIdentifierExistsReceiver;
    }

    /**
     * Returns the same receiver instance that onResume registers for SignIn replies.
     */
    public BroadcastReceiver getSigninReceiver() {
        return signinReceiver;
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any exception while reading the extras leaves the remaining fields at their defaults, so
        // the screen still opens as a plain sign-in.
        try {
            program = getIntent().getParcelableExtra(ApiIntentExtraKey.program.toValue());
            username = getIntent().getStringExtra(ApiIntentExtraKey.email.toValue());
            isVerifyRequired = getIntent().getBooleanExtra(ApiIntentExtraKey.VerificationRequired.toValue(), isVerifyRequired);
            isTemporaryPin = getIntent().getBooleanExtra(ApiIntentExtraKey.usedTemporaryPin.toValue(), false);
        } catch (Exception e) {
            /* ignore */
        }
        // A temporary PIN selects the auto-enroll layout; both layouts must provide the view ids
        // used by bindViews.
        if (isTemporaryPin) {
            setContentView(R.layout.auto_enroll_sign_in);
        } else {
            setContentView(R.layout.sign_in);
        }

        bindViews();

        prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        String savedUsername = prefs.getString("username", null);
        // A remembered username pre-fills the field and ticks the box, so the next successful
        // sign-in keeps storing it.
        if (!TextUtils.isEmpty(savedUsername)) {
            usernameField.setText(savedUsername);
            rememberUsernameCheckbox.setChecked(true);
        }
        // In migration mode the intent's identifier replaces any saved one and is hidden;
        // unticking the box makes a successful sign-in remove the stored username.
        if (program != null) {
            usernameField.setText(username);
            usernameField.setVisibility(View.GONE);
            rememberUsernameCheckbox.setVisibility(View.GONE);
            rememberUsernameCheckbox.setChecked(false);
        }
        if (getIntent() != null) {
            getProfile = getIntent().getParcelableExtra(ApiIntentExtraKey.program.toValue()) != null;
        }

        configureFormButtons();
        configureTextFieldDecorators();

        // Hydrate the email field (and handle the case that the password is also ready to go)
        if (getIntent() != null) {
            // An email extra overrides the remembered username; in migration mode it repeats the
            // value already set above.
            String email_extra = getIntent().getStringExtra(ApiIntentExtraKey.email.toValue());
            if (email_extra != null) {
                usernameField.setText(email_extra);
            }

            // A PIN supplied in the intent triggers an automatic sign-in once the listeners and
            // text watchers are attached, which is why this step comes last. A recreated screen
            // has already sent it.
            String pin = getIntent().getStringExtra(ApiIntentExtraKey.pin.toValue());
            if (pin != null && savedInstanceState == null) {
                pinField.setText(pin);
                signinButton.performClick();
            }
        }
    }

    /**
     * Each receiver is keyed by its ApiActionTask name, so replies are only handled while the
     * screen is in the foreground.
     */
    @Override protected void onResume() {
        super.onResume();
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
        localBroadcastManager.registerReceiver(signinReceiver, new IntentFilter(ApiActionTask.SignIn.toString()));
        localBroadcastManager.registerReceiver(tempPinReceiver, new IntentFilter(ApiActionTask.AddIdentifierTemporaryPassword.toString()));
        localBroadcastManager.registerReceiver(pinRecoverReceiver, new IntentFilter(ApiActionTask.UpdateIdentifierPasswordRequest.toString()));
        localBroadcastManager.registerReceiver(verifyIdentifierExistsReceiver, new IntentFilter(ApiActionTask.VerifyIdentifierExists.toString()));
        localBroadcastManager.registerReceiver(getProfileCompleted, new IntentFilter(ApiActionTask.GetProfile.toString()));
    }

    /**
     * Dismissing the progress dialog here also covers the success paths, which finish the screen
     * without closing it themselves.
     */
    @Override protected void onPause() {
        super.onPause();
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
        localBroadcastManager.unregisterReceiver(signinReceiver);
        localBroadcastManager.unregisterReceiver(verifyIdentifierExistsReceiver);
        localBroadcastManager.unregisterReceiver(pinRecoverReceiver);
        localBroadcastManager.unregisterReceiver(getProfileCompleted);
        localBroadcastManager.unregisterReceiver(tempPinReceiver);
        if (signinProgressDialog != null && signinProgressDialog.isShowing()) {
            signinProgressDialog.dismiss();
        }
    }

    /**
     * The dialog flag and credentials let a recreated screen show the wait again and continue with
     * the same username and PIN when the reply arrives.
     */
    @Override protected void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        if (signinProgressDialog != null) {
            bundle.putBoolean(IS_PROGRESS_DIALOG_SHOWING, signinProgressDialog.isShowing());
        }

        bundle.putString("username", username);
        bundle.putString("password", password);
    }

    @Override protected void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);
        if (bundle.getBoolean(IS_PROGRESS_DIALOG_SHOWING)) {
            // The extra arguments make the restored dialog indeterminate and not cancelable.
            signinProgressDialog = ProgressDialog.show(this, "", signinProgressText, true, false);
        }

        username = bundle.getString("username");
        password = bundle.getString("password");
    }

    /**
     * Starts sign-in for a migrating account. The email is used as the identifier, or the phone
     * number when the email is empty. Verification is switched off, so the existence check is
     * skipped. The PIN extra makes onCreate submit automatically, and the program extra turns on
     * the profile fetch.
     */
    public static void getProfile(Activity activity, CreateAccount.MigrationInfo migrationInfo) {
        Intent intent = new Intent(activity, SigninActivity.class);
        if (!TextUtils.isEmpty(migrationInfo.email)) {
            intent.putExtra(ApiIntentExtraKey.email.toValue(), migrationInfo.email);
        } else {
            intent.putExtra(ApiIntentExtraKey.email.toValue(), migrationInfo.phone);
        }
        intent.putExtra(ApiIntentExtraKey.usedTemporaryPin.toValue(), migrationInfo.usedTemporaryPin);
        intent.putExtra(ApiIntentExtraKey.program.toValue(), migrationInfo.migratingProgram);
        intent.putExtra(ApiIntentExtraKey.VerificationRequired.toValue(), false);
        intent.putExtra(ApiIntentExtraKey.pin.toValue(), migrationInfo.pin);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    /**
     * Each field's watcher is given the submit button and the other field, so a change in either
     * field re-evaluates the button.
     */
    private void configureTextFieldDecorators() {
        usernameField.addTextChangedListener(new EnableSubmitButtonTextWatcher(signinButton, pinField));
        pinField.addTextChangedListener(new EnableSubmitButtonTextWatcher(signinButton, usernameField));
    }

    private void configureFormButtons() {
        signinButton.setText(signinButtonLabel);
        signinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hide the keyboard
                inputMethodManager.hideSoftInputFromWindow(usernameField.getWindowToken(), 0);

                // The -1 default means no lockout, because the current time is always greater.
                long accountLockoutExpiry = prefs.getLong("account_lockout_expiry", -1L);

                if (System.currentTimeMillis() < accountLockoutExpiry) {
                    // The account is still locked out
                    formFields.setVisibility(View.VISIBLE);
                    // The locked-out message is formatted with the duration text itself, not the
                    // time remaining.
                    QuickAlert(errorDialogTitle,
                            String.format(errorAccountLockedOut, accountLockoutDurationMinsStr));
                } else {

                    String providedUsername = usernameField.getText().toString();
                    String pin = pinField.getText().toString();

                    boolean isContainErrors = false;

                    // The identifier passes if it is either a valid email or a valid phone number.
                    if (!emailValidator.validateEmail(providedUsername) && !ValidatorUtility.getInstance().validatePhone(providedUsername)) {
                        Toast.makeText(SigninActivity.this, "error with validating username " + providedUsername, Toast.LENGTH_SHORT).show();
                        usernameField.setError(invalidUsernameError);
                        isContainErrors = true;
                    }

                    if (!pinValidator.validatePIN(pin)) {
                        pinField.setError(invalidPINError);
                        isContainErrors = true;
                    }

                    if (!isContainErrors) {
                        // The PIN box is cleared while the request runs; the PIN stays in password
                        // for the receivers and for recreation.
                        pinField.setText("");
                        signinProgressDialog = ProgressDialog.show(SigninActivity.this, "", signinProgressText);
                        username = providedUsername;
                        password = pin;

                        // The form stays hidden until a failure path makes it visible again or the
                        // screen finishes.
                        formFields.setVisibility(View.GONE);

                        if (isVerifyRequired) {
                            ApiIntentServiceHelpers.verifyIdentifierExists(SigninActivity.this, providedUsername);
                        } else {
                            ApiIntentServiceHelpers.signIn(SigninActivity.this, providedUsername, password, program);
                        }
                    }
                }
            }
        });
    }

    /**
     * Receives the GetProfile reply; on success it passes the reply intent on so its extras become
     * the ProfileData of the result.
     */
    private final class GetProfileCompleted extends BroadcastReceiver {
        @Override public void onReceive(Context context, Intent intent) {
            if (!handleAuthenticationError(intent)) {
                boolean isSuccess = intent.getBooleanExtra(ApiIntentExtraKey.isSuccess.toValue(), false);
                if (isSuccess) {
                    returnSuccess(intent);
                } else {
                    QuickAlertCancelActivity(getString(R.string.migrate_label), getString(R.string.error_recovering_account_details));
                    formFields.setVisibility(View.VISIBLE);
                }
            }
        }
    }

}
