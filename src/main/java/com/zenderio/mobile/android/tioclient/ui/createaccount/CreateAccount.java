/*
 * Creates a member account, or moves one over from another program, by walking the user through a
 * series of screens. Each screen is started for a result, and the returned extras are merged into
 * a single MigrationInfo. getMoreInfo checks the required-field predicates in a fixed order and
 * starts the screen for the first one that is still missing. When none are missing, it sends the
 * create-member or add-identifier request. Local broadcast receivers, registered in onResume and
 * removed in onPause, chain the replies: create or add identifier, then createNewSession, then
 * signIn on CreateSession success, then profile update and saved username, and the activity
 * finishes with RESULT_OK. A sub-screen that returns without an OK result makes the next onResume
 * finish the whole flow.
 */
package com.zenderio.mobile.android.tioclient.ui.createaccount;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.google.inject.Inject;
import com.melritor.analytics.TioAnalytics;
import com.zenderio.mobile.android.api.enums.ApiActionTask;
import com.zenderio.mobile.android.api.enums.ApiIntentExtraKey;
import com.zenderio.mobile.android.broadcastreceiver.BroadcastReceiverDelegate;
import com.zenderio.mobile.android.broadcastreceiver.CreateSessionBroadcastReceiver;
import com.zenderio.mobile.android.tioclient.ManagedAlertDialogActivity;
import com.zenderio.mobile.android.tioclient.library.R;
import com.zenderio.mobile.android.tioclient.service.ApiIntentServiceHelpers;
import com.zenderio.mobile.android.tioclient.ui.SigninActivity;
import com.zenderio.mobile.android.tioclient.ui.migrateAccount.AlternatePrograms;
import com.zenderio.mobile.android.tioclient.ui.migrateAccount.MigrateAccountActivity;
import com.zenderio.mobile.android.tioclient.ui.splash.SplashActivity;
import com.zenderio.mobile.android.tioclient.utilities.ConfigUtility;
import com.zenderio.mobile.android.tioclient.utilities.validation.ValidatorUtility;

import java.util.ArrayList;

public class CreateAccount extends ManagedAlertDialogActivity {
	/**
	 * True until the first onResume, which uses it to start the first step instead of treating the
	 * resume as a return from a sub-screen.
	 */
	boolean first_run = true;
	/**
	 * Set by onActivityResult, which Android runs before the following onResume, and cleared again
	 * in onResume, so a later resume without an OK result finishes the activity.
	 */
	boolean successfully_returning = false;
	/**
	 * Request code that Start and StartMigrationWithCredentials pass to startActivityForResult, so
	 * callers can match this flow's result.
	 */
	public static final int REQUEST_CODE = 3212;

	/**
	 * Read only when the identifier screen returns, to decide whether alternate programs apply;
	 * setConfigUtility can assign it directly.
	 */
	@Inject
	private ConfigUtility configUtility;
	/**
	 * Recounted on create and after the identifier and profile steps, because those results change
	 * which of the other steps apply.
	 */
	private int steps;

	/**
	 * The receivers are kept as fields so that onPause unregisters the same instances onResume
	 * registered.
	 */
	public CreateSessionBroadcastReceiver newSessionCompleted = new CreateSessionBroadcastReceiver(
			new NewSessionCompletedDelegate());
	public SignInCompleted signInCompleted = new SignInCompleted();
	public CreateAccountBroadcastReceiver createAccountBroadcastReceiver = new CreateAccountBroadcastReceiver();
	public AddMemberIdentifierBroadcastReceiver addMemberIdentifierBroadcastReceiver = new AddMemberIdentifierBroadcastReceiver();
	/**
	 * Single holder of every collected value; all predicates, screen launches and API requests
	 * read from it.
	 */
	protected MigrationInfo mMigrationInfo = new MigrationInfo();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		RequiresSession = false;
		setContentView(R.layout.please_wait_processing);

		TioAnalytics.instance
				.logEvent(getString(R.string.Flurry_USER_CreateUser_Start));

		// Restored state is read before the intent extras below, so intent values for identifier,
		// PIN and program, when present, are written over it.
		if (savedInstanceState != null) {
			this.onRestoreInstanceState(savedInstanceState);
		}

		// These extras come from StartMigrationWithCredentials; the identifier is stored as email
		// when validateEmail accepts it and as phone otherwise, so any string the validator
		// rejects becomes the phone.
		String id = getIntent().getStringExtra(ApiIntentExtraKey.Name.toValue());
		if(id!=null) {
			mMigrationInfo.original_identifier= id;
			if(ValidatorUtility.getInstance().validateEmail(id)) {
				mMigrationInfo.email = id;
			} else { 
				mMigrationInfo.phone = id;
			}
		}

		String pin = getIntent().getStringExtra(ApiIntentExtraKey.password.toValue());
		if(pin!=null) {
			mMigrationInfo.pin = pin;
		}
		// The current value is the default, so a value restored from saved state survives when the
		// extra is absent.
		mMigrationInfo.hasAlternateAccounts = getIntent().getBooleanExtra(ApiIntentExtraKey.hasAlternateAccount.toValue(), mMigrationInfo.hasAlternateAccounts);
		AlternatePrograms program = getIntent().getParcelableExtra(ApiIntentExtraKey.program.toValue());
		if(program!=null) {
			mMigrationInfo.migratingProgram = program;
		}
		steps = this.howManySteps();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The flag stays false, so the onResume that follows finishes the activity and the whole
		// flow is cancelled.
		if (resultCode == Activity.RESULT_CANCELED) {
			Log.i("onActivityResult", "Cancelled");
			successfully_returning = false;
		} else {
			successfully_returning = true;
			// Every branch except MigrationGreeting calls data.getExtras() without a null check,
			// so those screens must return a result Intent with OK.
			switch (requestCode) {
			case CreateAccountPINActivity.REQUEST_CODE:
				assignApplicableFieldsFromPinActivity(data.getExtras());
				break;
			case CreateAccountSecurityQuestionActivity.REQUEST_CODE:
				assignApplicableFieldsFromSecurityQuestionActivity(data.getExtras());
				break;
			case MigrationGreeting.REQUEST_CODE:
				// The greeting counts as done whatever the extra says, so
				// isMigrationNoticeRequired turns false and the greeting is not shown again.
				mMigrationInfo.hasGreetedMigratingMember = true;
				if (data !=null && data.getBooleanExtra(MigrationGreeting.SENT_TEMPORARY_PASSWORD, false)) {
					// Later stops the profile response from replacing the PIN, so the temporary
					// one is kept.
					mMigrationInfo.usedTemporaryPin = true;
				}
				break;
			case SigninActivity.REQUEST_CODE:// Get Profile/Migrate Account
				assignApplicableFieldsFromGetProfileResponse(data.getExtras());
				// The profile may fill names, phone, email and the question, so fewer steps
				// remain.
				steps = this.howManySteps();
				break;
			case MigrateAccountActivity.REQUEST_CODE:
				assignApplicableFieldsFromMigrateAccount(data.getExtras());
				break;
			case CreateAccountIdentifierActivity.REQUEST_CODE:
				assignApplicableFieldsFromIdentifierActivity(data.getExtras());
				// The identifier result resets hasAlternateAccounts, which brings the migration,
				// notice and login steps into or out of the count.
				steps = this.howManySteps();
				break;
			case CreateAccountPersonalInfoActivity.REQUEST_CODE:
				assignApplicableFieldsFromPersonalInfoActivity(data.getExtras());
				break;
			}
			// After any OK result, this starts the next missing step or, when none is left, sends
			// the final request.
			this.getMoreInfo();
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// Three cases: on the first resume the first step is launched; after an OK result
		// onActivityResult has already launched the next step, so only the flags reset; any other
		// resume, such as after a cancel, finishes the activity.
		if (!first_run && !successfully_returning) {
			this.finish();
		} else {
			if (first_run) {
				this.getMoreInfo();
			}
			first_run = false;
			successfully_returning = false;
		}

		// Registration runs on every resume and exceptions are ignored, so a receiver that fails
		// to register gives no sign.
		try {
			LocalBroadcastManager.getInstance(this).registerReceiver(
					newSessionCompleted,
					new IntentFilter(ApiActionTask.CreateSession.toString()));
			LocalBroadcastManager.getInstance(this).registerReceiver(
					createAccountBroadcastReceiver,
					new IntentFilter(ApiActionTask.CreateMember.toString()));
			LocalBroadcastManager.getInstance(this).registerReceiver(
					addMemberIdentifierBroadcastReceiver,
					new IntentFilter(ApiActionTask.AddMemberIdentifier.toString()));
			LocalBroadcastManager.getInstance(this).registerReceiver(
					signInCompleted,
					new IntentFilter(ApiActionTask.SignIn.toString()));
		} catch (Exception ex) {
		}

	}

	@Override
	public void onPause() {
		super.onPause();
		// Each unregister has its own try, so a failure on one does not stop the rest from being
		// removed.
		try {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(
					createAccountBroadcastReceiver);
		} catch (Exception ex) {
		}
		try {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(
					addMemberIdentifierBroadcastReceiver);
		} catch (Exception ex) {
		}
		try {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(
					signInCompleted);
		} catch (Exception ex) {
		}
		try {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(
					newSessionCompleted);
		} catch (Exception ex) {
		}
		
	}

	/**
	 * Determines the total number of steps involved in this task
	 * You can use this to update specific progress bars and such.
	 * @return the number of steps still required
	 */
	public int howManySteps() {
		// Counts the same predicates getMoreInfo checks, except the security question. Example:
		// Start with no extras gives identifier, personal data and PIN, so 3; the migration,
		// notice and login steps are all false because hasAlternateAccounts is false.
		int steps = 0;

		if (isIdentifierRequired()) { steps++; }
		if (isMigrationRequired()) { steps++; }
		if (isMigrationNoticeRequired()) { steps++; }
		if (isLoginRequired()) { steps++; }
		if (isPersonalDataRequired()) { steps++; }
		if (isPinRequired()) { steps++; }
		// Omit security question. We will infer the step and the type
		// will be based on that number. if we went by if (isSecretQuestionRequired()) { steps++; }
		// It would count the already answered security question in this count.
		Log.i("Steps Found: ", "" + steps);
		return steps;
	}

	/**
	 * Order matters: the first true predicate wins, and that screen's result re-enters here
	 * through onActivityResult. Example: a migration started with credentials and PIN skips
	 * identifier and migration, then shows the greeting, then login, then only the fields still
	 * missing.
	 */
	public void getMoreInfo() {
		if (isIdentifierRequired()) {
			CreateAccountIdentifierActivity.requestEmail(this);
		} else if (this.isMigrationRequired()) {
			MigrateAccountActivity.startMigratingAccounts(this,
					this.mMigrationInfo);
		} else if (this.isMigrationNoticeRequired()) {
			MigrationGreeting.Show(this, mMigrationInfo.migratingProgram,mMigrationInfo.original_identifier);
		} else if (isLoginRequired()) {
			SigninActivity.getProfile(this, this.mMigrationInfo);
		} else if (isPersonalDataRequired()) {
			CreateAccountPersonalInfoActivity.RetrievePersonalDetails(this,
					this.mMigrationInfo);
		} else if (isPinRequired()) {
			CreateAccountPINActivity.retrievePin(this);
		} else if (this.isSecretQuestionRequired()) {
			CreateAccountSecurityQuestionActivity.RetrieveSecurityQuestion(
					this, mMigrationInfo.secret_question,
					mMigrationInfo.secret_answer);
		} else {
			// Without a program, createAccount sends email, PIN and question, with the reply on
			// CreateMember. With a program, email and phone are each added to the original
			// identifier in two requests, with replies on AddMemberIdentifier.
			this.showProgressDialog(getString(R.string.progress_creating_account));
			if (mMigrationInfo.migratingProgram == null) {
				ApiIntentServiceHelpers.createAccount(this, mMigrationInfo.email,
						mMigrationInfo.pin, mMigrationInfo.secret_question,
						mMigrationInfo.secret_answer);
			} else {
				ApiIntentServiceHelpers.addMemberIdentifier(this,
						mMigrationInfo.original_identifier, mMigrationInfo.email,
						mMigrationInfo.pin);
				ApiIntentServiceHelpers.addMemberIdentifier(this,
						mMigrationInfo.original_identifier, mMigrationInfo.phone,
						mMigrationInfo.pin);
			}
		}
	}

	// Various individual boolean methods to check if a particular details is
	// required.
	private boolean isMigrationNoticeRequired() {
		// Shown once, only after a program is chosen for members who have alternate accounts, and
		// it comes before the login step.
		return !this.mMigrationInfo.hasGreetedMigratingMember
				&& this.mMigrationInfo.hasAlternateAccounts
				&& this.mMigrationInfo.migratingProgram != null;
	}

	private boolean isPinRequired() {
		// TextUtils.isEmpty is true for null and for "", so an empty PIN from a screen asks for it
		// again.
		return TextUtils.isEmpty(mMigrationInfo.pin);
	}

	private boolean isIdentifierRequired() {
		// Either email or phone is enough to pass this step.
		return TextUtils.isEmpty(mMigrationInfo.email)
				&& TextUtils.isEmpty(mMigrationInfo.phone);
	}

	private boolean isMigrationRequired() {
		// Applies until a program is chosen; once migratingProgram is set, the notice and login
		// steps take over.
		return this.mMigrationInfo.hasAlternateAccounts
				&& mMigrationInfo.migratingProgram == null;
	}

	private boolean isSecretQuestionRequired() {
		// Both the question and the answer must be non-empty, or the question screen is shown
		// again with the current values.
		return TextUtils.isEmpty(mMigrationInfo.secret_answer)
				|| TextUtils.isEmpty(mMigrationInfo.secret_question);
	}

	private boolean isLoginRequired() {
		// Runs only once, because assignApplicableFieldsFromGetProfileResponse sets
		// hasRetrievedProfile.
		return this.mMigrationInfo.hasAlternateAccounts
				&& this.mMigrationInfo.migratingProgram != null
				&& !this.mMigrationInfo.hasRetrievedProfile;
	}

	private boolean isPersonalDataRequired() {
		// Unlike the identifier step, this needs both phone and email as well as both names, so a
		// user who gave only an email still reaches the personal info screen.
		return (TextUtils.isEmpty(mMigrationInfo.first_name)
				|| TextUtils.isEmpty(mMigrationInfo.last_name)
				|| TextUtils.isEmpty(mMigrationInfo.phone)
				|| TextUtils.isEmpty(mMigrationInfo.email)
				|| ((mMigrationInfo.first_name != null && mMigrationInfo.first_name
						.equals("")))
				|| ((mMigrationInfo.last_name != null && mMigrationInfo.last_name
						.equals("")))
				|| ((mMigrationInfo.phone != null && mMigrationInfo.phone
						.equals("")))
				|| ((mMigrationInfo.email != null && mMigrationInfo.email
						.equals(""))));
	}

	/**
	 * MigrateAccountInfo assignment methods. These parse a bundled value and
	 * assign that value to a migration info object.
	 */

	private void assignApplicableFieldsFromIdentifierActivity(Bundle data) {
		TioAnalytics.instance
				.logEvent(getString(R.string.Flurry_USER_CreateUser_Start));

		// The identifier is read under the email key even when it is a phone number, and the same
		// validator classifies it as in onCreate.
		String login = data.getString(ApiIntentExtraKey.email.toValue());
		if (ValidatorUtility.getInstance().validateEmail(login)) {
			mMigrationInfo.email = login;
		}
		else {
			mMigrationInfo.phone = login;
		}
		mMigrationInfo.original_identifier = login;

		// Single biller mode forces hasAlternateAccounts to false, which skips the migration,
		// notice and login steps and leaves alternate_program_names unchanged.
		if (!configUtility.isSingleBillerMode()) {
			mMigrationInfo.hasAlternateAccounts = data.getBoolean(
					ApiIntentExtraKey.hasAlternateAccount.toValue(), false);
			mMigrationInfo.alternate_program_names = data
					.getParcelableArrayList(ApiIntentExtraKey.OtherAccounts
							.toValue());

		} else {
			mMigrationInfo.hasAlternateAccounts = false;
		}

	}

	private void assignApplicableFieldsFromMigrateAccount(Bundle data) {
		TioAnalytics.instance
				.logEvent(getString(R.string.Flurry_USER_SignupExisting));
		// If the extra is absent this becomes null, isMigrationRequired stays true, and the
		// migration screen is launched again.
		mMigrationInfo.migratingProgram = data
				.getParcelable(ApiIntentExtraKey.program.toValue());
		Log.i("Migrating account: ", mMigrationInfo.migratingProgram + "");
	}

	private void assignApplicableFieldsFromSecurityQuestionActivity(Bundle data) {
		TioAnalytics.instance
				.logEvent(getString(R.string.Flurry_USER_CreateUser_QuestionSelect));
		mMigrationInfo.secret_question = data
				.getString(ApiIntentExtraKey.SecurityQuestion.toValue());
		mMigrationInfo.secret_answer = data
				.getString(ApiIntentExtraKey.SecurityAnswer.toValue());
	}

	private void assignApplicableFieldsFromPinActivity(Bundle data) {
		TioAnalytics.instance
				.logEvent(getString(R.string.Flurry_USER_CreateUser_PinCreate));
		// Bundle.getString gives null for a missing key, which makes isPinRequired true again.
		mMigrationInfo.pin = data.getString(ApiIntentExtraKey.pin.toValue());
	}

	private void assignApplicableFieldsFromPersonalInfoActivity(Bundle data) {
		TioAnalytics.instance
				.logEvent(getString(R.string.Flurry_USER_CreateUser_FirstNameLastName));

		// Every field is overwritten, so a key missing from the bundle clears the value collected
		// earlier.
		mMigrationInfo.first_name = data.getString(ApiIntentExtraKey.firstName
				.toValue());
		mMigrationInfo.last_name = data.getString(ApiIntentExtraKey.lastName
				.toValue());
		mMigrationInfo.zip = data.getString(ApiIntentExtraKey.postalZip
				.toValue());
		// The phone comes from the new_identifier key, not from a phone key.
		mMigrationInfo.phone = data.getString(ApiIntentExtraKey.new_identifier
				.toValue());
		mMigrationInfo.email = data.getString(ApiIntentExtraKey.email
				.toValue());
	}

	private void assignApplicableFieldsFromGetProfileResponse(Bundle bundle) {
		// The personal and question fields come from the nested ProfileData bundle, but the PIN is
		// read from the outer bundle.
		Bundle data = bundle.getBundle(ApiIntentExtraKey.ProfileData.toValue());

		// Saved before the overwrite below, so a profile that returns no phone or email does not
		// erase the one the user gave; only null is put back, and an empty string stays.
		String tempPhone = mMigrationInfo.phone;
		String tempEmail = mMigrationInfo.email;

		this.assignApplicableFieldsFromPersonalInfoActivity(data);
		this.assignApplicableFieldsFromSecurityQuestionActivity(data);
		Log.i("CreateAccount",
				"Should I assign a pin? usedTemporaryPin:"
						+ mMigrationInfo.usedTemporaryPin);
		// When the greeting sent a temporary password, the PIN already held is kept instead of the
		// profile's.
		if (!mMigrationInfo.usedTemporaryPin) { // Do not assign password if we used any temporary
											// passwords.
			this.assignApplicableFieldsFromPinActivity(bundle);
		}

		// We backup our contact info, because each resource might return empty
		// contact credentials.
		if (mMigrationInfo.phone == null) {
			mMigrationInfo.phone = tempPhone;
		}

		if (mMigrationInfo.email == null) {
			mMigrationInfo.email = tempEmail;
		}

		// This is the final step in the GetProfile
		mMigrationInfo.hasRetrievedProfile = true;
	}

	/**
	 * Observer methods, they listen for incoming broadcast on the Local
	 * Bradcaster Manager, and decide if there is an error or what to do in case
	 * of an error.
	 */
	public final class NewSessionCompletedDelegate implements
			BroadcastReceiverDelegate {

		public void onReceiveInit(Context context, Intent intent) {
		}

		/**
		 * Once the session exists, it signs in with the collected email and PIN; the SignIn reply
		 * goes to SignInCompleted.
		 */
		public void onSuccess(Context context, Intent intent) {
			ApiIntentServiceHelpers.signIn(CreateAccount.this,
					mMigrationInfo.email, mMigrationInfo.pin, null);
		}

		public void onFailure(Context context, Intent intent) {
			QuickAlertCancelActivity("Error Establishing Session", "Could not establish a session");
		}

	}

	public final class CreateAccountBroadcastReceiver extends
			BroadcastReceiver {

		public void onReceive(Context context, Intent intent) {
			// A reply without the isSuccess extra counts as success because the default is true;
			// the key is the enum name, not toValue().
			if (intent.getBooleanExtra(ApiIntentExtraKey.isSuccess.name(), true)) {
				// The session is created only when handleAuthenticationError returns false for the
				// reply.
				if (!CreateAccount.this.handleAuthenticationError(intent)) {
					ApiIntentServiceHelpers
							.createNewSession(CreateAccount.this);
				}
			} else {
				CreateAccount.this.QuickAlertCancelActivity(
						"Error Establishing Session",
						"Could not establish a session");
			}
		}
	}

	public final class SignInCompleted extends BroadcastReceiver {

		public void onReceive(Context context, Intent intent) {
			if (intent.getBooleanExtra(ApiIntentExtraKey.isSuccess.name(), true)) {
				
				// New accounts, with no program, add email and phone as identifiers only after
				// sign-in. The AddMemberIdentifier receiver is removed first, so this reply does
				// not start another session.
				if(mMigrationInfo.migratingProgram == null) {
					LocalBroadcastManager.getInstance(CreateAccount.this).unregisterReceiver(addMemberIdentifierBroadcastReceiver);
					ApiIntentServiceHelpers.addMemberIdentifier(CreateAccount.this,
							mMigrationInfo.email,
							mMigrationInfo.phone, mMigrationInfo.pin);
				}
				
				// Profile update and username save are sent before finishing, for both new and
				// migrated accounts.
				ApiIntentServiceHelpers.updateProfile(
						CreateAccount.this, mMigrationInfo);
				// The saved username is the identifier first given, not whichever email or phone
				// was collected later.
				SplashActivity.saveUsername(CreateAccount.this,
						mMigrationInfo.original_identifier);
				// The caller gets RESULT_OK with SignedIn set to true.
				Intent i = new Intent();
				i.putExtra(ApiIntentExtraKey.SignedIn.toValue(), true);
				CreateAccount.this.setResult(RESULT_OK, i);
				CreateAccount.this.finish();

			} else {
				CreateAccount.this.QuickAlertCancelActivity(
						"Error Establishing Session",
						"Could not establish a session");
			}
		}
	}

	public final class AddMemberIdentifierBroadcastReceiver extends
			BroadcastReceiver {

		public void onReceive(Context context, Intent intent) {
			// In the migration path two add requests each send a reply; the receiver removes
			// itself after the first successful one, so only one session is created.
			if (intent.getBooleanExtra(ApiIntentExtraKey.isSuccess.name(), true)) {
				if (!CreateAccount.this.handleAuthenticationError(intent)) {
					ApiIntentServiceHelpers
							.createNewSession(CreateAccount.this);
					LocalBroadcastManager.getInstance(CreateAccount.this).unregisterReceiver(addMemberIdentifierBroadcastReceiver);
				}
			} else {
				CreateAccount.this.QuickAlertCancelActivity(
						"Error Establishing Session",
						"Could not establish a session");
			}

		}
	}

	/**
	 * Setter for the ConfigUtility used by this activity.
	 * 
	 * @param configUtility
	 */
	public void setConfigUtility(ConfigUtility configUtility) {
		this.configUtility = configUtility;
	}

	/**
	 * Data storage management utilities, they enable organization of the
	 * various objects. This activity organizes data into the Migration info
	 * object.
	 */
	@Override
	protected void onSaveInstanceState(Bundle out) {
		super.onSaveInstanceState(out);
		// Flow flags and collected data are saved so a recreated activity carries on the step
		// sequence instead of starting over. A recreated activity resumes as one returning, so it
		// goes on waiting for its reply unless the screen it started reports a cancel.
		if (out != null) {
			out.putBoolean("first_run", first_run);
			out.putBoolean("successfully_returning", true);
			mMigrationInfo.store(out);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle in) {
		super.onRestoreInstanceState(in);
		if (in != null) {
			mMigrationInfo.restore(in);
			// Missing keys keep the current field values.
			first_run = in.getBoolean("first_run", first_run);
			successfully_returning = in.getBoolean("successfully_returning",
					successfully_returning);
		}

	}

	/**
	 * Static methods for ease of use. You can start, or migrate a new account
	 * Using this method from any context.
	 * 
	 * @param ctx
	 */
	public static void StartMigrationWithCredentials(Activity ctx, String username,
			String password, AlternatePrograms program) {
		// Setting the identifier, PIN, alternate flag and program means the flow skips the
		// identifier, PIN and migration steps and begins at the greeting, then login.
		Intent i = new Intent(ctx, CreateAccount.class);
		i.putExtra(ApiIntentExtraKey.Name.toValue(), username);
		i.putExtra(ApiIntentExtraKey.password.toValue(), password);
		i.putExtra(ApiIntentExtraKey.hasAlternateAccount.toValue(), true);
		i.putExtra(ApiIntentExtraKey.program.toValue(), program);
		ctx.startActivityForResult(i, REQUEST_CODE);
	}

	/**
	 * No extras are sent, so the flow begins at the identifier step.
	 */
	public static void Start(Activity ctx) {
		Intent i = new Intent(ctx, CreateAccount.class);
		ctx.startActivityForResult(i, REQUEST_CODE);
	}

	public static boolean isAutoEnroll(AlternatePrograms p) {
		// A null program is rejected with NullPointerException before program_id is read.
		if (p == null) {
			throw new NullPointerException("Can not be null");
		}

		// True only for program_id 2 or 37.
		return (p.program_id == 2 || p.program_id == 37);
	}

	/**
	 * MigrationInfo Class. This class is the basis for personal
	 * information/preferences the user enters, whle using this activity, this
	 * class is used to store those pieces of pertinent information.
	 */
	public static class MigrationInfo {
		public String original_identifier;
		public AlternatePrograms migratingProgram = null;
		public String pin = null;
		public String first_name = null;
		public String last_name = null;
		public String zip = null;
		public String phone = null;
		public String email = null;
		public String secret_question = null;
		public String secret_answer = null;
		public ArrayList<AlternatePrograms> alternate_program_names = null;
		public boolean hasGreetedMigratingMember = false;
		public boolean hasAlternateAccounts = false;
		public boolean hasRetrievedProfile = false;
		public boolean usedTemporaryPin = false;

		/**
		 * Not written by store or read by restore, so after recreation it returns to 1.
		 */
		public int identifierType = 1;

		/**
		 * Keys match the field names and share the activity's Bundle, so they must not clash with
		 * "first_run" or "successfully_returning".
		 */
		public void store(Bundle b) {
			b.putString("pin", pin);
			b.putString("first_name", first_name);
			b.putString("last_name", last_name);
			b.putString("zip", zip);
			b.putString("phone", phone);
			b.putString("email", email);
			b.putString("original_identifier", original_identifier);
			b.putString("secret_question", secret_question);
			b.putString("secret_answer", secret_answer);
			b.putParcelableArrayList("alternate_program_names",
					alternate_program_names);
			b.putBoolean("hasGreetedMigratingMember",
					hasGreetedMigratingMember);
			b.putBoolean("hasAlternateAccounts", hasAlternateAccounts);
			b.putBoolean("hasRetrievedProfile", hasRetrievedProfile);
			b.putParcelable("migratingProgram", migratingProgram);
			b.putBoolean("usedTemporaryPin", usedTemporaryPin);
		}

		public void restore(Bundle b) {
			// Missing strings come back as null, while the booleans fall back to their current
			// values.
			pin = b.getString("pin");
			first_name = b.getString("first_name");
			last_name = b.getString("last_name");
			zip = b.getString("zip");
			phone = b.getString("phone");
			email = b.getString("email");
			original_identifier = b.getString("original_identifier");
			secret_question = b.getString("secret_question");
			secret_answer = b.getString("secret_answer");
			alternate_program_names = b
					.getParcelableArrayList("alternate_program_names");
			hasGreetedMigratingMember = b
					.getBoolean("hasGreetedMigratingMember",
							hasGreetedMigratingMember);
			hasAlternateAccounts = b.getBoolean("hasAlternateAccounts",
					hasAlternateAccounts);
			hasRetrievedProfile = b.getBoolean("hasRetrievedProfile",
					hasRetrievedProfile);
			migratingProgram = b.getParcelable("migratingProgram");
			usedTemporaryPin = b.getBoolean("usedTemporaryPin", usedTemporaryPin);
		}

	}

}
