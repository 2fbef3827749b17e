/*
 * Shows the support web page, whose address is a string resource, inside a WebView, logging an
 * analytics event each time the screen is created. The deny button is hidden, and the accept
 * button only finishes the activity.
 */
package com.zenderio.mobile.android.tioclient.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.melritor.analytics.TioAnalytics;
import com.zenderio.mobile.android.tioclient.ManagedAlertDialogActivity;
import com.zenderio.mobile.android.tioclient.library.R;

public class SupportActivity extends ManagedAlertDialogActivity {

	// /////////////////////////////////////////////////////////////////////////////////////////
	// //Constants
	// /////////////////////////////////////////////////////////////////////////////////////////
	public static final String EULA_SHARED_PREFERENCES = "EULA_SHARED_PREFERENCES";
	public static final String EULA_DISPLAYED_KEY = "EULA_DISPLAYED";

	private Button accept_button;
	private Button deny_button;

	private WebView mWebView;

	private void bindViews() {
		accept_button = (Button) findViewById(R.id.accept);
		deny_button = (Button) findViewById(R.id.deny);
		mWebView = (WebView) findViewById(R.id.webview);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.support_webcontent);

		// The event name comes from a string resource, so renaming it changes what the analytics
		// service records.
		TioAnalytics.instance.logEvent(getString(R.string.Flurry_SUPPORT_Start));

		bindViews();
		mWebView.loadUrl(getString(R.string.support_url));

		// Only one way out is offered here, so the deny button from the shared layout is hidden.
		deny_button.setVisibility(View.GONE);

		accept_button.setOnClickListener(new AcceptButtonClickedHandler());

	}

	public static void ShowSupport(Context ctx) {
		// CLEAR_TOP reuses a support screen already in the task instead of stacking a second one.
		ctx.startActivity(new Intent(ctx, SupportActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
	}

	/**
	 * Finishing returns to whichever screen sits below in the task.
	 */
	private final class AcceptButtonClickedHandler implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			finish();
		}
	}
}
