/*
 * Collects card details from a form, checks them locally, then sends them for validation through
 * ApiIntentServiceHelpers and handles the answers that arrive as local broadcasts. A click on the
 * submit button copies the fields into mCardData and runs validateData. Only if that passes does
 * it show a progress dialog and request validation. If saveForLater is unchecked, the
 * validate-card receiver returns an unsaved NonIndexedCardPaymentMethod to the caller. If it is
 * checked, that receiver starts an add-card request, and the add-card receiver returns the saved
 * CardPaymentMethod. A bound CacheService supplies the accepted card types, which feed both the
 * AllowableCards view and the card-type check in validateData.
 */
package com.zenderio.mobile.android.tioclient.ui.payment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.google.inject.Inject;
import com.melritor.analytics.TioAnalytics;
import com.zenderio.mobile.android.api.enums.ApiActionTask;
import com.zenderio.mobile.android.api.enums.ApiIntentExtraKey;
import com.zenderio.mobile.android.api.enums.CardType;
import com.zenderio.mobile.android.api.enums.SourcePaymentSubTypeEnum;
import com.zenderio.mobile.android.api.enums.TioApiResponseCode;
import com.zenderio.mobile.android.api.service.handler.ValidateCardApiServiceHandler;
import com.zenderio.mobile.android.tioclient.ManagedAlertDialogActivity;
import com.zenderio.mobile.android.tioclient.indexedpayments.methods.CardPaymentMethod;
import com.zenderio.mobile.android.tioclient.library.R;
import com.zenderio.mobile.android.tioclient.nonindexedpayments.methods.NonIndexedCardPaymentMethod;
import com.zenderio.mobile.android.tioclient.service.ApiIntentServiceHelpers;
import com.zenderio.mobile.android.tioclient.service.CacheService;
import com.zenderio.mobile.android.tioclient.ui.help.ImageHelp;
import com.zenderio.mobile.android.tioclient.ui.views.AllowableCards;
import com.zenderio.mobile.android.tioclient.utilities.validation.CardValidator;
import com.zenderio.mobile.android.tioclient.utilities.validation.PostalCodeValidator;

import java.util.ArrayList;

public class AddCredit extends ManagedAlertDialogActivity {

    public EditText cardNumber;
    public EditText expiry;
    public EditText firstName;
    public EditText lastName;
    public EditText accountNickname;
    public EditText cvvField;
    public EditText postal;
    public EditText zip;

    public CheckBox saveForLater;
    private Button addCard;

    public AllowableCards mAllowedCards;
    private static final String WAITING = "waiting";

    /**
     * Read from the GrabNonIndexedCard extra, which getCreditCard sets; it is false when the form
     * is started through addCreditCard.
     */
    private boolean grabNonIndexedCard;

    @Inject private CardValidator cardValidator;
    @Inject private PostalCodeValidator postalValidator;
    @Inject private InputMethodManager inputMethodManager;

	private CacheService mCacheService;
	/**
	 * Null until the CacheService connection fills it; while it is null or empty, validateData
	 * skips the accepted-type check.
	 */
	private ArrayList<SourcePaymentSubTypeEnum> validCardTypes;

    /** Defines callbacks for service binding, passed to bindService() */
    ServiceConnection mCacheServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className,  IBinder service) {
            // Bound to CacheService, cast the IBinder and get the CacheService instance
            CacheService.LocalBinder binder = (CacheService.LocalBinder) service;
            mCacheService = binder.getService();

            // The types come from a static CacheService accessor, not from the bound instance. The
            // callback runs on the main thread after onCreate, so mAllowedCards is already bound
            // when it is used here.
            AddCredit.this.validCardTypes = CacheService.getValidCardTypes();
            AddCredit.this.mAllowedCards.setCardTypeArray(AddCredit.this.validCardTypes);
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            mCacheService = null;
        }
    };


    /**
     * Reused across submissions. populateCardData overwrites its fields on every click, and the
     * same object is handed to both validateCard and addCard.
     */
    ValidateCardApiServiceHandler.CardData mCardData = new ValidateCardApiServiceHandler.CardData();

    protected BroadcastReceiver mVerifyCardReceived = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            // A missing isSuccess extra counts as failure, and a missing errorCode falls back to
            // GEN_InvalidRequest. Only GEN_AuthenticationFailed leads to the session-expired
            // dialog; every other code shows the invalid-card alert.
            if(!intent.getBooleanExtra(ApiIntentExtraKey.isSuccess.toValue(), false)) {
            	
            	TioApiResponseCode responseCode = TioApiResponseCode
						.fromValue(intent.getIntExtra(
								ApiIntentExtraKey.errorCode.toValue(),
								TioApiResponseCode.GEN_InvalidRequest
										.toValue()));
            	
            	if(responseCode == TioApiResponseCode.GEN_AuthenticationFailed){
					AddCredit.this.createSessionExpiredAlertDialog();
				}else {


					hideProgressDialog();
            		TioAnalytics.instance.logEvent("BILLPAY_EnterCredit_Error");
            		QuickAlert(getString(R.string.error_could_not_add_card),getString(R.string.error_invalid_card));
            	}

            }else {
            	TioAnalytics.instance.logEvent("BILLPAY_EnterCard_Success");
            	// Unchecked: the card goes back to the caller through setResult without being
            	// stored, as a NonIndexedCardPaymentMethod constructed from this activity.
            	if(!saveForLater.isChecked()) {
            		TioAnalytics.instance.logEvent("BILLPAY_AddCredit_Success");

            		NonIndexedCardPaymentMethod mNonIndexedCard = new NonIndexedCardPaymentMethod(AddCredit.this);
            		Intent i = new Intent();
        			i.putExtra(ApiIntentExtraKey.PaymentMethod.toValue(), mNonIndexedCard);
        			AddCredit.this.setResult(RESULT_OK, i);
        			finish();
            	}else {
            		TioAnalytics.instance.logEvent("BILLPAY_AddCredit_Success");
            		// Checked: the progress dialog stays up here. The outcome arrives later
            		// through mAddIndexedCardReceived, which is registered for the
            		// AddIndexedCreditCardPaymentMethod action. The nickname is sent exactly as
            		// typed.
            		ApiIntentServiceHelpers.addCard(AddCredit.this, AddCredit.this.mCardData, AddCredit.this.accountNickname.getText().toString());
            	}
            }
        }
    };


    protected BroadcastReceiver mAddIndexedCardReceived = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
        	
            // Hidden before branching, so every outcome, including the session-expired dialog,
            // clears the progress dialog.
            hideProgressDialog();

            if(!intent.getBooleanExtra(ApiIntentExtraKey.isSuccess.toValue(), false)) {
            	TioAnalytics.instance.logEvent(getString(R.string.Flurry_BILLPAY_AddCredit_Error));

                TioApiResponseCode responseCode = TioApiResponseCode
						.fromValue(intent.getIntExtra(
								ApiIntentExtraKey.errorCode.toValue(),
								TioApiResponseCode.GEN_InvalidRequest
										.toValue()));
				if (responseCode == TioApiResponseCode.GEN_AuthenticationFailed) {
					AddCredit.this.createSessionExpiredAlertDialog();
				} else if (responseCode == TioApiResponseCode.BP_ValidationFailed) {
					QuickAlert(getString(R.string.error_could_not_add_card),
							getString(R.string.error_invalid_card));
				} else {
					QuickAlert(getString(R.string.error_could_not_add_card),
							getString(R.string.error_invalid_card));
				}
            }else {
            	TioAnalytics.instance.logEvent(getString(R.string.Flurry_BILLPAY_AddCredit_Success));

            	// The saved method arrives as a parcelable in the broadcast and is forwarded as
            	// the activity result under the same extra key.
            	CardPaymentMethod mCard = intent.getParcelableExtra(ApiIntentExtraKey.PaymentMethod.toValue());

            	Intent i = new Intent();
    			i.putExtra(ApiIntentExtraKey.PaymentMethod.toValue(), mCard);
    			AddCredit.this.setResult(RESULT_OK, i);
    			finish();
            }
        }
    };

    private void bindViews() {
        cardNumber = (EditText) findViewById (R.id.card_number);
        expiry = (EditText) findViewById(R.id.expiry);
        firstName = (EditText) findViewById(R.id.first_name);
        lastName = (EditText) findViewById(R.id.last_name);
        accountNickname = (EditText) findViewById(R.id.account_nickname);
        cvvField = (EditText) findViewById(R.id.cardholder_cvv);
        addCard = (Button) findViewById(R.id.submit);
        postal = (EditText) findViewById(R.id.PostalCode);
        zip = (EditText) findViewById(R.id.ZipCode);
        saveForLater = (CheckBox) findViewById(R.id.account_save);
        mAllowedCards = (AllowableCards) findViewById(R.id.allowedCards);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        Intent cacheService = new Intent(this, CacheService.class);
        // BIND_AUTO_CREATE starts CacheService if it is not running. The card types arrive later,
        // through mCacheServiceConnection.
        bindService(cacheService, mCacheServiceConnection, Context.BIND_AUTO_CREATE);
        // The receivers stay registered until onDestroy, so a result that arrives while the
        // activity is paused is still received.
    	LocalBroadcastManager.getInstance(this).registerReceiver(mVerifyCardReceived, new IntentFilter(ApiActionTask.ValidateCard.toString()));
		LocalBroadcastManager.getInstance(this).registerReceiver(mAddIndexedCardReceived, new IntentFilter(ApiActionTask.AddIndexedCreditCardPaymentMethod.toString()));

        TioAnalytics.instance.logEvent(getString(R.string.Flurry_BILLPAY_AddCredit));
        setContentView(R.layout.add_credit_debit);

        // Must follow setContentView, because findViewById searches the inflated layout. It must
        // also precede every use of the view fields below.
        bindViews();

        saveForLater.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {      
                handleSaveForLater();
            }
        });

        // Applies the checkbox's initial state, because the listener fires only on later changes.
        handleSaveForLater();


        grabNonIndexedCard = getIntent().getBooleanExtra("GrabNonIndexedCard", false);


        addCard.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				
				inputMethodManager.hideSoftInputFromWindow(cardNumber.getWindowToken(), 0);
				
				// populateCardData runs before validation, so it must cope with short or empty
				// input, which its try/catch does.
				populateCardData();

		        if(validateData()) {
		            showProgressDialog(getString(R.string.adding_payment_method_message));
					ApiIntentServiceHelpers.validateCard(AddCredit.this, mCardData);
		        }
		        else {
		        	TioAnalytics.instance.logEvent("BILLPAY_AddCredit_Error");
		        }
			}
        	
        });  
		findViewById(R.id.help_cvv).setOnClickListener(new View.OnClickListener(){
			@Override public void onClick(View v)
			{
				ImageHelp.ShowHelpImage( AddCredit.this, R.drawable.secure_code);
			}
		});

    }

    /**
     * Shows the nickname row and enables its field only while saving is chosen. validateData
     * likewise requires a nickname only in that case.
     */
    private void handleSaveForLater() {
        if(saveForLater.isChecked()){
        	findViewById(R.id.nickname_layout).setVisibility(View.VISIBLE);
        	accountNickname.setEnabled(true);
        }else {
        	findViewById(R.id.nickname_layout).setVisibility(View.GONE);
        	accountNickname.setEnabled(false);
        }
    }

    /**
     * Each helper receives the running result and can only turn it to false. Every check therefore
     * runs and sets its own error marker instead of stopping at the first failure. For example, an
     * empty first name and a 3-character expiry both get errors, and the method returns false.
     */
    protected boolean validateData() {

        boolean valid = true;

        valid = isRequiredFieldPopulated(this.firstName, valid);
        valid = isRequiredFieldPopulated(this.lastName, valid);
        valid = isRequiredFieldPopulated(this.cardNumber, valid);
        valid = isRequiredFieldPopulated(this.expiry, valid);

        if(this.saveForLater.isChecked() ) {
        	valid = isRequiredFieldPopulated(this.accountNickname, valid);
        }


        valid = isCardNumberValid(this.cardNumber, valid);

        valid = isExpiryValid(this.expiry,valid);

        valid = isCVVValid(this.cvvField, valid);

        // A postal or zip field is checked only when it is visible, so a hidden field never blocks
        // submission.
        if(this.postal.getVisibility() == View.VISIBLE)
        	valid = isPostalValid(this.postal, valid);

        if(this.zip.getVisibility() == View.VISIBLE)
        	valid = isZipValid(this.zip, valid);


        // Skipped while the accepted types are null, as before the service connects, or empty.
        // Otherwise the type detected from the number must be in the list, and the error names the
        // detected type.
        if(validCardTypes != null && validCardTypes.size() != 0) {
        	if(!validCardTypes.contains(SourcePaymentSubTypeEnum.Detect(this.cardNumber.getText().toString()))) {
        		this.cardNumber.setError(SourcePaymentSubTypeEnum.Detect(this.cardNumber.getText().toString()).name() + " not accepted");
        		valid = false;
        	}
        }


        if(!valid) TioAnalytics.instance.logEvent("BILLPAY_EnterCredit_Error");
        return valid;
    }

    /**
     * Requires exactly five digits: "12345" passes, while "1234" and "1234a" fail. An empty field
     * passes the digit test but fails on length.
     */
    private boolean isZipValid(EditText zip, boolean valid) {
        if( (!TextUtils.isDigitsOnly(zip.getText()) ) || zip.length() != 5){
            zip.setError("5 Digit Zipcode Required");
            valid = false;
        }
        return valid;
    }

    /**
     * Both checks run. When the text is shorter than 6 characters and is also rejected by
     * postalValidator, the second setError replaces the first message.
     */
    private boolean isPostalValid(EditText postal, boolean valid) {
        if(postal.getText().length() < 6) {
            valid = false;
            postal.setError("MMYY Format Required");
        }
        if(!postalValidator.validatePostalCode(postal.getText().toString())) {
            valid = false;
            postal.setError("Invalid Postal Code");
        }
        return valid;
    }

    /**
     * Only the length is checked: "0526" passes, while "526" and "05/26" fail. Month and year
     * ranges are not checked here.
     */
    private boolean isExpiryValid(EditText expiry, boolean valid) {
        if(expiry.getText().length() != 4) {
            valid = false;
            expiry.setError("MMYY Format Required");
        }
        return valid;
    }

    /**
     * Only a minimum of 3 characters is enforced; there is no upper bound or digit check here.
     */
    private boolean isCVVValid(EditText cvv, boolean valid) {
        if(cvv.getText().length() < 3) {
            valid = false;
            cvv.setError("CVV Requires at least 3 digits");
        }
        return valid;
    }

    /**
     * The length rule lives in CardValidator; this method only attaches the error text and updates
     * the running result.
     */
    private boolean isCardNumberValid(EditText cardNumber, boolean valid) {
        if(!cardValidator.validateCardNumberLength(cardNumber.getText().toString() )) {
            cardNumber.setError("The card number needs to be 13-19 digits");
            valid = false;
        }
        return valid;
    }

    /**
     * Only an empty string counts as missing; text made only of spaces passes.
     */
    private boolean isRequiredFieldPopulated(EditText field, boolean valid) {
        if(TextUtils.isEmpty(field.getText().toString())) {
            valid = false;
            field.setError("Required");
        }
        return valid;
    }


    protected void populateCardData() {

        mCardData.CardNumber  		 = this.cardNumber.getText().toString();

        try{
	        // Expiry is read as MMYY: "0526" gives month "05" and year "2026". Input shorter than
	        // 4 characters makes subSequence throw, and both parts are then set to empty strings.
	        String expiryYear 			 = "20" + this.expiry.getText().subSequence(2, 4);
	        String expiryMonth			 = this.expiry.getText().subSequence(0, 2).toString();

	        mCardData.setExpiryYear(expiryYear);
	        mCardData.ExpiryMonth		 = expiryMonth;
        }catch(Exception e) {
        	mCardData.setExpiryYear("");
        	mCardData.ExpiryMonth = "";
        }

        // The postal field wins when it has text. Otherwise the zip field's text, possibly empty,
        // is sent as the AVS postal code.
        if(TextUtils.isEmpty(postal.getText().toString()))
        	mCardData.mAvsData.postal_code = zip.getText().toString();
        else
        	mCardData.mAvsData.postal_code = postal.getText().toString();

        // First and last names are joined by one space, so "Ann" and "Lee" give "Ann Lee".
        mCardData.NameOnCard 	     = this.firstName.getText().toString() + " " + this.lastName.getText().toString();
        mCardData.Cvv 				 = this.cvvField.getText().toString();

        mCardData.cardType           = CardType.LookupBasedOnNumber(mCardData.CardNumber);

    }



    /**
     * Uses startActivity, so the PaymentMethod placed in setResult is not delivered to the
     * launching activity.
     */
    public static void addCreditCard(Activity activity)
	{

		TioAnalytics.instance.logEvent("BILLPAY_EnterCredit");
		Intent i = new Intent(activity, AddCredit.class);
		activity.startActivity(i);
	}

    @Override
    public void onDestroy() {
    	super.onDestroy();
    	LocalBroadcastManager.getInstance(this).unregisterReceiver(mVerifyCardReceived);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mAddIndexedCardReceived);
    	// Pairs with the bind in onCreate.
    	unbindService(mCacheServiceConnection);
    }

    /**
     * Starts the form for a result with request code 1 and sets the GrabNonIndexedCard flag. On
     * success the caller gets RESULT_OK with the PaymentMethod under
     * ApiIntentExtraKey.PaymentMethod.
     */
    public static void getCreditCard(Activity activity)
	{
		TioAnalytics.instance.logEvent("BILLPAY_EnterCredit");
		Intent i = new Intent(activity, AddCredit.class);
		i.putExtra("GrabNonIndexedCard", true);
		activity.startActivityForResult(i, 0x01);
	}
}
