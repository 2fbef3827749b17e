/*
 * Shows the legal information page in a web view, loaded from a string-resource address. The deny
 * button and the response button row are hidden. The accept button's handler only finishes the
 * activity and stores no preference. ShowLegal opens it with startActivity, so it returns no
 * result.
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

public class LegalActivity extends ManagedAlertDialogActivity {  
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
        setContentView(R.layout.legal_webcontent);
        this.bindViews();
        // Loaded before the buttons are changed. The page load and the view changes are
        // independent.
        this.mWebView.loadUrl(this.getString(R.string.legal_url));
        this.deny_button.setVisibility(View.GONE);
        // Hides the whole row that holds the response buttons, not only the deny button hidden
        // just above.
        this.findViewById(R.id.response_buttons).setVisibility(View.GONE);
        this.accept_button.setOnClickListener(new AcceptButtonClickedHandler());
    }
    
    
	private final class AcceptButtonClickedHandler implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			LegalActivity.this.finish();
		}
	}
	
	public static void ShowLegal(Context ctx){
		new Intent(ctx, LegalActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Started without a request code, so the caller gets no onActivityResult for this screen.
		ctx.startActivity(new Intent(ctx, LegalActivity.class));
	}

}
