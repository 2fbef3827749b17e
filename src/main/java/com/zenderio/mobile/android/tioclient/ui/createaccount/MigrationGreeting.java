package com.zenderio.mobile.android.tioclient.ui.createaccount;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zenderio.mobile.android.api.enums.ApiIntentExtraKey;
import com.zenderio.mobile.android.tioclient.ManagedAlertDialogActivity;
import com.zenderio.mobile.android.tioclient.library.R;
import com.zenderio.mobile.android.tioclient.ui.migrateAccount.AlternatePrograms;

/**
 * Welcome message shown for an account migration.
 * 
 * IntentExtra
 * @useparam ApiIntentExtraKey.program alternate program information
 * @useparam ApiIntentExtraKey.original_identifier identifier currently logged into
 *
 * Result
 * @useparam SENT_TEMPORARY_PASSWORD set when the auto enroll flow returned
 * 	
 */
public class MigrationGreeting extends ManagedAlertDialogActivity {
	
	public static final int REQUEST_CODE = 1221;

	public static final String SENT_TEMPORARY_PASSWORD = "SentTemporaryPassword";
	AlternatePrograms alternatePrograms;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		
		// The key is the enum's name(), which matches Show. A missing extra leaves
		// alternatePrograms null, and that null is then passed to CreateAccount.isAutoEnroll.
		alternatePrograms = getIntent().getParcelableExtra(ApiIntentExtraKey.program.name());
		
		if(isAutoEnroll()) {
			setContentView(R.layout.auto_enroll);
		} else {
			setContentView(R.layout.welcome_from);
		}

		TextView body = (TextView)findViewById(R.id.body);
		String appName = getString(R.string.app_name);
		// Only an app named exactly "MobilePay" gets the logo name prefixed, separated by one
		// space.
		if(appName.equals("MobilePay")) appName = new StringBuilder(getString(R.string.tio_logo_name)).append(" ").append(appName).toString();
		body.setText(
			getString(R.string.migration_body).replace("[APP_NAME]", 
				appName));

		findViewById(R.id.DoneButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				Intent extras = new Intent();
				
				
				if(isAutoEnroll()) {

					// In auto-enroll the screen stays open. The result is set in onActivityResult
					// once the started flow returns.
					AutoEnrollSendPin.start(MigrationGreeting.this, getIntent().getStringExtra(ApiIntentExtraKey.original_identifier.name()), alternatePrograms.program_id);

				} else {
				
				// The extras are empty here. Callers tell this case apart by
				// SENT_TEMPORARY_PASSWORD being absent.
				setResult(RESULT_OK, extras);
				
				finish();
				}
				
			}
		});
	}

	private boolean isAutoEnroll() {
		return CreateAccount.isAutoEnroll(alternatePrograms);
	}
	
	/**
	 * Start or Restart the activity from another activity (caller)
	 * 
	 * @param identifier identifier currently logged into; must not be null
	 */
	public static void Show(Activity ctx, AlternatePrograms program, String identifier) {
		// The null check is done eagerly, so a bad caller fails here rather than later in the
		// auto-enroll click.
		if(identifier == null) {
			throw new NullPointerException("Identifier can not be null");
		}
		Intent i = new Intent(ctx, MigrationGreeting.class);
		i.putExtra(ApiIntentExtraKey.program.name(), program);
		i.putExtra(ApiIntentExtraKey.original_identifier.name(), identifier);
		ctx.startActivityForResult(i, REQUEST_CODE);
	}
	

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Any other request code is ignored. Returning from AutoEnrollSendPin with RESULT_OK reports
		// that a temporary password was sent; a cancel leaves this screen open.
		if(requestCode == AutoEnrollSendPin.REQUEST_CODE && resultCode == RESULT_OK) {
			Intent extras = new Intent();
			extras.putExtra(SENT_TEMPORARY_PASSWORD, true);
			setResult(RESULT_OK, extras);
			finish();
		}
	}
}
