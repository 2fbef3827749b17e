/*
 * Base activity for screens that show alert, progress and logout dialogs and react to API results.
 * From onCreate to onDestroy it forwards every local broadcast named after an ApiActionTask, plus
 * IndexedPaymentsUpdated, to the onBroadcastReceived hook. The session-expired broadcast is heard
 * only between onResume and onPause. Alert, progress and logout-dialog state is saved and rebuilt
 * across recreation. Because startActivity always asks for a result, a child can finish with a
 * target class name, and each activity in the stack forwards that result until the named one is
 * reached.
 */
package com.zenderio.mobile.android.tioclient;

import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.inject.Inject;
import com.melritor.analytics.TioAnalytics;
import com.zenderio.mobile.android.api.enums.ApiActionTask;
import com.zenderio.mobile.android.api.enums.ApiIntentExtraKey;
import com.zenderio.mobile.android.api.enums.TioApiResponseCode;
import com.zenderio.mobile.android.tioclient.indexedpayments.IndexedPaymentManager;
import com.zenderio.mobile.android.tioclient.library.R;
import com.zenderio.mobile.android.tioclient.ui.splash.SplashActivity;
import com.zenderio.mobile.android.tioclient.utilities.AlertDialogParcelable;
import com.zenderio.mobile.android.tioclient.utilities.AuthenticationManager;
import com.zenderio.mobile.android.tioclient.utilities.AuthenticationManagerImpl;
import com.zenderio.mobile.android.tioclient.utilities.CurrentUserManager;

import roboguice.activity.RoboFragmentActivity;
import roboguice.inject.InjectResource;

public class ManagedAlertDialogActivity extends RoboFragmentActivity {

	public static final String KEY_LOGOUT = "Logout";
	/**
	 * Every launch through startActivity uses this code, and onActivityResult does not check it.
	 */
	protected final static int REQUEST_CODE = 1;
	public static final String KEY_TARGET_ACTIVITY = "TargetActivity";
	/**
	 * The single alert wrapper. It is parceled on save, replaced on restore and after
	 * releaseAlerts, and recreated by the alert methods when null.
	 */
	protected AlertDialogParcelable mAlerts;
	public static final String KEY_ALERTS = "Alerts";
	private static final String KEY_VERIFIED = "Pin";
	private static final String KEY_PROGRESS_DIALOG_VISIBLE = "ProgressDialogVisible";
	private static final String KEY_PROGRESS_DIALOG_TEXT = "ProgressDialogVisibleText";
	private android.app.ProgressDialog mProgressDialog;
	/**
	 * Stops progress dialogs from stacking and makes back finish the activity while one shows. It
	 * is saved with the text so the dialog is shown again after recreation.
	 */
	private boolean progressDialogVisible;
	@InjectResource(android.R.drawable.ic_dialog_alert)
	private Drawable alertDialogIcon;
	protected String errorDialogTitle;
	protected String errorSessionExpired;
	private String logoutConfirmationText;
	private String cancelButtonLabel;
	private String logoutButtonConfirmation;
	private AlertDialog logoutDialog;
    private String logoutConfirmationTitle;

	/**
	 * When false, neither onResume nor createSessionExpiredAlertDialog shows the expiry alert.
	 */
	protected boolean RequiresSession = true;
	/**
	 * Set once the expiry alert is shown and never reset in this class, so later Quick alerts and
	 * the logout dialog are skipped and cannot replace it.
	 */
	protected boolean sessionExpired = false;
	private String progressText;
	@Inject
	private AuthenticationManager authenticationManager;

	/**
	 * Registered in onResume only while the session is still valid and unregistered in onPause, so
	 * an activity in the background raises no alert.
	 */
	BroadcastReceiver mSessionExpired = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			createSessionExpiredAlertDialog();
		}
	};

    Fragment testFragment = new Fragment();

	public ManagedAlertDialogActivity() {
		mAlerts = new AlertDialogParcelable();
		progressText = "Please Wait";
		progressDialogVisible = false;
	}

	/**
	 * Hook for subclasses. It is called for each registered broadcast even while the activity is
	 * paused or stopped, because the receiver stays registered until onDestroy.
	 */
	public void onBroadcastReceived(Intent i) {
	}

	BroadcastReceiver mBroadcastHandler = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			onBroadcastReceived(intent);

		}

	};

	/**
	 * Actions are enum constant names, so a broadcast reaches onBroadcastReceived only if its
	 * action equals an ApiActionTask name exactly or is IndexedPaymentsUpdated.
	 */
	private void registerReceivers() {

		IntentFilter filter = new IntentFilter();

		for (ApiActionTask a : ApiActionTask.values()) {
			filter.addAction(a.name());
		}
		filter.addAction("IndexedPaymentsUpdated");
		System.out.println("" + LocalBroadcastManager.getInstance(this));
		LocalBroadcastManager.getInstance(this).registerReceiver(mBroadcastHandler,
				filter);
	}

	private void unregisterReceivers() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mBroadcastHandler);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		registerReceivers();
		getSupportFragmentManager().beginTransaction().add(testFragment,"test").commit();
		TioAnalytics.instance.onStartSession(this);

		// Dialog texts are loaded here, so the expiry and logout dialogs must not be built before
		// onCreate.
		logoutConfirmationText = getString(R.string.logout_confirmation);
		cancelButtonLabel = getString(R.string.cancel_button_label);
		logoutButtonConfirmation = getString(R.string.dialog_logout_confirmation_button);
		errorDialogTitle = getString(R.string.error_dialog_title);
		errorSessionExpired = getString(R.string.error_session_expired);
        logoutConfirmationTitle = getString(R.string.logout_confirmation_title);

		mAlerts.setContext(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		AuthenticationManager am = AuthenticationManagerImpl
				.getInstance(this);
		// An expired session shows the alert at once instead of registering, which covers expiry
		// that happened while the activity was not resumed.
		if (am.isSessionExpired() && this.RequiresSession) {
			Log.i("SESSION EXPIRED", "ONRESUME SESSION EXPIRY FAILED");
			createSessionExpiredAlertDialog();
		} else {
			LocalBroadcastManager.getInstance(this).registerReceiver(mSessionExpired,
					new IntentFilter(TioClientApplication.BROADCAST_SESSION_EXPIRED));
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mSessionExpired);
	}

	@Override
	protected void onStop() {
		super.onStop();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// releaseAlerts dismisses any dialog still attached to this window before the activity
		// goes away.
		unregisterReceivers();
		releaseAlerts();
	}

	@Override
	protected void onSaveInstanceState(Bundle out) {
		super.onSaveInstanceState(out);
		out.putParcelable(KEY_ALERTS, mAlerts);
		out.putBoolean(KEY_PROGRESS_DIALOG_VISIBLE, progressDialogVisible);
		out.putString(KEY_PROGRESS_DIALOG_TEXT, progressText);

		// The flag is written only once a logout dialog has been built; otherwise getBoolean reads
		// false on restore.
		if(logoutDialog != null) {
			out.putBoolean("isLogoutDialogShowing", logoutDialog.isShowing());
		}
	}

	@Override
	public void onBackPressed()
	{
		//While a progress dialog is showing, back finishes the activity
		if (progressDialogVisible) {
			this.finish();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle in) {
		super.onRestoreInstanceState(in);
		mAlerts = in.getParcelable(KEY_ALERTS);
		if (mAlerts != null) {
			mAlerts.setContext(this);
			// Button listeners are reattached from the restored can-cancel flag: CancelActivity
			// when OK should finish the activity, DoNothing otherwise.
			if (mAlerts.getCanCancelActivity())
				mAlerts.setPositiveButton("OK", new CancelActivity());
			else
				mAlerts.setPositiveButton("OK", new DoNothing());
			mAlerts.resume();
		}

		this.progressDialogVisible = in.getBoolean(KEY_PROGRESS_DIALOG_VISIBLE);
		this.progressText = in.getString(KEY_PROGRESS_DIALOG_TEXT);
		// The flag is cleared first because showProgressDialog refuses to show while it is true.
		// The restored dialog is always the cancelable kind, even if a blocking one was showing.
		if (this.progressDialogVisible) {
			// Reset onscreen bool...
			progressDialogVisible = false;
			this.showProgressDialog(this.progressText);
		}

		// Restore modal dialog if required
		if(in.getBoolean("isLogoutDialogShowing")) {
			createLogoutDialog();
		}
	}

	/**
	 * Does nothing while a dialog is shown. Cancelling with back calls onBackPressed while the
	 * flag is still true, so the activity finishes; touches outside are ignored.
	 */
	public void showProgressDialog(String message) {
		if (mProgressDialog == null && this.progressDialogVisible == false) {
			mProgressDialog = ProgressDialog.show(this, "Please Wait...",
					message);
			this.progressDialogVisible = true;
			this.progressText = message;
            mProgressDialog.setCancelable(true);
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
            {
                @Override
                public void onCancel(DialogInterface dialog)
                {
                    ManagedAlertDialogActivity.this.onBackPressed();
                }
            });
		}
	}

	/**
	 * Checks only the flag. The dialog ignores back and outside touches, so it closes only through
	 * hideProgressDialog or releaseAlerts.
	 */
	public void showBlockingProgressDialog(String message) {
		if (this.progressDialogVisible == false) {
			mProgressDialog = ProgressDialog.show(this, "Please Wait...",
					message);
			this.progressDialogVisible = true;
			this.progressText = message;
			mProgressDialog.setCancelable(false);
			mProgressDialog.setCanceledOnTouchOutside(false);
		}
	}

	/**
	 * No-op when nothing is showing; clearing the flag lets the next show call go through.
	 */
	public void hideProgressDialog() {
		if (mProgressDialog != null) {
			this.progressDialogVisible = false;
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}

	private void releaseAlerts() {
		if (mAlerts != null) {
			mAlerts.release();
			// A fresh wrapper keeps later alert calls off the released one. The logout dialog is
			// dismissed but its reference is kept.
			mAlerts = new AlertDialogParcelable();
		}
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
		if (logoutDialog != null) {
			logoutDialog.dismiss();
		}

	}

	@Override
	public void onActivityResult(int request_code, int result_code, Intent data) {
		super.onActivityResult(request_code, result_code, data);

		// Any result carrying a target is forwarded, whatever its request or result code.
		if (data != null && data.hasExtra(KEY_TARGET_ACTIVITY)) {
			returnToTarget(data);
		}
	}

	/**
	 * When this class is not the target, forwards a cancel result with the same target and logout
	 * flag and finishes; the target itself stays open. Example: A starts B, which starts C. C
	 * finishes naming A, so B forwards and finishes, and A matches and remains.
	 */
	protected void returnToTarget(Intent data) {
		Intent returnData = new Intent();
		
		String target = data.getStringExtra(KEY_TARGET_ACTIVITY);
		boolean logout = data.getBooleanExtra(KEY_LOGOUT,
				data.getBooleanExtra(KEY_LOGOUT, false));
		
		if (!target.equals(getClass().getName())) {
			returnData.putExtra(KEY_LOGOUT, logout);
			returnData.putExtra(KEY_TARGET_ACTIVITY, target);
			this.setResult(RESULT_CANCELED, returnData);
			this.finish();
		}

	}

	/**
	 * Always finishes this activity, since only the parent and the activities above it compare the
	 * name.
	 */
	public void returnToTarget(String className) {
		Intent i = new Intent();
		i.putExtra(KEY_TARGET_ACTIVITY, className);
		setResult(RESULT_CANCELED, i);
		finish();
	}
	/**
	 * A missing isSuccess extra counts as failure. A missing error code defaults to
	 * GEN_InvalidRequest, which is not handled. Returns true only for GEN_AuthenticationFailed.
	 */
	public boolean handleAuthenticationError(final Intent intent){
		boolean handled = false;
		if(!intent.getBooleanExtra(ApiIntentExtraKey.isSuccess.toValue(), false))
		{
			TioApiResponseCode responseCode = TioApiResponseCode.fromValue(intent.getIntExtra(ApiIntentExtraKey.errorCode.toValue(), TioApiResponseCode.GEN_InvalidRequest.toValue()));
			if(responseCode == TioApiResponseCode.GEN_AuthenticationFailed){
				createSessionExpiredAlertDialog();
				handled = true;
			}
		}
		return handled;
	}
	public void createSessionExpiredAlertDialog() {
		// Logs a stack trace to show what triggered the expiry; no exception is thrown.
		Log.i("Session Expired","Stack Trace Below - Not a crash, for debug");
		Exception e = new Exception();
		e.printStackTrace();
		// Shows at most once per activity instance. OK runs CancelActivity with SplashActivity as
		// target, so the stack unwinds back to the splash screen.
		if (!sessionExpired && RequiresSession) {
			sessionExpired = true;
			if(mAlerts == null)
			{
				mAlerts = new AlertDialogParcelable();
			}
			mAlerts.setTitle(errorDialogTitle);
			mAlerts.setMessage(errorSessionExpired);
			mAlerts.setIcon(android.R.drawable.ic_dialog_alert);
			mAlerts.setCancelable(false);
			mAlerts.setPositiveButton("OK", new CancelActivity());
			mAlerts.setCancelsActivity(true);
			mAlerts.setTargetActivity(SplashActivity.class.getName());
			mAlerts.show();
		}
	}
    public void QuickAlertCancelActivity(String title, String message)
    {
        if(!this.sessionExpired)
        {
            Log.i("QuickAlertCancelActivity",title + " " + message);
            if (mAlerts == null) mAlerts = new AlertDialogParcelable();
            mAlerts.reset();
            mAlerts.setIcon(android.R.drawable.ic_dialog_alert);
            mAlerts.setTitle(title);
            mAlerts.setMessage(message);
            mAlerts.setCancelable(false);
            mAlerts.setPositiveButton("OK", new CancelActivity());
            mAlerts.setCancelsActivity(true);
            // A failure in show is caught and logged instead of crashing the activity.
            try {
            	mAlerts.show();
            } catch(Exception e) {
            	Log.i("Error showing dialog","Would have leaked, activity probably is dead");
            }
        }
    }
    
    /**
     * Same as QuickAlertCancelActivity, but with the info icon and without catching failures from
     * show.
     */
    protected void QuickSuccessCancelActivity(String title, String message)
    {
        if(!this.sessionExpired)
        {
            if (mAlerts == null) mAlerts = new AlertDialogParcelable();
            mAlerts.reset();
            mAlerts.setIcon(android.R.drawable.ic_dialog_info);
            mAlerts.setTitle(title);
            mAlerts.setMessage(message);
            mAlerts.setCancelable(false);
            mAlerts.setPositiveButton("OK", new CancelActivity());
            mAlerts.setCancelsActivity(true);
            mAlerts.show();
        }
    }

    /**
     * Cancelable, and OK only dismisses, so the activity stays open.
     */
    public void QuickAlert(String title, String message)
    {
        if(!this.sessionExpired)
        {
            Log.i("QuickAlert",title + " " + message);
            if (mAlerts == null) mAlerts = new AlertDialogParcelable();
            mAlerts.reset();
            mAlerts.setIcon(android.R.drawable.ic_dialog_alert);
            mAlerts.setCancelsActivity(false);
            mAlerts.setTitle(title);
            mAlerts.setMessage(message);
            mAlerts.setCancelable(true);
            mAlerts.setPositiveButton("OK", new DoNothing());
            mAlerts.show();
        }
    }

	@Override
	public void startActivity(Intent i) {
		// Routing every launch through startActivityForResult lets children send a target back
		// through onActivityResult.
		startActivityForResult(i, REQUEST_CODE);
	}

	public Object getDialogTitle() {

		return mAlerts.getTitle();
	}

	public final class DoNothing implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	}

	/**
	 * Ends the activity with RESULT_CANCELED, adding the alert's target only when one is set, so
	 * the parent either forwards it or sees a plain cancel.
	 */
	public final class CancelActivity implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			Intent data = new Intent();
			if (mAlerts.targetActivity != null) {
				data.putExtra(KEY_TARGET_ACTIVITY, mAlerts.targetActivity);
			}
			setResult(RESULT_CANCELED, data);
			finish();
		}
	}

	/**
	 * The built dialog is kept so that saving and releasing can check and dismiss it.
	 */
	protected void createLogoutDialog() {
		if(!this.sessionExpired) {
			DialogInterface.OnClickListener listener = new LogoutDialogClickListener();
			android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
			builder.setTitle(logoutConfirmationTitle).setMessage(logoutConfirmationText).setIcon(alertDialogIcon);

			builder.setPositiveButton(logoutButtonConfirmation, listener);
			builder.setNegativeButton(cancelButtonLabel, listener);
			logoutDialog = builder.show();
		}
	}

	private class LogoutDialogClickListener implements DialogInterface.OnClickListener
	{
		@Override
		public void onClick(DialogInterface dialog, int which) {

			// Only the confirm button logs out; either button dismisses.
			if (which == DialogInterface.BUTTON_POSITIVE) {
				logout();
			}
			dialog.dismiss();

		}
	}

	/**
	 * Clears authentication, indexed payments and the current user, then finishes with a
	 * SplashActivity target and the logout flag. Each parent forwards this through returnToTarget
	 * as a cancel that keeps logout set.
	 */
	protected void logout() {
		TioAnalytics.instance.logEvent(getString(R.string.Flurry_ACCTMGMT_LogOut));
		authenticationManager.clear();
		IndexedPaymentManager.getInstance((Application)this.getApplicationContext()).clear();
		CurrentUserManager.getInstance().logout();
		Intent i = new Intent();
		i.putExtra(KEY_TARGET_ACTIVITY, SplashActivity.class.getName());
		i.putExtra(KEY_LOGOUT, true);
		setResult(RESULT_OK, i);
		setResult(RESULT_OK, i);
		finish();

	}
}
