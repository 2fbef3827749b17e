/*
 * Hosts the main menu screen: onCreate builds the layout, wires seven buttons to the screens they
 * open, starts the product summary differential service and binds to CacheService for the life of
 * the activity. A launch intent carrying JUMP_TO_MY_BILLS sends the user straight into the bills
 * screen's add-bill path once, and the didMyBillsLaunch flag is kept in the saved state so that
 * recreation does not repeat the jump. Back presses open a logout dialog. A logout result from the
 * account screen finishes the dashboard with RESULT_OK to whoever started it.
 */
package com.zenderio.mobile.android.tioclient.ui;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.melritor.analytics.TioAnalytics;
import com.zenderio.mobile.android.tioclient.ManagedAlertDialogActivity;
import com.zenderio.mobile.android.tioclient.TioClientApplication;
import com.zenderio.mobile.android.tioclient.library.R;
import com.zenderio.mobile.android.tioclient.service.ApiIntentServiceHelpers;
import com.zenderio.mobile.android.tioclient.service.CacheService;
import com.zenderio.mobile.android.tioclient.service.GetProductSummaryDifferentialService;
import com.zenderio.mobile.android.tioclient.ui.bills.MyBillsActivity;
import com.zenderio.mobile.android.tioclient.ui.locations.FindLocations;
import com.zenderio.mobile.android.tioclient.ui.messages.MessagesActivity;
import com.zenderio.mobile.android.tioclient.ui.payment.PaymentMethods;

/**
 * The primary view.
 */
public class TioClientDashboard extends ManagedAlertDialogActivity {

    /**
     * Extra key read in onCreate to decide on the add-bill jump, and also forwarded to
     * CacheService in the bind intent.
     */
    public static final String JUMP_TO_MY_BILLS = "JumpToMyBills";
    /**
     * Request code used by both static starters, so the caller can match the RESULT_OK this
     * activity sets on logout.
     */
    private static final int REQUEST_CODE = 12332;
    /**
     * Stays true once the add-bill jump has happened, and is restored from the saved state so each
     * launch intent triggers the jump at most once.
     */
    boolean didMyBillsLaunch = false;
    private Button myAccountButton;
    private Button myBillsButton;
    private Button myHomepageButton;
    private Button myPaymentHistoryButton;
    private Button myPaymentMethods;
    private Button myLocations;
    private Button myMessages;

    private CacheService mCacheService;
    /**
     * Holds the CacheService reference only while bound; it is null before the connection arrives
     * and again after the service disconnects.
     */
    ServiceConnection mCacheServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected( ComponentName name, IBinder service ) {
            // Expects the binder to be CacheService's LocalBinder; any other binder type makes
            // this cast throw.
            mCacheService = ( ( CacheService.LocalBinder ) service ).getService();
        }

        @Override
        public void onServiceDisconnected( ComponentName name ) {
            mCacheService = null;
        }
    };

    /**
     * Methods that actually binds views
     */
    private void bindViews() {
        // Must run after setContentView in onCreate, or every lookup returns null and the listener
        // setup that follows throws.
        myAccountButton = ( Button ) findViewById( R.id.dashboard_my_account );
        myBillsButton = ( Button ) findViewById( R.id.dashboard_my_bills );
        myPaymentMethods = ( Button ) findViewById( R.id.dashboard_payment_methods );
        myLocations = ( Button ) findViewById( R.id.dashboard_my_locations );
        myPaymentHistoryButton = ( Button ) findViewById( R.id.dashboard_payment_history );
        myMessages = ( Button ) findViewById( R.id.dashboard_messages );
        myHomepageButton = ( Button ) findViewById( R.id.dashboard_homepage );

    }

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        // Runs on every creation, including recreation after rotation, so the application's stored
        // payment history is cleared each time.
        TioClientApplication.getInstance().clearPaymentHistory();
        setContentView( R.layout.dashboard );
        //Try to cache current accounts
        ApiIntentServiceHelpers.getIndexedAccounts( this );

        bindViews();

        myHomepageButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                Intent i = new Intent();
                i.setAction( Intent.ACTION_VIEW );
                // The target address comes from a string resource, not from user input.
                i.setData( Uri.parse( getString( R.string.BILLER_WEBSITE ) ) );

                // The browser intent is wrapped in a PendingIntent and handed to the warning
                // screen, which fires it only if the user confirms.
                VerifyPendingIntent.WarnActivity( TioClientDashboard.this, PendingIntent.getActivity( TioClientDashboard.this, VerifyPendingIntent.REQUEST_CODE, i, 0 ), getString( R.string.warning_entering_website ) );
            }
        } );

        myAccountButton.setOnClickListener( new View.OnClickListener() {
            public void onClick( View v ) {
                // Logs an analytics event before opening the account screen.
                TioAnalytics.instance.logEvent( getString( R.string.Flurry_ACCTMGMT_AccountSettings ) );
                Intent intent = new Intent( TioClientDashboard.this, MyAccountActivity.class );
                // Started for a result so onActivityResult can react to a logout done inside the
                // account screen.
                startActivityForResult( intent, MyAccountActivity.REQUEST_CODE_MY_ACCOUNT );
            }
        } );

        myBillsButton.setOnClickListener( new View.OnClickListener() {
            public void onClick( View v ) {
                Intent intent = new Intent( TioClientDashboard.this, MyBillsActivity.class );
                startActivity( intent );
            }
        } );

        myPaymentHistoryButton.setOnClickListener( new View.OnClickListener() {
            public void onClick( View v ) {
                TioAnalytics.instance.logEvent( getString( R.string.Flurry_HISTORY_Start ) );

                Intent intent = new Intent( TioClientDashboard.this, MyPaymentHistoryActivity.class );
                TioClientDashboard.this.startActivity( intent );
            }
        } );
        myPaymentMethods.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                TioAnalytics.instance.logEvent( getString( R.string.Flurry_ACCTMGMT_PaymentMethods ) );
                PaymentMethods.startManagingPayments( TioClientDashboard.this );
            }
        } );
        myLocations.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                // Casts the clicked view's context to Activity, which holds because these buttons
                // are inflated into this activity's layout.
                FindLocations.start( ( Activity ) v.getContext() );
            }
        } );
        myMessages.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                MessagesActivity.Start( v.getContext() );
            }
        } );

        Intent differentialServiceIntent = new Intent( this, GetProductSummaryDifferentialService.class );
        // Started, not bound, so the service's lifetime is not tied to this activity.
        startService( differentialServiceIntent );
     /* Determine if you intend to launch into the My Bills section, or the Add New Bill Section. Use a bundle so
      * that when a rotation occurs, the system does not send you back into My Bills every time.
      */
        if ( savedInstanceState != null ) {
            didMyBillsLaunch = savedInstanceState.getBoolean( "didMyBillsLaunch" );
        }

        // Example: a first launch with the extra true has no saved state, so the flag is false and
        // the jump happens; after rotation the restored flag is true and the jump is skipped.
        if ( getIntent().getBooleanExtra( JUMP_TO_MY_BILLS, false ) && !didMyBillsLaunch ) {
      /*Use a boolean to check if this has been launch, so that when you come back
      here, you don't immediately get sent back to the add new bill screen. */
            didMyBillsLaunch = true;
            Intent intent = new Intent( this, MyBillsActivity.class );
            // Tells the bills screen to go directly to adding a bill rather than just listing
            // bills.
            intent.putExtra( "StraightToAddBill", true );
            startActivity( intent );
        }

        Intent cacheService = new Intent( this, CacheService.class );
        cacheService.putExtra( JUMP_TO_MY_BILLS, getIntent().getBooleanExtra( JUMP_TO_MY_BILLS, false ) );
        // BIND_AUTO_CREATE creates the service if it is not already running; this bind is paired
        // with the unbind in onDestroy.
        bindService( cacheService, mCacheServiceConnection, BIND_AUTO_CREATE );
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Each creation binds exactly once in onCreate, so each destroy releases that one binding.
        unbindService( mCacheServiceConnection );
    }

    @Override
    public void onSaveInstanceState( Bundle outState ) {
        super.onSaveInstanceState( outState );
        // Written under the same key onCreate reads, which carries the jump flag across
        // recreation.
        outState.putBoolean( "didMyBillsLaunch", didMyBillsLaunch );
    }

    @Override
    public void onActivityResult( int requestCode, int resultCode, Intent data ) {
    /*
     * If you change account info, and sign out, you need to sign out here,
     * so that the app resets.
     */
        super.onActivityResult( requestCode, resultCode, data );
        // A result from the account screen with the KEY_LOGOUT extra set to true finishes the
        // dashboard and returns RESULT_OK to whoever started it.
        if ( requestCode == MyAccountActivity.REQUEST_CODE_MY_ACCOUNT ) {
            if ( data != null ) {
                // A missing extra defaults to false, so only an explicit logout from the account
                // screen closes the dashboard.
                if ( data.getBooleanExtra( KEY_LOGOUT, false ) == true ) {
                    setResult( RESULT_OK );
                    finish();
                }
            }
        }

        // 3213 is not started from this class; a cancelled result for it only shows a toast.
        if ( ( requestCode == 3213 ) && resultCode == RESULT_CANCELED ) {
            Toast.makeText( this, "No location services available", Toast.LENGTH_SHORT ).show();
        }
    }

    public static void startActivity( Activity activity ) {
        final Intent i = new Intent( activity, TioClientDashboard.class );
        // Starts the dashboard for a result under REQUEST_CODE so the caller learns when the user
        // has logged out.
        activity.startActivityForResult( i, REQUEST_CODE );
    }

    @Override
    public void onBackPressed() {
        // Back does not close the screen directly; it opens the logout dialog from the base class
        // instead.
        createLogoutDialog();
    }

    public static void startActivityAndJumpToNewBill( Activity activity ) {
        final Intent i = new Intent( activity, TioClientDashboard.class );
        i.putExtra( JUMP_TO_MY_BILLS, true );
        // Same as startActivity, but with the extra set so onCreate opens the add-bill path.
        activity.startActivityForResult( i, REQUEST_CODE );
    }
}
