/*
 * Shows the user's phone identifier and lets them request a temporary passcode by SMS. Callers
 * open it through start, which passes the identifier and program as extras and uses REQUEST_CODE
 * so the result can be matched. A local broadcast receiver registered in onCreate and removed in
 * onDestroy waits for the passcode request's outcome. The activity finishes with RESULT_OK on a
 * successful send or when Done is tapped, and stays open with an alert on failure.
 */
package com.zenderio.mobile.android.tioclient.ui.createaccount;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zenderio.mobile.android.api.enums.ApiActionTask;
import com.zenderio.mobile.android.api.enums.ApiIntentExtraKey;
import com.zenderio.mobile.android.tioclient.ManagedAlertDialogActivity;
import com.zenderio.mobile.android.tioclient.library.R;
import com.zenderio.mobile.android.tioclient.service.ApiIntentServiceHelpers;

public class AutoEnrollSendPin extends ManagedAlertDialogActivity {

  Button sendPinButton;
  Button alreadyHavePinButton;

  /**
   * Callers compare this against the request code in their activity result to recognise this
   * screen's result.
   */
  public static final int REQUEST_CODE = 9123;


  @Override
  public void onCreate(
      Bundle savedInstance) {
    super.onCreate(savedInstance);

    // The identifier is required, because its length is read below.
    final String identifier = getIntent().getStringExtra("identifier");
    // Defaults to program 2 when the extra is absent.
    final int program = getIntent().getIntExtra("program", 2);

    setContentView(R.layout.auto_enroll_sendpin);

    findViewById(R.id.SendPinButton).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        ApiIntentServiceHelpers.addIdentifierTemporaryPassword(AutoEnrollSendPin.this, identifier, program);
        showBlockingProgressDialog("Sending temporary Passcode via SMS");
      }
    });

    findViewById(R.id.DoneButton).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        doneHere();
      }
    });

    // Format the phone number to look nice
    TextView phoneNumber = (TextView)findViewById(R.id.phone_number);
    // A ten-digit identifier such as 1234567890 is shown as +1 (123) 456-7890; any other length is
    // shown unchanged.
    if (identifier.length() == 10) {
      String newIdentifier = "+1 (" + identifier.substring(0, 3) + ") " + identifier.substring(3, 6) + "-" + identifier.substring(6, 10);
      phoneNumber.setText(newIdentifier);
    } else {
      phoneNumber.setText(identifier);
    }

    // Listens only for broadcasts whose action is the AddIdentifierTemporaryPassword task name,
    // and the field initializer has already created the receiver by the time it is registered
    // here.
    LocalBroadcastManager.getInstance(this).registerReceiver(tempPinReceiver, new IntentFilter(ApiActionTask.AddIdentifierTemporaryPassword.name()));
  }

  @Override public void onDestroy() {
    super.onDestroy();
    // Balances the registration in onCreate so that no broadcast reaches a destroyed activity.
    LocalBroadcastManager.getInstance(this).unregisterReceiver(tempPinReceiver);
  }

  BroadcastReceiver tempPinReceiver = new BroadcastReceiver() {

    @Override
    public void onReceive(Context context, final Intent intent) {


      // Dismisses the blocking dialog shown when the send button was tapped, whatever the outcome.
      hideProgressDialog();

      if( intent.getBooleanExtra(ApiIntentExtraKey.isSuccess.toValue(), false)) {
        doneHere();
      } else {
        hideProgressDialog();
        QuickAlert("Error sending pin", "Please try again shortly");
      }
    }
  };

  public static void start(Activity ctx, String identifier, int program) {
    Intent i = new Intent(ctx, AutoEnrollSendPin.class);
    i.putExtra("identifier", identifier);
    i.putExtra("program", program);

    ctx.startActivityForResult(i, REQUEST_CODE);
  }

  /**
   * The success path and the Done button both end here, so the caller sees RESULT_OK either way.
   */
  private void doneHere() {
    setResult( RESULT_OK );
    finish();
  }
}
