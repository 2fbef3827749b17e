/*
 * Asks for the current user's PIN. Once CurrentUserManager accepts it, the screen sends the
 * caller's PendingIntent with the PIN added as an extra and finishes with RESULT_OK. Wrong entries
 * are counted, and the fifth wrong entry signs the user out instead of asking again. Cancel or
 * back finishes with RESULT_CANCELED. VerifyPin packs the PendingIntent into the launch intent
 * that returnSuccess later reads.
 */
package com.zenderio.mobile.android.tioclient.ui;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.zenderio.mobile.android.api.enums.ApiIntentExtraKey;
import com.zenderio.mobile.android.tioclient.ManagedAlertDialogActivity;
import com.zenderio.mobile.android.tioclient.library.R;
import com.zenderio.mobile.android.tioclient.utilities.CurrentUserManager;

public class VerifyPinActivity extends ManagedAlertDialogActivity {
    public static final int REQUEST_CODE = 3211;
    public static final String KEY_PIN = ApiIntentExtraKey.pin.toValue();
    private Button mCancelButton;
    private Button mOkButton;
    private EditText mEditText;
    /**
     * Counts wrong PIN entries for this instance, and rises by one for each rejected attempt.
     */
    int failcount = 0;

    private void bindViews() {
        mCancelButton = ( Button ) findViewById( R.id.cancel_button );
        mOkButton = ( Button ) findViewById( R.id.ok_button );
        mEditText = ( EditText ) findViewById( R.id.pin_entry );
    }

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.verify_pin );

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
                final String pin = mEditText.getText().toString();
                // Whatever text was typed, including an empty entry, is passed unchanged to the
                // PIN check.
                if ( CurrentUserManager.getInstance().checkPin( pin ) ) {
                    returnSuccess( pin );
                } else {
                    failcount++;
                    // Example: wrong entries one to four leave failcount at 1 to 4, and each shows
                    // the failure alert; the fifth makes it 5, which fails this test and triggers
                    // logout.
                    if ( failcount < 5 ) {
                        QuickAlert( getString( R.string.pin_failed ), getString( R.string.pin_failed_message ) );
                    } else {
                        Toast.makeText( VerifyPinActivity.this, "Failed PIN entry too many times, signing out", Toast.LENGTH_LONG ).show();
                        logout();
                    }
                }
            }
        } );
    }

    private void returnSuccess( CharSequence pin ) {
        final Intent returnIntent = new Intent();
        // The PIN goes into both the activity result and the fill-in intent used by the send, so
        // the caller and the PendingIntent's target both receive it.
        returnIntent.putExtra( KEY_PIN, pin.toString() );
        setResult( RESULT_OK, returnIntent );
        PendingIntent pendingAction = getIntent().getParcelableExtra( "PENDING_ACTION" );
        try {
            // Passing returnIntent as the fill-in intent merges its extras, including the PIN,
            // into the intent being sent.
            pendingAction.send( this, REQUEST_CODE, returnIntent );
        } catch ( PendingIntent.CanceledException e ) {
            e.printStackTrace();
        }

        finish();
    }

    public static void VerifyPin( Activity activity, PendingIntent pi ) {
        Intent i = new Intent( activity, VerifyPinActivity.class );
        i.putExtra( "PENDING_ACTION", pi );
        // FLAG_ACTIVITY_CLEAR_TOP clears any activities above an existing instance of this screen
        // instead of stacking a second PIN prompt.
        i.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
        activity.startActivityForResult( i, REQUEST_CODE );
    }

    @Override
    public void onBackPressed() {
        setResult( RESULT_CANCELED );
        finish();
    }
}
