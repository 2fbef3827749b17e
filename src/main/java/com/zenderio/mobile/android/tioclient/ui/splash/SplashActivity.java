/*
 * Runs the sign-in screen: it collects a username and PIN, starts PIN recovery and account
 * creation, and routes the results of background API calls back into the screen. onCreate binds
 * the views, reads the launching intent for a migration program, wires the form's listeners and
 * restores the saved username and password. onResume registers five local broadcast receivers, and
 * onPause unregisters them, so API responses reach the screen only while it is in the foreground.
 * The receiver and handler classes in this package hold a reference to this activity and read its
 * package-visible fields (prefs, program, getProfile, the error strings) directly. Usernames
 * persist in the "savedUsername" preferences file, which onCreate, loadSavedUsername and the
 * static saveUsername all share.
 */
package com.zenderio.mobile.android.tioclient.ui.splash;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.bugsense.trace.BugSenseHandler;
import com.google.inject.Inject;
import com.melritor.analytics.TioAnalytics;
import com.zenderio.mobile.android.api.enums.ApiActionTask;
import com.zenderio.mobile.android.api.enums.ApiIntentExtraKey;
import com.zenderio.mobile.android.broadcastreceiver.BroadcastReceiverDelegate;
import com.zenderio.mobile.android.broadcastreceiver.CreateSessionBroadcastReceiver;
import com.zenderio.mobile.android.tioclient.ManagedAlertDialogActivity;
import com.zenderio.mobile.android.tioclient.TioClientApplication;
import com.zenderio.mobile.android.tioclient.library.R;
import com.zenderio.mobile.android.tioclient.service.ApiIntentServiceHelpers;
import com.zenderio.mobile.android.tioclient.ui.EulaActivity;
import com.zenderio.mobile.android.tioclient.ui.TioClientDashboard;
import com.zenderio.mobile.android.tioclient.ui.createaccount.CreateAccount;
import com.zenderio.mobile.android.tioclient.ui.locations.FindLocations;
import com.zenderio.mobile.android.tioclient.ui.migrateAccount.AlternatePrograms;
import com.zenderio.mobile.android.tioclient.ui.tutorial.TutorialActivity;
import com.zenderio.mobile.android.tioclient.utilities.NetworkUtility;
import com.zenderio.mobile.android.tioclient.utilities.NetworkUtilityImpl;
import com.zenderio.mobile.android.tioclient.utilities.validation.EmailValidator;
import com.zenderio.mobile.android.tioclient.utilities.validation.PINValidator;
import com.zenderio.tablet.TabletDash;

import roboguice.inject.InjectResource;

/**
 * This is the Splash screen and the first entry point for the app, where a user can sign in, recover the PIN or create an account.
 */

public class SplashActivity extends ManagedAlertDialogActivity {

	/**
	 * Clicked from code by the PIN field's Done action and by the create-session delegate when a
	 * sign-in has been flagged, so every path to sign-in goes through this button's click handler.
	 */
	View addAccountSigninButton;
	private View createAccountButton;
	@Inject
	EmailValidator emailValidator;
	@InjectResource(android.R.drawable.ic_dialog_alert)
	Drawable alertDialogIcon;
	@Inject
	InputMethodManager inputMethodManager;
	@Inject
	PINValidator pinValidator;
	private View recoverPINButton;
	/**
	 * Together with password, written to the instance state bundle and read back in onCreate; the
	 * sign-in receiver passes both to the profile request.
	 */
	String username;
	String password;
	EditText pinField;
	EditText usernameField;
	/**
	 * Opened in onCreate on the "savedUsername" file; the sign-in receiver also keeps the failure
	 * count and lockout expiry here.
	 */
	SharedPreferences prefs;

	// locale(value) specific strings
	String invalidPINError = TioClientApplication.getInstance().getString(R.string.error_pin_invalid);
	String invalidUsernameError = TioClientApplication.getInstance().getString(R.string.error_username_invalid);
	/**
	 * Parsed as a whole number of minutes by the sign-in receiver to compute the lockout expiry.
	 */
	String accountLockoutDurationMinsStr = TioClientApplication.getInstance().getString(R.string.ACCOUNT_LOCKOUT_DURATION_MINS);
	String errorAccountLockedOut = TioClientApplication.getInstance().getString(R.string.error_account_locked_out);
	String errorAccountNotExist = TioClientApplication.getInstance().getString(R.string.error_account_not_exist);
	String errorAccountSuspended = TioClientApplication.getInstance().getString(R.string.error_account_suspended);
	String errorAuthenticationFailed = TioClientApplication.getInstance().getString(R.string.error_authentication_failed);
	String errorAuthenticationFailuresExceeded = TioClientApplication.getInstance().getString(R.string.error_authentication_failures_exceeded);
	String errorCreateSessionTitle = TioClientApplication.getInstance().getString(R.string.error_add_account_create_session_title);
	String errorDialogTitle = TioClientApplication.getInstance().getString(R.string.error_dialog_title);
	String errorInvalidApplicationVersionAction = TioClientApplication.getInstance().getString(R.string.error_invalid_application_version_action);
	String errorInvalidApplicationVersionText = TioClientApplication.getInstance().getString(R.string.error_invalid_application_version_text);
	String errorInvalidApplicationVersionTitle = TioClientApplication.getInstance().getString(R.string.error_invalid_application_version_title);
	private String recoverPINLabel = TioClientApplication.getInstance().getString(R.string.recover_pin_button_label);
	String sessionEstablishError = TioClientApplication.getInstance().getString(R.string.error_session_establish);
	String signinProgressText = TioClientApplication.getInstance().getString(R.string.signin_progress_text);
	/**
	 * Parsed as an integer by the sign-in receiver; the lockout starts once the consecutive
	 * failure count reaches this value.
	 */
	String maxLoginRetriesStr = TioClientApplication.getInstance().getString(R.string.MAX_LOGIN_RETRIES);

	/**
	 * The session result goes through a delegate that CreateSessionBroadcastReceiver wraps, while
	 * the other four receivers handle their intents themselves; all five are registered in
	 * onResume.
	 */
	protected BroadcastReceiverDelegate createSessionDelegate = new SplashScreenCreateSessionDelegate(this);
	public CreateSessionBroadcastReceiver createSessionBroadcastReceiver = new CreateSessionBroadcastReceiver(createSessionDelegate);
	protected BroadcastReceiver verifyIdentifierExistsReceiver = new SplashVerifyIdentifierExistsReceiver(this);
	protected BroadcastReceiver pinRecoverReceiver = new SplashPinRecoverReceiver(this);
	protected BroadcastReceiver getProfileCompleted = new GetProfileCompleted(this);
	protected BroadcastReceiver signinReceiver = new SplashSigninReceiver(this);
	boolean getProfile = true; // Get profile only when parent is migrate account activity
	boolean isVerifyIdentifierRequired = true;
	/**
	 * Set after account creation returns RESULT_OK, so the next createNewSession
	 * call skips one session request and then clears the flag.
	 */
	boolean doNotGrabNewSessionNextTime = false;
	/**
	 * Static, so it outlives one activity instance; jumpToSignInFor sets it and the create-session
	 * delegate clears it after it triggers a sign-in click.
	 */
	static String FlaggedSignIntoAccount = null;
	AlternatePrograms program = null;
	/**
	 * Kept so that loadSavedUsername fills the username field only on a fresh start and not after
	 * a state restore.
	 */
	private Bundle mSavedInstanceState = null;
	public static final int REQUEST_CODE = 5123;

	// TODO: Need to extract the fields and buttons into its own view
	private void bindViews() {
		addAccountSigninButton = findViewById(R.id.addAccountSigninButton);
		createAccountButton = findViewById(R.id.create_account_button);
		recoverPINButton = findViewById(R.id.lost_password);
		pinField = (EditText)findViewById(R.id.signinPinField);
		usernameField = (EditText)findViewById(R.id.signinUsernameField);
		View helpView = findViewById(R.id.help);
		helpView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				TutorialActivity.start(SplashActivity.this, 0);
			}
		});		
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		RequiresSession = false;
		prefs = getSharedPreferences("savedUsername", Activity.MODE_PRIVATE);
		migrateOldPrefs();
		
		TioAnalytics.instance.logEvent(getString(R.string.Flurry_LAUNCH_AppLaunch));
		setContentView(R.layout.splash_screen);
		
		bindViews();		

		BugSenseHandler.setup(this, "YOUR_BUGSENSE_API_KEY");

		// Set the screen up for account migration if a program was received
		getDataFromIntent();
		prepareForMigrateFlow();

		configureForm();

		NetworkUtility networkUtility = new NetworkUtilityImpl();
		// When offline, the alert goes through QuickAlertCancelActivity, and onResume then
		// registers no receivers and does not prefill the username.
		if(!networkUtility.isNetworkAvailable(this)){
			// TODO: Need to migrate these values into localized strings
			QuickAlertCancelActivity("No Network Available", "These is no network available, please try again later");
		}

		// A restored bundle brings back the credentials saved by onSaveInstanceState.
		if (savedInstanceState != null) {
			username = savedInstanceState.getString("username");
			password = savedInstanceState.getString("password");
		}
		// A non-null value here makes loadSavedUsername leave the username field alone on every
		// later resume.
		mSavedInstanceState = savedInstanceState;
		handleFirstLaunchDialog();
	}

	@SuppressWarnings("deprecation")
	private void migrateOldPrefs() {
		SharedPreferences p = getPreferences(MODE_PRIVATE);
		String username = p.getString("username", null);
		if (username != null) {
			prefs.edit().putString("username", username).commit();
		}
		p.edit().remove("username").commit();
	}

	/**
	 * Shows the first-launch notice once: the FirstLaunch flag is written only after the alert is
	 * shown. An empty notification string skips both the alert and the flag, so a later non-empty
	 * string would still be shown.
	 */
	private void handleFirstLaunchDialog() {
		SharedPreferences sp = getSharedPreferences("first_launch", MODE_PRIVATE);
		if (!sp.getBoolean("FirstLaunch", false) && !TextUtils.isEmpty(getString(R.string.first_launch_notification))) {
			super.QuickAlert(getString(R.string.first_launch_notification_title), getString(R.string.first_launch_notification));
			sp.edit().putBoolean("FirstLaunch", true).commit();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The PIN is cleared every time the screen comes back to the foreground, while the
		// username is kept.
		pinField.setText("");
		DisplayMetrics outMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(outMetrics);

		// Both values are density times pixels; for example density 2.0 and 720 pixels give 1440.
		// They are only logged.
		float widthDPI = outMetrics.density * outMetrics.widthPixels;
		float heightDPI =  outMetrics.density * outMetrics.heightPixels;

		Log.i("Metrics: ", ""+outMetrics.density+ " " +outMetrics.densityDpi+" "+outMetrics.widthPixels+" "+outMetrics.heightPixels+" "+widthDPI+" "+heightDPI);
		
		
		// TODO: why are we doing this EVERY time we get focus back?
		NetworkUtility networkUtility = new NetworkUtilityImpl();
		// Each filter's action is the toString of an ApiActionTask, so a receiver gets a broadcast
		// only when it is sent with that same action string.
		if(networkUtility.isNetworkAvailable(this)){
			LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
			localBroadcastManager.registerReceiver(createSessionBroadcastReceiver, new IntentFilter(ApiActionTask.CreateSession.toString()));
			localBroadcastManager.registerReceiver(signinReceiver, new IntentFilter(ApiActionTask.SignIn.toString()));
			localBroadcastManager.registerReceiver(pinRecoverReceiver, new IntentFilter(ApiActionTask.UpdateIdentifierPasswordRequest.toString()));
			localBroadcastManager.registerReceiver(verifyIdentifierExistsReceiver, new IntentFilter(ApiActionTask.VerifyIdentifierExists.toString()));
			localBroadcastManager.registerReceiver(getProfileCompleted, new IntentFilter(ApiActionTask.GetProfile.toString()));

			loadSavedUsername();
		}
	}

	@Override
	protected void onPause() {
		// Unregisters all five receivers, matching the registrations in onResume.
		super.onPause();
		LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(createSessionBroadcastReceiver);
		localBroadcastManager.unregisterReceiver(signinReceiver);
		localBroadcastManager.unregisterReceiver(verifyIdentifierExistsReceiver);
		localBroadcastManager.unregisterReceiver(pinRecoverReceiver);
		localBroadcastManager.unregisterReceiver(getProfileCompleted);
	}

	@Override
	protected void onSaveInstanceState(Bundle bundle) {
		super.onSaveInstanceState(bundle);
		// Saved so that onCreate can restore them after the activity is recreated.
		bundle.putString("username", username);
		bundle.putString("password", password);
	}

	@Override
	public void onActivityResult(int request_code, int result_code, Intent data) {
		// Account creation with RESULT_OK opens the dashboard at a new bill and suppresses the next
		// session request; a cancelled EULA closes this screen.
		if (request_code == CreateAccount.REQUEST_CODE && result_code == RESULT_OK){
			TioClientDashboard.startActivityAndJumpToNewBill(this);
			doNotGrabNewSessionNextTime = true;
		}
		if (request_code == EulaActivity.TIO_EULA_REQUEST_CODE && result_code == RESULT_CANCELED)
            super.finish();
	}

	private void configureForm() {
		// Returning false leaves the editor action unconsumed, so the default Done handling still
		// runs after the sign-in click.
		pinField.setImeOptions(EditorInfo.IME_ACTION_DONE);
		pinField.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					addAccountSigninButton.performClick();
				}
				return false;
			}
		});

		addAccountSigninButton.setOnClickListener(new SignInButtonOnClickHandler(this));
		recoverPINButton.setOnClickListener(new SplashRecoverPINButtonClickHandler(this));
		// Requests a session, unless one request is being suppressed, before opening account
		// creation; CreateAccount reports back through onActivityResult.
		createAccountButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				createNewSession();
				CreateAccount.Start(SplashActivity.this);
			}
		});
		View paystationButton = findViewById(R.id.find_paystation);
		// The find-paystation button is wired only when location membership is enabled; otherwise
		// it is set to GONE and takes no space in the layout.
		if(TioClientApplication.getInstance().isLocationMembershipEnabled()) {
			findViewById(R.id.find_paystation).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					FindLocations.start(SplashActivity.this);
				}
			});
		} else {
			paystationButton.setVisibility(View.GONE);
		}
	}

	/**
	 * Suppresses exactly one request: the flag is cleared on every call, so after account creation
	 * sets it the first call sends nothing and the second one does.
	 */
	void createNewSession() {
		if (!doNotGrabNewSessionNextTime) {
			ApiIntentServiceHelpers.createNewSession(this);
		}
		doNotGrabNewSessionNextTime = false;
	}

	private void getDataFromIntent() {
		// A missing program extra leaves program null; VerificationRequired falls back to the
		// current field value, true at first; getProfile turns true only when a program_name extra
		// is present. Runs from onCreate and again from loadSavedUsername.
		if (getIntent() != null) {
			Intent intent = getIntent();
			program = intent.getParcelableExtra(ApiIntentExtraKey.program.toValue());
			isVerifyIdentifierRequired = intent.getBooleanExtra(ApiIntentExtraKey.VerificationRequired.toValue(), isVerifyIdentifierRequired);
			getProfile = (intent.getStringExtra(ApiIntentExtraKey.program_name.toValue())!=null);
		}
	}

	/**
	 * Runs only on a fresh start. The intent's email extra is applied after the stored username,
	 * so when both exist the field shows the email extra.
	 */
	private void loadSavedUsername() {
		if (mSavedInstanceState == null) {
			String savedUsername = prefs.getString("username", null);
			getDataFromIntent();
			if (!TextUtils.isEmpty(savedUsername)) {
				usernameField.setText(savedUsername);
			}
			if (getIntent() != null) {
				String emailExtra = getIntent().getStringExtra(ApiIntentExtraKey.email.toValue());
				if (emailExtra != null) {
					usernameField.setText(emailExtra);
				}
			}
		}
	}

	private void prepareForMigrateFlow() {
		// If account migration/reactivation, set the screen up for that by hiding the username field
		if (program != null) {
			usernameField.setText(username);
			usernameField.setVisibility(View.GONE);
		}
	}

	/**
	 * Chooses the dashboard by screen size: the masked screenLayout size at LARGE or above opens
	 * the tablet dashboard, and smaller sizes open the phone dashboard. The progress dialog is
	 * hidden first.
	 */
	void returnSuccess(Intent profileIntent) {
		hideProgressDialog();
		if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE)
			TabletDash.start(this);
		else
			TioClientDashboard.startActivity(SplashActivity.this);
	}

	/**
	 * Flags a sign-in for the next successful session; the create-session delegate reads the flag,
	 * not the email value.
	 */
	public static void jumpToSignInFor(String email){
		FlaggedSignIntoAccount = email;
	}

	public BroadcastReceiver getSigninReceiver(){
		return signinReceiver;
	}

	public BroadcastReceiver getVerifyIdentifierExistsReceiver(){
		return verifyIdentifierExistsReceiver;
	}

	public SharedPreferences getPreferences() {
		return prefs;
	}

	public void saveUsername() {
		// Stores whatever the username field holds at the time of the call, which the sign-in
		// receiver does only after a successful sign-in.
		SplashActivity.saveUsername(this, usernameField.getText().toString());
	}

	public static void saveUsername(Activity ctx, String username) {
		// Writes to the same "savedUsername" file that onCreate opens, so any activity can set the
		// name this screen prefills; commit writes synchronously.
		SharedPreferences prefs = ctx.getSharedPreferences("savedUsername", Activity.MODE_PRIVATE);
		prefs.edit().putString("username", username).commit();
	}
}
