/*
 * Shows the subject and body of one message in an activity that starts from a header passed in by
 * Start and then fills in the full text when it arrives. On a fresh start it takes the header from
 * the launching Intent and calls requestDetails on it. When the activity is re-created it takes
 * the header from the saved state instead and sends no new request. The text views are filled at
 * once and again whenever a GetMemberMessage local broadcast delivers a replacement header. The
 * receiver is registered in onCreate and unregistered in onDestroy.
 */
package com.zenderio.mobile.android.tioclient.ui.messages;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.TextView;

import com.zenderio.mobile.android.api.enums.ApiActionTask;
import com.zenderio.mobile.android.api.enums.ApiIntentExtraKey;
import com.zenderio.mobile.android.api.service.handler.GetMemberMessageHeadersApiServiceHandler;
import com.zenderio.mobile.android.tioclient.ManagedAlertDialogActivity;
import com.zenderio.mobile.android.tioclient.library.R;

public class MessageDetails extends ManagedAlertDialogActivity {
  private GetMemberMessageHeadersApiServiceHandler.MessageHeader header; 
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);  // Be sure to call the parent class
    setContentView(R.layout.message_details);  // Load the XML layout
    // A non-null bundle means the activity is being re-created, so the header saved in
    // onSaveInstanceState, possibly already holding FullBody, is reused.
    if (savedInstanceState != null) {
      header = savedInstanceState.getParcelable(ApiIntentExtraKey.message.toValue());
    }
    else {
      header = getIntent().getParcelableExtra(ApiIntentExtraKey.message.toValue());
      // The receiver registered below listens for the GetMemberMessage action to pick up the
      // answer.
      header.requestDetails(this);
    }
    // Renders straight away with whatever the header holds, so the short Body shows until full
    // details replace it.
    assignDetailsToTextViews();
    
    // Listen for the Message Details response
    IntentFilter filter = new IntentFilter();
    filter.addAction(ApiActionTask.GetMemberMessage.name());
    LocalBroadcastManager.getInstance(this).registerReceiver(DetailsRetrieved, filter);
  }
  
  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Saves the current header, including any FullBody that has arrived, so re-creation needs no
    // new request.
    outState.putParcelable(ApiIntentExtraKey.message.toValue(), header);
  }
  
  private void assignDetailsToTextViews() {
    ((TextView) findViewById(R.id.message_header)).setText(header.Subject);
    
    // FullBody is preferred, and Body is the fallback while details are absent.
    if (header.FullBody != null) {
      ((TextView) findViewById(R.id.message_content)).setText(header.FullBody);
    }
    else {
      ((TextView) findViewById(R.id.message_content)).setText(header.Body);
    }
  }
  
  BroadcastReceiver DetailsRetrieved = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      // A broadcast without the isSuccess extra counts as a failure, because the default is false.
      if (!intent.getBooleanExtra(ApiIntentExtraKey.isSuccess.toValue(), false)) {
        MessageDetails.this.QuickAlertCancelActivity(getString(R.string.error_dialog_title), "Could not load message details");
      }
      else {
        // The whole header is replaced by the broadcast's copy, and the views are refilled from
        // it.
        header = intent.getParcelableExtra(ApiIntentExtraKey.message.toValue());
        assignDetailsToTextViews();
      }
    }
  };

  @Override
  public void onDestroy() {
    super.onDestroy();
    
    // Cleanup BroadcastReceiver
    LocalBroadcastManager.getInstance(this).unregisterReceiver(DetailsRetrieved);
  }
  
  
  /**
   * Packs the header into the Intent extra that onCreate reads on a fresh start.
   */
  public static void Start(Context ctx, GetMemberMessageHeadersApiServiceHandler.MessageHeader header) {
    Intent i = new Intent(ctx, MessageDetails.class);
    i.putExtra(ApiIntentExtraKey.message.toValue(), header);
    ctx.startActivity(i);
  }
}
