/*
 * Lists the legal documents: the licence, legal information, the privacy policy and the extra
 * privacy policy. Each button logs its own analytics event and then opens the matching screen.
 * Opening this screen also logs an event. bindViews must run before bindButtons so that the
 * listeners go on views that have been found. Other screens open it through start, which starts it
 * for a result with request code 1.
 */
package com.zenderio.mobile.android.tioclient.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.melritor.analytics.TioAnalytics;
import com.zenderio.mobile.android.tioclient.ManagedAlertDialogActivity;
import com.zenderio.mobile.android.tioclient.library.R;

public class MyAccountActivityDocuments extends ManagedAlertDialogActivity {
	/**
	 * Request code at package scope, distinct from the 7259 kept by the account screen.
	 */
	static final int REQUEST_CODE_MY_ACCOUNT = 8366;
	
	private Button showEulaButton, showLegalButton, showPrivacyPolicy, showExtraPrivacyPolicy;
    /**
     * Public key constant; no code shown in this class reads it.
     */
    public static final String KEY_LOGOUT = "Logout";
	
	private void bindViews(){
		
		this.showEulaButton = (Button)this.findViewById(R.id.display_eula);
		this.showLegalButton = (Button)this.findViewById(R.id.display_legal_information);
		this.showPrivacyPolicy = (Button)this.findViewById(R.id.privacy_policy);
		this.showExtraPrivacyPolicy = (Button)this.findViewById(R.id.extra_privacy_policy);
	}
	/** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs on every onCreate, including recreation after a configuration change, so one visit
        // can log the event more than once.
        TioAnalytics.instance.logEvent(this.getString(R.string.Flurry_MORE_About));
        setContentView(R.layout.my_account_documents);
        
        this.bindViews();
        this.bindButtons();

        

    }
    private void bindButtons(){

        this.getShowEulaButton().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				TioAnalytics.instance.logEvent(MyAccountActivityDocuments.this.getString(R.string.Flurry_SUPPORT_EULA));
				// The licence screen is started for a result by this activity. Its accept or deny
				// result arrives here under TIO_EULA_REQUEST_CODE, and this class does not
				// override onActivityResult.
				EulaActivity.ForceShowEula(MyAccountActivityDocuments.this);
				
			}
		});
         

        this.getShowLegalButton().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				TioAnalytics.instance.logEvent(MyAccountActivityDocuments.this.getString(R.string.Flurry_SUPPORT_Terms));
				// The legal, privacy and extra privacy screens are opened with plain startActivity
				// and return nothing.
				LegalActivity.ShowLegal(MyAccountActivityDocuments.this);
				
			}
		});
        
        // This listener and the next use the fields directly. Only the licence and legal buttons
        // have getters and setters.
        this.showPrivacyPolicy.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				TioAnalytics.instance.logEvent(MyAccountActivityDocuments.this.getString(R.string.Flurry_SUPPORT_Privacy));
				PrivacyPolicyActivity.show(MyAccountActivityDocuments.this);
				
			}
		});
        
        this.showExtraPrivacyPolicy.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				TioAnalytics.instance.logEvent(MyAccountActivityDocuments.this.getString(R.string.Flurry_SUPPORT_ExtraPrivacy));
				ExtraPrivacyPolicyActivity.show(MyAccountActivityDocuments.this);
				
			}
		});
    }

	
    /**
	 * @return the showEulaButton
	 */
	public Button getShowEulaButton() {
		return showEulaButton;
	}
	/**
	 * @param showEulaButton the showEulaButton to set
	 */
	public void setShowEulaButton(Button showEulaButton) {
		this.showEulaButton = showEulaButton;
	}
	/**
	 * @return the showLegalButton
	 */
	public Button getShowLegalButton() {
		return showLegalButton;
	}
	/**
	 * @param showLegalButton the showLegalButton to set
	 */
	public void setShowLegalButton(Button showLegalButton) {
		this.showLegalButton = showLegalButton;
	}
	public static void start(Activity a){
		final Intent i = new Intent(a,MyAccountActivityDocuments.class);
		// CLEAR_TOP brings back an existing instance in the task instead of stacking a duplicate
		// documents screen.
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// The caller receives the result under request code 1.
		a.startActivityForResult(i, 1);
		
	}
	
}
