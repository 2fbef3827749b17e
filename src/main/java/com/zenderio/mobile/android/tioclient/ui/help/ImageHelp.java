package com.zenderio.mobile.android.tioclient.ui.help;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ImageView;

/**
 * Shows a help picture (where to find a card's security code or a bank's routing number) in an
 * alert dialog with an OK button, like the app's other alerts.
 */
public class ImageHelp {
	public static void ShowHelpImage(Activity activity, int drawableRes) {
		ImageView image = new ImageView(activity);
		image.setImageResource(drawableRes);
		// The picture keeps its aspect ratio when the dialog scales it down to fit.
		image.setAdjustViewBounds(true);
		// Back also closes the dialog, as the OK button does.
		new AlertDialog.Builder(activity)
				.setView(image)
				.setCancelable(true)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.show();
	}
}
