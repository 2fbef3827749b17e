/*
 * Shows a confirmation screen with a caller-supplied message. When the user presses OK, it sends
 * the PendingIntent it was given and finishes with RESULT_OK. Cancel or back finishes with
 * RESULT_CANCELED and sends nothing. WarnActivity packs the message and the PendingIntent into the
 * launch extras that onCreate and returnSuccess read.
 */
package com.zenderio.mobile.android.tioclient.ui;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zenderio.mobile.android.api.enums.ApiIntentExtraKey;
import com.zenderio.mobile.android.tioclient.ManagedAlertDialogActivity;
import com.zenderio.mobile.android.tioclient.library.R;

public class VerifyPendingIntent extends ManagedAlertDialogActivity {
    public static final int REQUEST_CODE = 17121;
    public static final String KEY_PIN = ApiIntentExtraKey.pin.toValue();
    private Button mCancelButton;
    private Button mOkButton;
    private TextView mLabel;

    private void bindViews() {
        mCancelButton = ( Button ) findViewById( R.id.cancel_button );
        mOkButton = ( Button ) findViewById( R.id.ok_button );
        mLabel = ( TextView ) findViewById( R.id.label );
    }

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.verify_pending_intent );

        bindViews();

        mCancelButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                setResult( RESULT_CANCELED );
                finish();
            }
        } );

        mOkButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                returnSuccess();
            }
        } );

        // The message comes from the TITLE extra set by WarnActivity.
        mLabel.setText( getIntent().getStringExtra( "TITLE" ) );
    }

    private void returnSuccess() {
        final Intent returnIntent = new Intent();
        // The result is set before the send so the caller still receives RESULT_OK even if the
        // send fails.
        setResult( RESULT_OK, returnIntent );
        // A launch without this extra leaves the value null and the send throws, so callers are
        // expected to start this screen through WarnActivity.
        PendingIntent pendingAction = getIntent().getParcelableExtra( "PENDING_ACTION" );
        try {
            // A cancelled PendingIntent is only logged; the screen still finishes as a success.
            pendingAction.send( this, REQUEST_CODE, returnIntent );
        } catch ( PendingIntent.CanceledException e ) {
            e.printStackTrace();
        }

        finish();
    }

    public static void WarnActivity( Activity activity, PendingIntent pi, String warning ) {
        Intent i = new Intent( activity, VerifyPendingIntent.class );
        i.putExtra( "TITLE", warning );
        i.putExtra( "PENDING_ACTION", pi );
        // FLAG_ACTIVITY_CLEAR_TOP clears any activities above an existing instance of this screen
        // in the task instead of stacking another copy on top.
        i.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
        activity.startActivityForResult( i, REQUEST_CODE );
    }

    @Override
    public void onBackPressed() {
        setResult( RESULT_CANCELED );
        finish();
    }
}
