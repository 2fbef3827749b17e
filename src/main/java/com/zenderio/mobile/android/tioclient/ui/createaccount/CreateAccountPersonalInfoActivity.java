/*
 * Collects a first and last name, postal code, phone and email, validates them, asks the API
 * service whether the chosen identifier already belongs to an account, and then either moves on to
 * the PIN screen or hands the values back to the caller. onCreate picks the mode from the
 * launching intent, builds and prefills the form, and registers a local receiver for the
 * verification reply. Pressing next validates the fields, shows a progress dialog and sends the
 * check. The reply reaches mVerifyIdentifierReceiver, which either warns of an existing account or
 * passes the form contents to Finalize, whose behaviour depends on current_state.
 */
package com.zenderio.mobile.android.tioclient.ui.createaccount;

import android.app.Activity;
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

import com.google.inject.Inject;
import com.zenderio.mobile.android.api.enums.ApiActionTask;
import com.zenderio.mobile.android.api.enums.ApiIntentExtraKey;
import com.zenderio.mobile.android.tioclient.ManagedAlertDialogActivity;
import com.zenderio.mobile.android.tioclient.TioClientApplication;
import com.zenderio.mobile.android.tioclient.library.R;
import com.zenderio.mobile.android.tioclient.service.ApiIntentServiceHelpers;
import com.zenderio.mobile.android.tioclient.utilities.Patterns;
import com.zenderio.mobile.android.tioclient.utilities.validation.NameValidator;
import com.zenderio.mobile.android.tioclient.utilities.validation.PhoneValidator;
import com.zenderio.mobile.android.tioclient.utilities.validation.PostalCodeValidator;
import com.zenderio.mobile.android.tioclient.utilities.validation.ValidatorUtility;

import java.util.regex.Matcher;

public class CreateAccountPersonalInfoActivity extends ManagedAlertDialogActivity
{
    private EditText firstNameTextField;
    private EditText lastNameTextField;
    private EditText zipCodeTextField;
    private EditText phoneNumberTextField;
    private EditText emailTextField;
    private Button nextButton;
    private Button cancelButton;
    /**
     * Identifier from the launching intent's extras. It is read only when next is pressed, to
     * decide whether the phone or the email is the value sent for verification.
     */
    private String original_identifier;

    @Inject
    private InputMethodManager inputMethodManager;
    @Inject
    private PhoneValidator phoneValidator;
    @Inject private PostalCodeValidator postalCodeValidator;
    @Inject private NameValidator nameValidator;

    /**
     * These strings are resolved through the application singleton while the activity object is
     * being constructed, before onCreate, so that instance must already exist.
     */
    private String nextButtonLabel =  TioClientApplication.getInstance().getString(R.string.next_button_label);
    private String cancelButtonLabel =  TioClientApplication.getInstance().getString(R.string.cancel_button_label);
    private String invalidPhoneErrorStr = TioClientApplication.getInstance().getString(R.string.error_create_account_phone);
    private String invalidZipCodeErrorStr = TioClientApplication.getInstance().getString(R.string.error_create_account_postal_code);

    /**
     * Request code used by RetrievePersonalDetails; the caller's onActivityResult compares against
     * it to recognise this screen's result.
     */
    public static final int REQUEST_CODE = 9832;


    /**
     * CREATING continues the sign-up flow to the PIN screen, while RETRIEVING returns the edited
     * values to the caller through setResult.
     */
    private enum States {
        CREATING,
        RETRIEVING
    }

    /**
     * Defaults to CREATING. onCreate switches it only when the State extra exactly equals the enum
     * name "RETRIEVING", which is what RetrievePersonalDetails puts there.
     */
    States current_state = States.CREATING;

    /**
     * Starts this screen in RETRIEVING mode with the migration info prefilled. The phone travels
     * under the new_identifier key, which is the key bindDataFromIntent reads it from and Finalize
     * writes it back under.
     */
    public static void RetrievePersonalDetails(Activity activity, CreateAccount.MigrationInfo migrationInfo)
    {
        final Intent intent = new Intent(activity, CreateAccountPersonalInfoActivity.class);

        intent.putExtra(ApiIntentExtraKey.State.toValue(), States.RETRIEVING.toString());
        intent.putExtra(ApiIntentExtraKey.firstName.toValue(), migrationInfo.first_name);
        intent.putExtra(ApiIntentExtraKey.lastName.toValue(), migrationInfo.last_name);
        intent.putExtra(ApiIntentExtraKey.new_identifier.toValue(), migrationInfo.phone);
        intent.putExtra(ApiIntentExtraKey.original_identifier.toValue(), migrationInfo.original_identifier);
        intent.putExtra(ApiIntentExtraKey.email.toValue(), migrationInfo.email);
        intent.putExtra(ApiIntentExtraKey.postalZip.toValue(), migrationInfo.zip);

        // Because the screen is started for a result, the caller receives RESULT_OK with the
        // values from the form, or RESULT_CANCELED from the cancel button.
        activity.startActivityForResult(intent, CreateAccountPersonalInfoActivity.REQUEST_CODE);
    }

    private void bindViews()
    {
        firstNameTextField = (EditText) findViewById(R.id.createAccountFirstNameField);
        lastNameTextField = (EditText) findViewById(R.id.createAccountLastNameField);
        zipCodeTextField = (EditText) findViewById(R.id.createAccountZipCode);
        phoneNumberTextField = (EditText) findViewById(R.id.createAccountPhoneNumber);
        emailTextField = (EditText) findViewById(R.id.createAccountEmail);
        nextButton= (Button) findViewById(R.id.submitButton);
        cancelButton = (Button) findViewById(R.id.altActionButton);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        this.original_identifier  = this.getIntent().getExtras().getString(ApiIntentExtraKey.original_identifier.toValue());

        String state = this.getIntent().getExtras().getString(ApiIntentExtraKey.State.toValue());
        if (state != null && state.equals(States.RETRIEVING.toString()))
            this.current_state = States.RETRIEVING;

        // The layout must be set before bindViews looks up the fields. Both configureFormButtons
        // and bindDataFromIntent use those fields, so they must run after bindViews.
        setContentView(R.layout.create_account_personal_info);
        bindViews();
        configureFormButtons();
        bindDataFromIntent();


        // The receiver is registered only once the form exists, because its reply handler reads
        // the fields. onDestroy unregisters the same instance.
        LocalBroadcastManager.getInstance(this).registerReceiver(mVerifyIdentifierReceiver, new IntentFilter(ApiActionTask.VerifyIdentifierExists.toString()));

    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mVerifyIdentifierReceiver);
    }


    /**
     * Only non-null extras overwrite a field. Any exception stops the prefilling at that point and
     * is ignored, so the remaining fields keep their layout defaults.
     */
    private void bindDataFromIntent() {
        try
        {
            String first_name = this.getIntent().getExtras().getString(ApiIntentExtraKey.firstName.toValue());
            String last_name = this.getIntent().getExtras().getString(ApiIntentExtraKey.lastName.toValue());
            String zip = this.getIntent().getExtras().getString(ApiIntentExtraKey.postalZip.toValue());
            String phone = this.getIntent().getExtras().getString(ApiIntentExtraKey.new_identifier.toValue());
            String email = this.getIntent().getExtras().getString(ApiIntentExtraKey.email.toValue());

            if (first_name != null)
                firstNameTextField.setText(first_name);

            if (last_name != null)
                lastNameTextField.setText(last_name);

            if (zip != null)
                zipCodeTextField.setText(zip);

            // A prefilled phone or email field is hidden so the user cannot edit it, but its text
            // is still read, validated and passed on when next is pressed.
            if (phone != null)
            {
                phoneNumberTextField.setText(phone);
                phoneNumberTextField.setVisibility(View.GONE);
            }

            if (email != null)
            {
                emailTextField.setText(email);
                emailTextField.setVisibility(View.GONE);
            }



        } catch(Exception e)
        {

        }
    }

    protected void configureFormButtons() {
        nextButton.setText(nextButtonLabel);
        cancelButton.setText(cancelButtonLabel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaves without sending any request. The cancel result only reaches a caller that
                // started this screen for a result.
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Hide keyboard
                inputMethodManager.hideSoftInputFromWindow(phoneNumberTextField.getWindowToken(), 0);

                String firstName = firstNameTextField.getText().toString();
                String lastName = lastNameTextField.getText().toString();
                String zipCode = zipCodeTextField.getText().toString();
                String phone = phoneNumberTextField.getText().toString();
                String email = emailTextField.getText().toString();

                // Every validator runs before the results are combined, so a single press marks
                // every invalid field with its own error rather than stopping at the first one.
                boolean isPhoneValid = phoneValidator.validatePhone(phone);



                boolean isZipCodeValid = postalCodeValidator.validatePostalCode(zipCode);
                // When the postal code field is hidden, it counts as valid whatever text it holds.
                if(zipCodeTextField.getVisibility() == View.GONE)
                    isZipCodeValid = true;

                boolean isEmailValid = ValidatorUtility.getInstance().validateEmail(email);
                boolean isFirstNameValid = nameValidator.validateFirstName(firstName);
                boolean isLastNameValid = nameValidator.validateLastName(lastName);

                boolean isFieldsValid = false;
                if (isPhoneValid
                        && isZipCodeValid
                        && nameValidator.validateFirstName(firstName)
                        && nameValidator.validateLastName(lastName)
                        && isEmailValid)
                {
                    isFieldsValid = true;
                }

                if(!isPhoneValid) {
                    phoneNumberTextField.setError(invalidPhoneErrorStr);
                }

                if (!isZipCodeValid)
                    zipCodeTextField.setError(invalidZipCodeErrorStr);
                if (!isFirstNameValid)
                    firstNameTextField.setError(getString(R.string.error_create_account_first_name));
                if (!isLastNameValid)
                    lastNameTextField.setError(getString(R.string.error_create_account_last_name));
                if (!isEmailValid)
                    emailTextField.setError("Invalid Email");

                // If any field is invalid, nothing further happens and no request is sent. The
                // user fixes the marked fields and presses next again.
                if(isFieldsValid)
                {

                    // When the whole phone text matches the pattern, it is replaced by capture
                    // groups 1 to 3 joined with nothing between them, so any characters outside
                    // those groups are dropped. Text that does not match is sent unchanged.
                    Matcher phoneMatcher = Patterns.NORTH_AMERICAN_PHONE.matcher(phone);

                    if (phoneMatcher.matches())
                    {
                        phone = new StringBuilder(phoneMatcher.group(1))
                                .append(phoneMatcher.group(2))
                                .append(phoneMatcher.group(3))
                                .toString();

                    }

                    // The dialog stays up until mVerifyIdentifierReceiver hides it on the reply.
                    showProgressDialog("Please Wait");

                    // When the original identifier is an email, the phone is the identifier
                    // checked; otherwise the email is. Only one identifier is checked per press.
                    if (ValidatorUtility.getInstance().validateEmail(original_identifier))
                        ApiIntentServiceHelpers.verifyIdentifierExists(CreateAccountPersonalInfoActivity.this, phone);
                    else
                        ApiIntentServiceHelpers.verifyIdentifierExists(CreateAccountPersonalInfoActivity.this, email);

                }

            }
        });
    }

    /**
     * In CREATING mode this starts the PIN screen without finishing, so pressing back returns to
     * this form. In RETRIEVING mode it returns the values and closes this screen.
     */
    private void Finalize(String firstName, String lastName, String zipCode, String phone, String email)
    {
        if (current_state == States.CREATING)
        {
            Intent nextIntent = new Intent(CreateAccountPersonalInfoActivity.this, CreateAccountPINActivity.class);
            // The email is the field's, whether prefilled from the launching intent or typed.
            nextIntent.putExtra(ApiIntentExtraKey.email.toValue(), email);
            nextIntent.putExtra(ApiIntentExtraKey.firstName.toValue(), firstName);
            nextIntent.putExtra(ApiIntentExtraKey.lastName.toValue(), lastName);
            // These two keys are literal strings, unlike the postalZip and new_identifier keys
            // used in the RETRIEVING result, so the PIN screen has to read these exact strings.
            nextIntent.putExtra("postalCode", zipCode);
            nextIntent.putExtra("phone", phone);

            startActivity(nextIntent);
        }
        else
        {
            Intent returnIntent = new Intent();
            returnIntent.putExtra(ApiIntentExtraKey.firstName.toValue(), firstName);
            returnIntent.putExtra(ApiIntentExtraKey.lastName.toValue(), lastName);
            returnIntent.putExtra(ApiIntentExtraKey.postalZip.toValue(), zipCode);
            returnIntent.putExtra(ApiIntentExtraKey.new_identifier.toValue(), phone);
            returnIntent.putExtra(ApiIntentExtraKey.email.toValue(), email);

            setResult(Activity.RESULT_OK,returnIntent);
            finish();
        }

    }


    /**
     * The receiver is created as a field initializer, so it exists before onCreate registers it.
     * It handles every local broadcast with the VerifyIdentifierExists action for as long as it is
     * registered.
     */
    private BroadcastReceiver mVerifyIdentifierReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            hideProgressDialog();
            // Missing extras default to false, so a reply that carries neither flag is treated as
            // no existing account and the flow continues.
            boolean hasAlternateAccount = intent.getBooleanExtra(ApiIntentExtraKey.hasAlternateAccount.toValue(), false);
            boolean isIdentifierExists = intent.getBooleanExtra(ApiIntentExtraKey.isIdentifierExists.toValue(), false);
            if (hasAlternateAccount || isIdentifierExists) {
                QuickAlertCancelActivity("Account already exists", "It appears that you already have an account, please try signing in to continue");
            }
            else
            {

                // The values are read again from the form when the reply arrives, rather than
                // reused from the button press that sent the check.
                String firstName = firstNameTextField.getText().toString();
                String lastName = lastNameTextField.getText().toString();
                String zipCode = zipCodeTextField.getText().toString();
                String phone = phoneNumberTextField.getText().toString();
                String email = emailTextField.getText().toString();

                Finalize(firstName, lastName, zipCode, phone, email);
            }
        }

    };

}
