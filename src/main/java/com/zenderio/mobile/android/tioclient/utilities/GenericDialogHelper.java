/*
 * Shows a blocking indeterminate progress dialog, and error alerts through the activity's
 * QuickAlert.
 */
package com.zenderio.mobile.android.tioclient.utilities;

import android.app.ProgressDialog;
import android.content.Context;

import com.zenderio.mobile.android.tioclient.ManagedAlertDialogActivity;
import com.zenderio.mobile.android.tioclient.library.R;

public class GenericDialogHelper {
	public static ProgressDialog ShowIndeterminateWait(Context ctx) {
		return ProgressDialog.show(ctx, "Loading", "Please wait...", true);
	}

	public static void ShowErrorMessage(ManagedAlertDialogActivity ctx, int error_code, String defaultMessage) {
		// Looks for a string resource named "error_" plus the code, such as error_404.
		// getIdentifier returns 0 when there is none, so defaultMessage is shown.
		int resource_id = ctx.getResources().getIdentifier("error_" + error_code, "string", ctx.getPackageName());
		if (resource_id != 0) {
			ctx.QuickAlert(ctx.getString(R.string.error_dialog_title), ctx.getString(resource_id));
		} else {
			ctx.QuickAlert(ctx.getString(R.string.error_dialog_title), defaultMessage);
		}
	}

}
