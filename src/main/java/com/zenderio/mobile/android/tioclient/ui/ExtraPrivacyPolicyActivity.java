/*
 * Shows the extra privacy policy page in a web view with one button. The deny button is hidden and
 * the accept button is relabelled with the OK text. Pressing it only finishes the activity and
 * records nothing. The show method starts the screen without a request code, so no result is
 * returned to the caller.
 */
package com.zenderio.mobile.android.tioclient.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.zenderio.mobile.android.tioclient.ManagedAlertDialogActivity;
import com.zenderio.mobile.android.tioclient.library.R;

public class ExtraPrivacyPolicyActivity extends ManagedAlertDialogActivity {  
	public final static String EULA_SHARED_PREFERENCES = "EULA_SHARED_PREFERENCES";
	public final static String EULA_DISPLAYED_KEY = "EULA_DISPLAYED";
	private Button accept_button, deny_button;
	private WebView mWebView;
	private void bindViews(){
		this.accept_button = (Button)this.findViewById(R.id.accept);
		this.deny_button = (Button)this.findViewById(R.id.deny);
		this.mWebView = (WebView)this.findViewById(R.id.webview);
	}
	/** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.extra_privacy_webcontent);
        this.bindViews();
        // The address comes from a string resource, so changing the page needs no code change.
        this.mWebView.loadUrl(this.getString(R.string.extra_privacy_policy_url));
        this.deny_button.setVisibility(View.GONE);
        // The layout's accept button is reused as a plain dismiss button. Its label comes from the
        // OK resource, not from the layout.
        this.accept_button.setText(this.getString(R.string.ok_button_label));
        this.accept_button.setOnClickListener(new AcceptButtonClickedHandler());
    }
    
    
	private final class AcceptButtonClickedHandler implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Finishes without setResult, so a caller that did start it for a result would get
			// RESULT_CANCELED.
			ExtraPrivacyPolicyActivity.this.finish();
		}
	}
	
	public static void show(Context ctx){
		new Intent(ctx, ExtraPrivacyPolicyActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Plain startActivity: no request code is passed and no answer comes back to the caller.
		ctx.startActivity(new Intent(ctx, ExtraPrivacyPolicyActivity.class));
	}

}
