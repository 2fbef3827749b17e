/*
 * Account menu screen. Each button hands off to another screen or action: the documents list, the
 * logout dialog from the base activity, the support page, email and PIN editing, and a feedback
 * email composer. bindViews must run before bindButtons, because the listeners are attached to the
 * fields that bindViews fills. The getters and setters expose three of those buttons. Nothing is
 * stored here besides the view references.
 */
package com.zenderio.mobile.android.tioclient.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.melritor.analytics.TioAnalytics;
import com.zenderio.mobile.android.tioclient.ManagedAlertDialogActivity;
import com.zenderio.mobile.android.tioclient.library.R;
import com.zenderio.mobile.android.tioclient.ui.createaccount.CreateAccountIdentifierActivity;
import com.zenderio.mobile.android.tioclient.ui.createaccount.CreateAccountPINActivity;

public class MyAccountActivity extends ManagedAlertDialogActivity {
	/**
	 * Request code kept at package scope for screens that start this one for a result. It differs
	 * from the 8366 used by the documents screen.
	 */
	static final int REQUEST_CODE_MY_ACCOUNT = 7259;
	
	private Button mSupportButton, mImportantLinks, mEditPinButton, mEditEmailButton, mSendEmailButton, logoutButton;
	
	
	private void bindViews(){
		
		this.mSupportButton = (Button)this.findViewById(R.id.support_link);
		this.mImportantLinks = (Button)this.findViewById(R.id.important_links);
		this.mEditPinButton = (Button)this.findViewById(R.id.edit_pin);
		this.mEditEmailButton = (Button)this.findViewById(R.id.edit_email);
		this.mSendEmailButton = (Button)this.findViewById(R.id.send_email);
		this.logoutButton = (Button)this.findViewById(R.id.myAccountLogoutButton);
	}
	/** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_account);
        
        this.bindViews();
        // This order is required: if bindButtons ran first, every button field would still be null
        // and attaching listeners would throw.
        this.bindButtons();

        

    }
    private void bindButtons(){
    	this.mImportantLinks.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The documents screen starts for a result with this activity as the caller. Its
				// result comes back here under request code 1.
				MyAccountActivityDocuments.start(MyAccountActivity.this);
				
				
			}
		});
    	
    	this.logoutButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The logout confirmation comes from ManagedAlertDialogActivity. This screen only
				// opens it.
				MyAccountActivity.this.createLogoutDialog();
				
				
			}
		});
        
    	this.mSupportButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SupportActivity.ShowSupport(MyAccountActivity.this);
				
			}
		});
        
    	// Goes through the getter, which returns the field set in bindViews. A button swapped in
    	// later with the setter gets no listener unless bindButtons runs again.
    	this.getEditEmailButton().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CreateAccountIdentifierActivity.editEmail(MyAccountActivity.this);
				
				
			}
		});
    	this.getEditPinButton().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CreateAccountPINActivity.editPin(MyAccountActivity.this);
				
				
			}
		});
    	
    	this.getSendEmailButton().setOnClickListener(new View.OnClickListener() {

    		@Override
    		public void onClick(View v) {
    			// Builds a send intent with a subject and the feedback address taken from string
    			// resources. The address is passed as a one-element array, the form that
    			// EXTRA_EMAIL expects.
    			final Intent i = new Intent(Intent.ACTION_SEND);
    			i.putExtra(Intent.EXTRA_SUBJECT, MyAccountActivity.this.getString(R.string.send_feedback_title));
    			i.putExtra(Intent.EXTRA_EMAIL, new String[]{MyAccountActivity.this.getString(R.string.feedback_email)}); 
    		    i.setData(Uri.parse("mailto:"+MyAccountActivity.this.getString(R.string.feedback_email)));
    			i.setType("message/rfc822"); // Set its type to "email"

    		    try {
    		         // Wrapping the intent in a chooser lets the user pick the mail app instead of
    		         // relying on a default handler.
    		         startActivity(Intent.createChooser(i, "Send mail..."));
    		         // Logged only after startActivity returns without throwing, so a device with
    		         // no matching app records no feedback event.
    		         TioAnalytics.instance.logEvent(MyAccountActivity.this.getString(R.string.Flurry_ACCTMGMT_FeedbackEmailStart));
    		    } catch (ActivityNotFoundException ex) {
    		        // Reached when no installed app accepts the intent. The user sees a short
    		        // toast and stays on this screen.
    		        Toast.makeText(MyAccountActivity.this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
    		    }
    		}
    	});
    }

	
    /**
	 * @return the mEditEmailButton
	 */
	public Button getEditEmailButton() {
		// Returns null until onCreate has run bindViews.
		return mEditEmailButton;
	}
	/**
	 * @param mEditEmailButton the mEditEmailButton to set
	 */
	public void setEditEmailButton(Button mEditEmailButton) {
		this.mEditEmailButton = mEditEmailButton;
	}
	/**
	 * @return the mEditPinButton
	 */
	public Button getEditPinButton() {
		return mEditPinButton;
	}
	/**
	 * @param mEditPinButton the mEditPinButton to set
	 */
	public void setEditPinButton(Button mEditPinButton) {
		this.mEditPinButton = mEditPinButton;
	}
	/**
	 * @return the mSendEmailButton
	 */
	public Button getSendEmailButton() {
		return mSendEmailButton;
	}
	/**
	 * @param mSendEmailButton the mSendEmailButton to set
	 */
	public void setSendEmailButton(Button mSendEmailButton) {
		this.mSendEmailButton = mSendEmailButton;
	}
}
