/*
 * Queues background refreshes of bill-pay accounts and publishes each result as an in-process
 * broadcast. updateAccount starts the service with the START_UPDATES action and the account, and
 * onStartCommand passes that account to RequestUpdate. RequestUpdate skips accounts not flagged
 * for refresh, and skips all accounts when the USE_REFRESH_SERVICE string is "false". Each
 * accepted account becomes a thread-pool task that builds a refresh handler, turns it into a
 * response intent and broadcasts it with the account id attached.
 */
package com.zenderio.mobile.android.tioclient.service;

import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import com.zenderio.mobile.android.api.enums.ApiActionTask;
import com.zenderio.mobile.android.api.enums.ApiIntentExtraKey;
import com.zenderio.mobile.android.api.pojo.BillPayAccount;
import com.zenderio.mobile.android.api.service.handler.RefreshIndexedAccountApiServiceHandler;
import com.zenderio.mobile.android.tioclient.TioClientApplication;
import com.zenderio.mobile.android.tioclient.library.R;
import com.zenderio.mobile.android.tioclient.utilities.AuthenticationManager;
import com.zenderio.mobile.android.tioclient.utilities.AuthenticationManagerImpl;
import com.zenderio.mobile.android.tioclient.utilities.InvalidAuthenticationTokenException;
import com.zenderio.mobile.android.tioclient.utilities.NetworkUtilityImpl;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * RefreshService updates the given account's information
 * through RefreshIndexedAccount with a queue system.
 * 1. Receives Billpay account information
 * 2. checks for RefreshRequiredState
 * 3. calls the RefreshIndexedAccount web service
 * 4. Response is sent out as a local broadcast.
 */
public class RefreshService extends Service {

    /**
     * Read once in onCreate and shared by every queued task; the credentials come from string
     * resources, while the session id and token are looked up per task.
     */
    private AuthenticationManager authenticationManager;
    private String operatorAuthenticatedUser;
    private String operatorAuthenticatedPassword;

    private static final String START_UPDATES = "StartUpdates";
    final int MAX_CONCURRENT_UPDATES = 3;
    /**
     * Holds at most 100 waiting refreshes; with this bounded queue, threads beyond the core three
     * are only started once it is full.
     */
    ArrayBlockingQueue<Runnable> mQueue = new ArrayBlockingQueue<Runnable>(100);
    /**
     * Idle threads above the core size end after 20 seconds; once 100 tasks wait and 10 threads
     * are busy, submit throws RejectedExecutionException.
     */
    ThreadPoolExecutor tp = new ThreadPoolExecutor(MAX_CONCURRENT_UPDATES, 10,
            20, TimeUnit.SECONDS, mQueue);
    private NetworkUtilityImpl mNetworkUtility;
    private ApiResponseIntentProvider responder;
    LocalBinder mBinder = new LocalBinder();

    public class LocalBinder extends Binder {
        public RefreshService getService() {
            return RefreshService.this;
        }
    }

    /**
     * Android runs this before any onStartCommand, so the network utility, credentials and
     * responder exist before a task can use them.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        mNetworkUtility = new NetworkUtilityImpl();

        operatorAuthenticatedUser = getString(R.string.USER);

        operatorAuthenticatedPassword = getString(R.string.PWD);
        authenticationManager = AuthenticationManagerImpl
                .getInstance(this);
        responder = new ApiResponseIntentProvider(mNetworkUtility);

    }

    @Override
    public IBinder onBind(Intent arg0) {
        return mBinder;
    }

    private void RequestUpdate(final BillPayAccount bpa) {
        // Only non-null accounts flagged as needing refresh go on; a shut-down executor is
        // replaced first because one that is shut down rejects new tasks.
        if (bpa != null && bpa.isRefreshRequired() == true) {
            // create new tpexecutor if needed
            if (tp.isTerminated() || tp.isShutdown())
                tp = new ThreadPoolExecutor(MAX_CONCURRENT_UPDATES, 10, 20,
                        TimeUnit.SECONDS, mQueue);

            // Refresh can be disabled with this string.
            final String disable_refresh = TioClientApplication.getInstance()
                    .getString(R.string.USE_REFRESH_SERVICE);
            // Any value other than exactly "false", including other casing, leaves refresh
            // enabled.
            if (disable_refresh.equals("false") == false) {
                // Otherwise Continue
                if (bpa != null) {
                    // run a runnable that handles creating the broadcast
                    // request to refresh indexed accounts
                    tp.submit(new Runnable() {
                        @Override
                        public void run() {
                            Intent i;
                            try {
                                // Built inside the task, so the session id and token are read when
                                // the task runs; if InvalidAuthenticationTokenException is thrown
                                // here, no broadcast is sent for this account.
                                RefreshIndexedAccountApiServiceHandler refreshHandler = new RefreshIndexedAccountApiServiceHandler(
                                        operatorAuthenticatedUser,
                                        operatorAuthenticatedPassword,
                                        authenticationManager
                                                .retrieveSessionId(),
                                        authenticationManager
                                                .retrieveAuthenticationToken(),
                                        bpa.getIndexedAccountId(),
                                        (Application) getApplicationContext());

                                i = responder.generateResponseIntent(
                                        RefreshService.this,
                                        ApiActionTask.RefreshIndexedAccount,
                                        refreshHandler);
                                // The action is the enum name, which is how receivers filtering on
                                // ApiActionTask names pick the result up.
                                i.setAction(ApiActionTask.RefreshIndexedAccount
                                        .name());
                                // Lets a receiver match the result to its account, since all
                                // refresh results share one action.
                                i.putExtra(ApiIntentExtraKey.IndexedAccountId
                                        .toValue(), bpa.getIndexedAccountId());

                                // sends the response as a local broadcast
                                LocalBroadcastManager.getInstance(
                                        RefreshService.this).sendBroadcast(i);
                            } catch (InvalidAuthenticationTokenException eAuth) {
                                // not logged in: nothing to refresh
                            }

                        }
                    });
                    // Sends a START_UPDATES command with no account extra, so the service counts
                    // as started; that command reaches RequestUpdate with null and queues nothing.
                    startUpdates();
                }
            }
        }

    }

    // refresh service start
    private void startUpdates() {
        Intent i;

        i = new Intent(this, RefreshService.class);
        i.setAction(START_UPDATES);
        startService(i);

    }

    @Override
    public int onStartCommand(Intent i, int flags, int startId) {
        // After a kill, START_STICKY may restart the service with a null intent, hence the null
        // check; the "account" key must match updateAccount's.
        if (i != null && i.getAction().equals(START_UPDATES)) {
            // access account information
            RequestUpdate((BillPayAccount) i.getParcelableExtra("account"));
        }
        return START_STICKY;
    }

    public static void bind(Context ctx, ServiceConnection mRefreshService) {
        Intent i = new Intent(ctx, RefreshService.class);
        ctx.bindService(i, mRefreshService, Context.BIND_AUTO_CREATE);
    }

    /**
     * Adds a billpay account to the related queue on the thread pool executor.
     * 
     * @param account
     *            Account to be added to the queue
     */
    public static void updateAccount(BillPayAccount account) {
        // A null account is ignored; otherwise it is parcelled under "account" and sent through
        // the application context, so callers need no Context of their own.
        if (account != null) {
            Intent i = new Intent(TioClientApplication.getInstance(),
                    RefreshService.class);
            i.setAction(START_UPDATES);

            i.putExtra("account", account);
            TioClientApplication.getInstance().startService(i);
        }

    }
}
