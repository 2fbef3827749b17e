/*
 * Holds process-wide state. The constructor stores a static self-reference and a Handler so static
 * helpers can read resources. onCreate builds the fee splitter and tax renamer, clears
 * authentication and opens the writable product summary database. setSessionExpiryTime schedules a
 * keep-alive ping one minute before the timeout and a local SESSIONEXPIRED broadcast at the
 * timeout. The class also caches the member payment list and turns resources into configuration
 * flags.
 */
package com.zenderio.mobile.android.tioclient;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.support.multidex.MultiDex;
import android.support.v4.content.LocalBroadcastManager;

import com.melritor.analytics.TioAnalytics;
import com.zenderio.mobile.android.api.enums.ApiActionTask;
import com.zenderio.mobile.android.api.pojo.MemberPayment;
import com.zenderio.mobile.android.tioclient.library.R;
import com.zenderio.mobile.android.tioclient.provider.ProductSummaryDatabase;
import com.zenderio.mobile.android.tioclient.service.ApiIntentService;
import com.zenderio.mobile.android.tioclient.service.ApiIntentServiceHelpers;
import com.zenderio.mobile.android.tioclient.utilities.AuthenticationManagerImpl;
import com.zenderio.mobile.android.tioclient.utilities.TaxRenamer;

import java.util.List;

public class TioClientApplication extends Application {


    public static final String BROADCAST_SESSION_EXPIRED = "SESSIONEXPIRED";
    /**
     * Set in the constructor, so it is null only before the Application object exists.
     */
    private static TioClientApplication instance;
    private SQLiteDatabase database;

    public SQLiteDatabase getDatabase() {
        return database;
    }

    public TioClientApplication() {
        instance = this;
        // new Handler() binds to the looper of the constructing thread, which for an Application
        // is the main thread, so both session runnables run there.
        handler = new Handler();

    }


    public FeeSplitter mFeeSplitter;
    public TaxRenamer mTaxRenamer;


    @Override
    public void onCreate() {
        super.onCreate();
        mFeeSplitter = new FeeSplitter(this);
        mTaxRenamer = new TaxRenamer(this);
        // Authentication is cleared at every process start, before any activity runs. getDatabase
        // returns null until this method has opened the database.
        AuthenticationManagerImpl.getInstance(this).clear();
        TioAnalytics.instance.startApplication(this);
        ProductSummaryDatabase.ProductSummaryOpenHelper dbHelper = new ProductSummaryDatabase.ProductSummaryOpenHelper(this);
        database = dbHelper.getWritableDatabase();

    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        TioAnalytics.instance.destroyApplication();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install must run here, before classes from secondary dex files are loaded on
        // older platforms.
        MultiDex.install(this);
    }

    //Pings the server shortly before the session would expire
    private final class NotifySessionExpiredSoon implements Runnable {

        @Override
        public void run() {
            //Keep session alive in server
            ApiIntentServiceHelpers.ping(null);
        }
    }


    private final class NotifySessionExpiredRunnable implements Runnable {

        @Override
        public void run() {
            Intent i = new Intent();
            i.setAction(BROADCAST_SESSION_EXPIRED);
            LocalBroadcastManager.getInstance(TioClientApplication.this).sendBroadcast(i);
        }

    }

    NotifySessionExpiredRunnable mNotifySessionExpiredRunnable = new NotifySessionExpiredRunnable();
    NotifySessionExpiredSoon mNotifySessionExpiredSoon = new NotifySessionExpiredSoon();

    public void setSessionExpiryTime(long TimeoutLength) {
        // Pending runnables are cancelled first, so each call restarts the timer instead of adding
        // duplicates. Example: 900000 ms pings at 840000 ms and broadcasts at 900000 ms. A timeout
        // under 60000 gives a negative delay, which the Handler treats as already due.
        clearSessionHandlers();
        handler.postDelayed(mNotifySessionExpiredSoon, TimeoutLength - 60000); //60 seconds before
        handler.postDelayed(mNotifySessionExpiredRunnable, TimeoutLength);
    }

    public Handler handler;

    public static TioClientApplication getInstance() {
        return instance == null ? null : instance;
    }

    /**
     * Kept in memory only: null until set and again after clearPaymentHistory, and lost when the
     * process ends.
     */
    List<MemberPayment> memberPayments = null;

    public List<MemberPayment> getMemberPayments() {
        return memberPayments;
    }

    public void setMemberPayments(List<MemberPayment> payments) {
        memberPayments = payments;
    }

    public void clearPaymentHistory() {
        memberPayments = null;
    }

    /**
     * Starts ApiIntentService with the GetMemberPayments action; this method does not touch the
     * cached list.
     */
    public static void refreshPaymentHistory(Context ctx) {
        Intent paymentHistoryIntent = new Intent(ctx, ApiIntentService.class);
        paymentHistoryIntent.setAction(ApiActionTask.GetMemberPayments.toString());
        ctx.startService(paymentHistoryIntent);
    }

    @SuppressLint("NewApi")
    public void sendDebugInfoToClipboard(String text) {

    }

    public boolean isInDevelopment() {
        return getString(R.string.API_SERVER_ROOT).contains("tiodevelopment");
    }

    public void clearSessionHandlers() {
        handler.removeCallbacks(mNotifySessionExpiredSoon);
        handler.removeCallbacks(mNotifySessionExpiredRunnable);
    }

    /**
     * This and the flags below trim the resource and compare case-insensitively, so " TRUE "
     * counts as true.
     */
    public boolean allowAccountGrouping() {
        String setting = getString(R.string.ALLOW_PRODUCT_GROUPING);
        return setting.trim().equalsIgnoreCase("true");
    }
    public boolean allowNonIndexedBank() {
        String setting = getString(R.string.ALLOW_NONINDEXED_BANK);
        return setting.trim().equalsIgnoreCase("true");
    }
    public boolean allowSkippingOfPostingTypes() {
        String setting = getString(R.string.ONE_POSTING_OPTION_AND_NO_FEES);
        return setting.trim().equalsIgnoreCase("true");
    }
    
    public boolean allowSkippingOfPostingTypesWithFeeDisclaimer() {
    	String setting = getString(R.string.ONE_POSTING_OPTION_WITH_FEES);
    	return setting.trim().equalsIgnoreCase("true");
    }
    public boolean allowNonIndexedCard() {
        String setting = getString(R.string.ALLOW_NONINDEXED_CARD);
        return setting.trim().equalsIgnoreCase("true");
    }
    public boolean allowBank() {
        String setting = getString(R.string.ALLOW_BANK);
        return setting.trim().equalsIgnoreCase("true");
    }
    /**
     * Inverted flag: child bills are allowed only when NO_CHILD_BILLS reads false. Any other
     * value, including an empty one, disallows them.
     */
    public boolean allowChildBills() {
        String setting = getString(R.string.NO_CHILD_BILLS);
        return setting.trim().equalsIgnoreCase("false");
    }

    /*Do we enable membership to locations*/
    public boolean isLocationMembershipEnabled() {
        String setting = getString(R.string.LOCATIONS_MEMBERSHIP_ENABLED);
        return setting.trim().equalsIgnoreCase("true");
    }

    /**
     * Unlike the enabled check, this neither trims nor ignores case, so a resource holding only
     * whitespace does not count as unknown.
     */
    public boolean isLocationMembershipUnknow() {
        String setting = getString(R.string.LOCATIONS_MEMBERSHIP_ENABLED);
        return setting.equals("");
    }

    public int paymentLocationCount() {
        return getResources().getInteger(R.integer.PAYMENT_LOCATIONS_COUNT);
    }

}
