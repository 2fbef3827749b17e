/*
 * Collects a security question and answer for a new account and hands them back to the calling
 * activity as a result. onCreate binds the views, wires the buttons, requests the question list
 * and shows a progress dialog. The SecurityQuestionsRetrieved receiver, registered in onStart and
 * unregistered in onStop, stores the delivered questions in securityQuestions, fills the spinner
 * and hides the progress dialog. The submit handler then checks the answers and uses the spinner
 * position to look up the chosen question's code in that same array, so the array and the adapter
 * must keep the same order.
 */
package com.zenderio.mobile.android.tioclient.ui.createaccount;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.inject.Inject;
import com.zenderio.mobile.android.api.enums.ApiActionTask;
import com.zenderio.mobile.android.api.enums.ApiIntentExtraKey;
import com.zenderio.mobile.android.api.pojo.SecurityQuestion;
import com.zenderio.mobile.android.tioclient.ManagedAlertDialogActivity;
import com.zenderio.mobile.android.tioclient.TioClientApplication;
import com.zenderio.mobile.android.tioclient.library.R;
import com.zenderio.mobile.android.tioclient.service.ApiIntentServiceHelpers;
import com.zenderio.mobile.android.tioclient.utilities.EnableSubmitButtonTextWatcher;
import com.zenderio.mobile.android.tioclient.utilities.validation.SecurityAnswerValidator;

import java.util.ArrayList;

public class CreateAccountSecurityQuestionActivity extends ManagedAlertDialogActivity {
		
	private String firstName;
    private String lastName;
    private String email;
    private String pin;
    private String phone;
    private String postalZip;
    /**
     * Holds the chosen question's code as a string. It and securityAnswer are set only by the
     * submit handler, just before they are put into the result intent.
     */
    private String securityQuestion;
    private String securityAnswer;
    private Spinner securityQuestionSpinner;
	private EditText securityAnswerTextField;
	private EditText securityAnswerRepeatTextField;
	private Button cancelButton;
	private Button createAccountButton;
	private AlertDialog sessionExpiredErrorDialog;
	private AlertDialog errorAlertDialog;
	private String errorAlertDialogMessage;
	private ProgressDialog progressDialog;
    /**
     * RetrieveSecurityQuestion starts this activity with this code, so a caller can match its
     * onActivityResult against it.
     */
    public static final int REQUEST_CODE = 1010;

    /**
     * Passed between activities by ordinal, and setupDropDownView maps it back with
     * values()[state], so reordering these constants changes what an existing State extra means.
     */
    private enum States {CREATING ,RETRIEVING};
    /**
     * Stays CREATING unless the launching intent carries a State extra.
     */
    private States current_state = States.CREATING;

    @Inject
    private SecurityAnswerValidator securityAnswerValidator;
    @Inject
    private InputMethodManager inputMethodManager;

    /**
    * Control Binding method
    */
    private void bindViews() {
        // The layout must already be set when this runs, and configureFormButtons and
        // configureTextFieldDecorators need these fields, so onCreate calls this first.
        createAccountButton = (Button) findViewById(R.id.submitButton);
        cancelButton = (Button) findViewById(R.id.altActionButton);
        securityQuestionSpinner = (Spinner) findViewById(R.id.createAccountSecurityQuestionSpinner);
        securityAnswerTextField = (EditText) findViewById(R.id.createAccountSecurityQuestionAnswer);
        securityAnswerRepeatTextField = (EditText) findViewById(R.id.createAccountSecurityQuestionAnswerRepeat);
    }


    /**
     * These run when the activity object is constructed, before onCreate, so they read from the
     * application instance rather than from this activity.
     */
    private String createAccountButtonLabel  = TioClientApplication.getInstance().getString(R.string.create_account_button_label);
    private String cancelButtonLabel         = TioClientApplication.getInstance().getString(R.string.cancel_button_label);
    private String securityAnswerMismatchError = TioClientApplication.getInstance().getString(R.string.error_security_answer_mismatch);
    private String securityAnswerFormatError   = TioClientApplication.getInstance().getString(R.string.error_security_answer_format);
    private String errorDialogTitle            = TioClientApplication.getInstance().getString(R.string.error_dialog_title);
    private String createAccountProgressText   = TioClientApplication.getInstance().getString(R.string.create_account_progress_text);
    private String errorAccountExists          = TioClientApplication.getInstance().getString(R.string.error_account_exists);
    private final String loadingSecurityQuestionsProgressMessage = TioClientApplication.getInstance().getString(R.string.process_loading_security_questions);
    private String securityQuestionsErrorMessage = TioClientApplication.getInstance().getString(R.string.error_load_security_questions);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.create_account_security_question);

        bindViews();
        configureFormButtons();
        configureTextFieldDecorators();

        // The question list does not come back from this call. It arrives later as a
        // GetSecurityQuestions broadcast, and the receiver hides the progress dialog shown next.
        ApiIntentServiceHelpers.getSecurityQuestions(this);
        showProgressDialog(loadingSecurityQuestionsProgressMessage);
    }

    @Override
    public void onStart() {
        super.onStart();
        
        IntentFilter securityQuestionsFilter = new IntentFilter();
        // The receiver only gets local broadcasts whose action equals this enum constant's name.
        securityQuestionsFilter.addAction(ApiActionTask.GetSecurityQuestions.name());

        // Registers for the GetSecurityQuestions broadcast; onStop unregisters it.
        LocalBroadcastManager.getInstance(this).registerReceiver(SecurityQuestionsRetrieved, securityQuestionsFilter);
    }

    @Override
    public void onStop() {
        super.onStop();
        // While stopped, the receiver is unregistered, so a question list broadcast in that window
        // does not reach this activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(SecurityQuestionsRetrieved);
    }

    private void configureTextFieldDecorators() {

        // The watchers are cross-wired: the watcher on each answer field is given the other field,
        // so edits to either field are handled together with the submit button.
        securityAnswerTextField.addTextChangedListener(new EnableSubmitButtonTextWatcher(createAccountButton, securityAnswerRepeatTextField));
        securityAnswerRepeatTextField.addTextChangedListener(new EnableSubmitButtonTextWatcher(createAccountButton, securityAnswerTextField));
    }

    /**
    * Set up the form buttons with appropriate labels and logic.
    */
    private void configureFormButtons() {
        createAccountButton.setText(createAccountButtonLabel);
        cancelButton.setText(cancelButtonLabel);

        
        cancelButton.setOnClickListener(new View.OnClickListener() { 
            public void onClick(View v) {
                // A cancel returns no data intent, so the caller gets no question or answer
                // extras.
                CreateAccountSecurityQuestionActivity.this.setResult(RESULT_CANCELED);
                CreateAccountSecurityQuestionActivity.this.finish();
            }
        });
        
        createAccountButton.setOnClickListener(new View.OnClickListener() { 
            public void onClick(View v) {
            	inputMethodManager.hideSoftInputFromWindow(securityAnswerTextField.getWindowToken(), 0);
            	
            	String providedSecurityAnswer = securityAnswerTextField.getText().toString();
                String repeatedSecurityAnswer = securityAnswerRepeatTextField.getText().toString();

                boolean isFormValid = true;
                
                // Only the first failed check is reported. For example, answers "abc" and "abd"
                // set the mismatch error on the repeat field, and the format and selection checks
                // are then skipped.
                if(!providedSecurityAnswer.equals(repeatedSecurityAnswer)) {
                	isFormValid = false;
                	securityAnswerRepeatTextField.setError(securityAnswerMismatchError);
                } else if(!securityAnswerValidator.validateSecurityAnswer(providedSecurityAnswer)) {
                	isFormValid = false;
                	securityAnswerTextField.setError(securityAnswerFormatError);
                } else if(securityQuestionSpinner.getSelectedItemPosition() == AdapterView.INVALID_POSITION) {
                	// No question to choose: the questions have not arrived or could not be loaded.
                	isFormValid = false;
                	QuickAlert(errorDialogTitle, securityQuestionsErrorMessage);
                }
                 
                if(isFormValid) {
            		Intent i = new Intent();

                    // The spinner position is used as an index into securityQuestions. This holds
                    // only while the adapter was built from that same array in the same order.
                    String securityQuestionCode = securityQuestions[securityQuestionSpinner.getSelectedItemPosition()].getSecurityQuestionCode();
                    // String concatenation turns a null code into the text "null" rather than
                    // passing null on.
                    CreateAccountSecurityQuestionActivity.this.securityQuestion = "" + securityQuestionCode;
                    CreateAccountSecurityQuestionActivity.this.securityAnswer = providedSecurityAnswer;
            		

                    // These are the same keys RetrieveSecurityQuestion uses for its input extras,
                    // so callers read the result with the keys they used to send.
                    i.putExtra(ApiIntentExtraKey.SecurityQuestion.toValue(), securityQuestion);
                    i.putExtra(ApiIntentExtraKey.SecurityAnswer.toValue(), securityAnswer);

                    CreateAccountSecurityQuestionActivity.this.setResult(RESULT_OK, i);
                    CreateAccountSecurityQuestionActivity.this.finish();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        LocalBroadcastManager.getInstance(this);
	}

    @Override
	protected void onPause() {
	   
    	LocalBroadcastManager.getInstance(this);
        
        // The dialogs are dismissed here so none is left showing once the activity leaves the
        // foreground.
        if( progressDialog != null && progressDialog.isShowing() ) {
            progressDialog.dismiss();
        }
        
        if( errorAlertDialog != null && errorAlertDialog.isShowing() ) {
            errorAlertDialog.dismiss();
        }
        
        if( sessionExpiredErrorDialog != null && sessionExpiredErrorDialog.isShowing() ) {
            sessionExpiredErrorDialog.dismiss();
        }
        
        super.onPause();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle bundle) {
	    // Each flag is written only when its dialog is showing, and onRestoreInstanceState
	    // re-creates the dialogs from these entries.
	    if( progressDialog != null && progressDialog.isShowing() ) {
	        bundle.putBoolean("isProgressDialogShowing", progressDialog.isShowing());
        }
	 
        if( errorAlertDialog != null && errorAlertDialog.isShowing() ) {
            bundle.putBoolean("isErrorAlertDialogShowing", true);
            bundle.putString("errorAlertDialogMessage", errorAlertDialogMessage);
        }
        
        if( sessionExpiredErrorDialog != null && sessionExpiredErrorDialog.isShowing() ) {
            bundle.putBoolean("isSessionExpiredErrorDialogShowing", sessionExpiredErrorDialog.isShowing());
        }
	    
	    super.onSaveInstanceState(bundle);
	}
	
    @Override
    protected void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);
        
        // getBoolean returns false for a missing key, so a bundle without these entries restores
        // no dialog.
        if( bundle.getBoolean("isProgressDialogShowing") ) {
            progressDialog = ProgressDialog.show(CreateAccountSecurityQuestionActivity.this, "", createAccountProgressText,
                                                                true, false);
        }
        if( bundle.getBoolean("isErrorAlertDialogShowing") ) {
            createErrorAlertDialog(bundle.getString("errorAlertDialogMessage"));
        }
        if( bundle.getBoolean("isSessionExpiredErrorDialogShowing") ) {
            createSessionExpiredAlertDialog();
        }
    }
    
    private void createErrorAlertDialog(String message) {
        // The progress dialog is closed first so it is not left on screen alongside the error
        // alert.
        if( progressDialog != null && progressDialog.isShowing() ) {
            progressDialog.dismiss();
        }
        
        QuickAlert(errorDialogTitle, message);
    }
    
    /**
     * Launches this screen for a result and puts the RETRIEVING ordinal in the State extra. That
     * value only takes effect in setupDropDownView, once the question list has arrived.
     */
    public static void RetrieveSecurityQuestion(
    		Activity activity,
    		String secret_question,
    		String secret_answer) {

    	Intent i = new Intent(activity, CreateAccountSecurityQuestionActivity.class);
        
        i.putExtra(ApiIntentExtraKey.State.toValue(), States.RETRIEVING.ordinal());
        i.putExtra(ApiIntentExtraKey.SecurityQuestion.toValue(), secret_question);
        i.putExtra(ApiIntentExtraKey.SecurityAnswer.toValue(), secret_answer);
        activity.startActivityForResult(i, REQUEST_CODE);

    }

    /**
     * Null until the first broadcast is handled. It is then either the delivered questions in
     * their delivered order or, after any failure in the receiver, an empty array.
     */
    SecurityQuestion[] securityQuestions = null;

    BroadcastReceiver SecurityQuestionsRetrieved = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Any exception inside this block counts as a load failure. For example, a missing
            // extra makes uncastSecurityQuestions null, its length access throws, and the catch
            // runs. An element that is not a SecurityQuestion fails the cast the same way.
            try {
                // Get the SecurityQuestions from the intent extra.
                Parcelable[] uncastSecurityQuestions = intent.getParcelableArrayExtra(ApiIntentExtraKey.SecurityQuestions.toValue());

                CreateAccountSecurityQuestionActivity.this.securityQuestions = new SecurityQuestion[uncastSecurityQuestions.length];

                for(int i = 0 ; i < uncastSecurityQuestions.length ; i++)
                    CreateAccountSecurityQuestionActivity.this.securityQuestions[i] = (SecurityQuestion) uncastSecurityQuestions[i];

                // Add questions to Spinner
                setupDropDownView(securityQuestions);

            } catch(Exception e) {
            	// On any failure the spinner keeps whatever adapter it had, possibly none, and the
            	// user is told the questions could not be loaded.
            	securityQuestions = new SecurityQuestion[0];
            	QuickAlert(errorDialogTitle, securityQuestionsErrorMessage);
            }

            // This runs after both success and failure, so the loading dialog never outlasts the
            // broadcast.
            hideProgressDialog();
        }
    };

    private void setupDropDownView(SecurityQuestion[] securityQuestions) {
        ArrayList<String> questionTexts = new ArrayList<String>();

        // The texts keep the array order, so spinner position i shows securityQuestions[i]. The
        // submit handler relies on this when it indexes by the selected position.
        for(int i = 0 ; i < securityQuestions.length ; i++)
            questionTexts.add(securityQuestions[i].getText());

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,questionTexts);

        // -1 means the intent had no State extra, and current_state then stays CREATING. A value
        // of 1 selects RETRIEVING. A value outside the constants throws inside the receiver's try
        // block and is handled as a load failure.
        int state = getIntent().getIntExtra(ApiIntentExtraKey.State.toValue(), -1);

        if(state != -1)
        	current_state = States.values()[state];
        
        // Dropdown rows use a multiline layout so long question texts can wrap, while the closed
        // spinner uses the platform single-item layout.
        adapter.setDropDownViewResource(R.layout.multiline_spinner_dropdown_item);
        securityQuestionSpinner.setAdapter(adapter);
        
    }
        
}
