/*
 * Collects a customer's name, address and phone number for a pre-authorised debit agreement and
 * checks them before moving on to the bank-account step. Pressing continue runs validate, which
 * copies the fields into mAgreement only when every field passes, and then calls
 * AddBank.addBankAccount with that agreement. Name, postal code and phone checks use injected
 * validators, while address, city and province only need to be non-empty. Any field that fails
 * gets its own error message in the same pass.
 */
package com.zenderio.mobile.android.tioclient.ui.payment.preauthdebit;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.inject.Inject;
import com.zenderio.mobile.android.api.pojo.PreAuthDebitAgreement;
import com.zenderio.mobile.android.tioclient.ManagedAlertDialogActivity;
import com.zenderio.mobile.android.tioclient.library.R;
import com.zenderio.mobile.android.tioclient.ui.payment.AddBank;
import com.zenderio.mobile.android.tioclient.utilities.validation.NameValidator;
import com.zenderio.mobile.android.tioclient.utilities.validation.PhoneValidator;
import com.zenderio.mobile.android.tioclient.utilities.validation.PostalCodeValidator;

public class AddPreAuthDebitVerifyContactInfo extends ManagedAlertDialogActivity {

	EditText mFirstName;
	EditText mLastName;
	EditText mAddress;
	EditText mCity;
	EditText mProvince;
	EditText mPostalCode;
	EditText mPhone;
	
	@Inject
	NameValidator mNameValidator ;
	@Inject
	PostalCodeValidator mPostalCodeValidator;
	@Inject
	PhoneValidator mPhoneValidator ;
	
	private Button mSubmitButton;
	private Button mCancelButton;
	/**
	 * Created once per screen; each successful submit overwrites its contact fields before it is
	 * handed on.
	 */
	PreAuthDebitAgreement mAgreement = new PreAuthDebitAgreement();
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_preauth_debit_verify_contact_details);
		
		bindViews();
		// Button labels are set in code, so the shared layout's own texts are replaced.
		mSubmitButton.setText(R.string.continue_button_text);
		mCancelButton.setText(R.string.cancel_button_label);
		mCancelButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mSubmitButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The bank step is started only after validate has returned true, by which point
				// mAgreement is filled.
				if(validate()){
					AddBank.addBankAccount(AddPreAuthDebitVerifyContactInfo.this, mAgreement);
				}
				
			}

			// Each flag starts false and is set only for a non-empty field, so an empty field
			// always fails without reaching a validator.
			private boolean validate() {
				boolean isValid = true;
				boolean first_name_validated = false;boolean last_name_validated = false;
				boolean phone_validated = false;boolean address_validated = false;
				boolean city_validated = false;boolean province_validated = false;
				boolean postal_code_validated = false;
				
				
				if (!TextUtils.isEmpty(mFirstName.getText().toString())){
					first_name_validated =mNameValidator.validateFirstName(mFirstName.getText().toString());
					}
				if (!TextUtils.isEmpty(mLastName.getText().toString())) {
					last_name_validated = mNameValidator.validateLastName(mLastName.getText().toString());
				} 
				if (!TextUtils.isEmpty(mAddress.getText().toString())) {
					address_validated = true;
				}  
				if (!TextUtils.isEmpty(mCity.getText().toString())) {
					city_validated = true;
				}
				if (!TextUtils.isEmpty(mProvince.getText().toString())) {
					province_validated = true;
				}
				
				if (!TextUtils.isEmpty(mPostalCode.getText().toString())) {
					postal_code_validated = mPostalCodeValidator.validatePostalCode(mPostalCode.getText().toString());
				}

				if (!TextUtils.isEmpty(mPhone.getText().toString())) {
					phone_validated = mPhoneValidator.validatePhone(mPhone.getText().toString());
				}

				// All seven flags must be true; for example a valid form with an empty province
				// leaves province_validated false and nothing is copied into the agreement.
				if (first_name_validated && last_name_validated && address_validated && city_validated &&
						province_validated && postal_code_validated && phone_validated) {
					bindAgreement();
				}else {
					// Every failing field is marked, not just the first, so the user sees all
					// problems at once.
					showFirstNameError(first_name_validated);
					showLastNameError(last_name_validated);
					showPostalCodeError(postal_code_validated);
					showPhoneError(phone_validated);
					// These three fields have no format check, so their only message is the blank
					// one.
					if(address_validated == false)
						mAddress.setError("Must not be blank");
					if(city_validated == false)
						mCity.setError("Must not be blank");
					if(province_validated == false)
						mProvince.setError("Must not be blank");
					
					isValid = false;
				}
				return isValid;
			}

			private void showPhoneError(boolean phone_validated) {
				// Splits the failure into two messages: an empty field gets the blank message,
				// while a non-empty value the validator rejects gets the format message.
				if (phone_validated==false){
					if(TextUtils.isEmpty(mPhone.getText().toString()))
						mPhone.setError("Must not be blank");
					else
						mPhone.setError("Please enter a valid phone number");
				}
			}

			private void showPostalCodeError(boolean postal_code_validated) {
				if (postal_code_validated==false){
					if(TextUtils.isEmpty(mPostalCode.getText().toString()))
						mPostalCode.setError("Must not be blank");
					else
						mPostalCode.setError("Please enter a valid postal code");
				}
			}

			private void showLastNameError(boolean last_name_validated) {
				if (last_name_validated==false){
					if(TextUtils.isEmpty(mLastName.getText().toString()))
						mLastName.setError("Must not be blank");
					else
						mLastName.setError("Last name must have at least 2 characters");
				}
			}

			private void showFirstNameError(boolean first_name_validated) {
				if (first_name_validated==false){
					if(TextUtils.isEmpty(mFirstName.getText().toString()))
						mFirstName.setError("Must not be blank");
					else
						mFirstName.setError("First name must have at least 2 characters");
				}
			}

			// Copies the raw text as typed, with no trimming, into the agreement that AddBank
			// receives.
			private void bindAgreement() {
				mAgreement.first_name = mFirstName.getText().toString();
				mAgreement.last_name = mLastName.getText().toString();
				mAgreement.address = mAddress.getText().toString();
				mAgreement.city = mCity.getText().toString();
				mAgreement.province = mProvince.getText().toString();
				mAgreement.postal_code = mPostalCode.getText().toString();
				mAgreement.phone_number = mPhone.getText().toString();
			}
			
		});
	}
	
	private void bindViews() {
		mFirstName = ((EditText) findViewById(R.id.FirstName));
		mLastName = ((EditText) findViewById(R.id.LastName));
		mAddress = ((EditText)findViewById(R.id.Address));
		mCity = ((EditText) findViewById(R.id.City));
		mProvince = ((EditText) findViewById(R.id.Province));
		mPhone = ((EditText)findViewById(R.id.Phone));
		mPostalCode = ((EditText)findViewById(R.id.PostalCode));
		mSubmitButton = (Button) findViewById(R.id.submitButton);
		mCancelButton = (Button) findViewById(R.id.altActionButton);
	}
	/**
	 * Starts the contact screen without asking for a result; the agreement travels forward to
	 * AddBank instead.
	 */
	public static void addPreAuthDebit(Activity activity) {
		Intent i = new Intent(activity, AddPreAuthDebitVerifyContactInfo.class);
		activity.startActivity(i);
	}
}
