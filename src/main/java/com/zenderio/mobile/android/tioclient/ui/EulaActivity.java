/*
 * Shows the licence page in a web view with accept and deny buttons and stores the user's answer
 * as a boolean in private shared preferences. Callers open it through ForceShowEula, which starts
 * it for a result. Accept and deny each write the flag, set RESULT_OK or RESULT_CANCELED and
 * finish, so the caller's onActivityResult sees the answer under TIO_EULA_REQUEST_CODE. Once the
 * flag is true, later openings hide the response buttons and leave the page read-only.
 */
package com.zenderio.mobile.android.tioclient.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.melritor.analytics.TioAnalytics;
import com.zenderio.mobile.android.tioclient.ManagedAlertDialogActivity;
import com.zenderio.mobile.android.tioclient.TioClientApplication;
import com.zenderio.mobile.android.tioclient.library.R;

/*
 *      Loads the EULA into a web view and displays it to the user.
 * */

public class EulaActivity extends ManagedAlertDialogActivity {    
	/**
	 * Preference file and key shared by markAsAccepted, markAsDenied and hasBeenAccepted; renaming
	 * either loses earlier answers.
	 */
	public final static String EULA_SHARED_PREFERENCES = "EULA_SHARED_PREFERENCES";
	public final static String EULA_DISPLAYED_KEY = "EULA_DISPLAYED";
	/**
	 * Callers compare this against the request code in onActivityResult to recognise the answer
	 * from this screen.
	 */
	public final static int TIO_EULA_REQUEST_CODE = 5421;
	private Button accept_button, deny_button;
	private WebView mWebView;
	
	
	private void bindViews(){
		this.accept_button = (Button)this.findViewById(R.id.accept);
		this.deny_button = (Button)this.findViewById(R.id.deny);
		this.mWebView = (WebView)this.findViewById(R.id.webview);
		//SHOW ALL RESPONSE BUTTONS
		this.accept_button.setVisibility(View.VISIBLE);
		// The response buttons start shown; onCreate hides them once the EULA has been accepted.
		this.findViewById(R.id.response_buttons).setVisibility(View.VISIBLE);
		
		this.deny_button.setVisibility(View.VISIBLE);
	}
	/** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.RequiresSession = false;
        setContentView(R.layout.eula_webcontent);
        this.bindViews();
        this.mWebView.loadUrl(TioClientApplication.getInstance().getString(R.string.eula_url));
        this.accept_button.setOnClickListener(new AcceptButtonClickedHandler());
        // Checked after bindViews has made the row visible, so this hiding step is the one that
        // wins.
        if(hasBeenAccepted(this)){
        	this.findViewById(R.id.response_buttons).setVisibility(View.GONE);
        }
        
        this.deny_button.setOnClickListener(new DenyButtonClickedHandler());
    }
    
    public void markAsAccepted(){
    	//Record for analytics that the EULA has been accepted.
    	TioAnalytics.instance.logEvent(this.getString(R.string.Flurry_LAUNCH_EULAAccept));
    	// commit writes synchronously, so the flag is stored before the handler calls finish and
    	// the caller reads the result.
    	this.getSharedPreferences(EULA_SHARED_PREFERENCES, Context.MODE_PRIVATE).edit().putBoolean(EULA_DISPLAYED_KEY, true).commit();
    }
    public void markAsDenied(){
    	
    	// Writing false overwrites an earlier acceptance, so after a deny, hasBeenAccepted returns
    	// false and the buttons show again next time.
    	this.getSharedPreferences(EULA_SHARED_PREFERENCES, Context.MODE_PRIVATE).edit().putBoolean(EULA_DISPLAYED_KEY, false).commit();
    }
    private static boolean hasBeenAccepted(Activity ctx){
    	// A missing key counts as not accepted, so a first launch always shows the buttons.
    	return ctx.getSharedPreferences(EULA_SHARED_PREFERENCES, Context.MODE_PRIVATE).getBoolean(EULA_DISPLAYED_KEY, false);
    }
	private final class DenyButtonClickedHandler implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			EulaActivity.this.markAsDenied();
            EulaActivity.this.setResult(RESULT_CANCELED);
			EulaActivity.this.finish();
		}
	}
	private final class AcceptButtonClickedHandler implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			EulaActivity.this.markAsAccepted();
            EulaActivity.this.setResult(RESULT_OK);
			EulaActivity.this.finish();
		}
	}
	
	public static void ForceShowEula(Activity ctx){
		Intent i = new Intent(ctx, EulaActivity.class);
		// CLEAR_TOP reuses an instance already in the task and drops the activities above it
		// instead of stacking a second licence screen.
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		ctx.startActivityForResult(i, EulaActivity.TIO_EULA_REQUEST_CODE);
	}
}
