/*
 * Runs API requests that other components send as intents, one at a time on the IntentService
 * worker thread, and answers each one with a local broadcast. onHandleIntent turns the intent
 * action into an ApiActionTask and calls the private builder for that task. The builder appends
 * the endpoint path to serviceApiUrl and returns an ApiServiceHandler filled from the intent
 * extras, the operator settings loaded in onCreate, and the current session id and token. The
 * injected provider turns that URL and handler into a response intent, which is tagged with the
 * action name and broadcast through LocalBroadcastManager. A rejected token produces an
 * authentication-failure reply instead. Product details can be answered from the bound
 * CacheService without building a handler.
 */
package com.zenderio.mobile.android.tioclient.service;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.bugsense.trace.BugSenseHandler;
import com.google.inject.Inject;
import com.melritor.analytics.TioAnalytics;
import com.zenderio.mobile.android.api.enums.ApiActionTask;
import com.zenderio.mobile.android.api.enums.ApiIntentExtraKey;
import com.zenderio.mobile.android.api.enums.Language;
import com.zenderio.mobile.android.api.enums.Locale;
import com.zenderio.mobile.android.api.enums.PhoneNumberType;
import com.zenderio.mobile.android.api.enums.SharedPreferencesKey;
import com.zenderio.mobile.android.api.enums.TioApiResponseCode;
import com.zenderio.mobile.android.api.pojo.AutoPaySchedule;
import com.zenderio.mobile.android.api.pojo.BillPayAccount;
import com.zenderio.mobile.android.api.pojo.PreAuthDebitAgreement;
import com.zenderio.mobile.android.api.pojo.TaxPaymentQuote;
import com.zenderio.mobile.android.api.service.handler.AddIdentifierTemporaryPasswordServiceHandler;
import com.zenderio.mobile.android.api.service.handler.AddIndexedBankAccountApiServiceHandler;
import com.zenderio.mobile.android.api.service.handler.AddIndexedBillPayAccountApiServiceHandler;
import com.zenderio.mobile.android.api.service.handler.AddIndexedCreditCardPaymentMethodApiServiceHandler;
import com.zenderio.mobile.android.api.service.handler.AddMemberIdentifierApiServiceHandler;
import com.zenderio.mobile.android.api.service.handler.ApiServiceHandler;
import com.zenderio.mobile.android.api.service.handler.CreateMemberApiServiceHandler;
import com.zenderio.mobile.android.api.service.handler.CreateSessionApiServiceHandler;
import com.zenderio.mobile.android.api.service.handler.GetIndexedAccountsApiServiceHandler;
import com.zenderio.mobile.android.api.service.handler.GetIndexedPaymentMethodsApiServiceHandler;
import com.zenderio.mobile.android.api.service.handler.GetMemberMessageApiServiceHandler;
import com.zenderio.mobile.android.api.service.handler.GetMemberMessageHeadersApiServiceHandler;
import com.zenderio.mobile.android.api.service.handler.GetMemberPaymentsApiServiceHandler;
import com.zenderio.mobile.android.api.service.handler.GetPaymentLocationsApiServiceHandler;
import com.zenderio.mobile.android.api.service.handler.GetPaymentQuoteApiServiceHandler;
import com.zenderio.mobile.android.api.service.handler.GetProductConfigurationApiServiceHandler;
import com.zenderio.mobile.android.api.service.handler.GetProductDetailsServiceHandler;
import com.zenderio.mobile.android.api.service.handler.GetProfileApiServiceHandler;
import com.zenderio.mobile.android.api.service.handler.GetSchedulesApiServiceHandler;
import com.zenderio.mobile.android.api.service.handler.GetSecurityQuestionsServiceHandler;
import com.zenderio.mobile.android.api.service.handler.GetTopProductsApiServiceHandler;
import com.zenderio.mobile.android.api.service.handler.InquireBillPayAccountApiServiceHandler;
import com.zenderio.mobile.android.api.service.handler.PingApiServiceHandler;
import com.zenderio.mobile.android.api.service.handler.ProcessBankAchPaymentServiceHandler;
import com.zenderio.mobile.android.api.service.handler.ProcessBillPayPaymentApiServiceHandler;
import com.zenderio.mobile.android.api.service.handler.ProcessCardFundedBillPayPaymentApiServiceHandler;
import com.zenderio.mobile.android.api.service.handler.ProcessIndexedBankAchPaymentApiServiceHandler;
import com.zenderio.mobile.android.api.service.handler.ProcessIndexedBillPayPaymentApiServiceHandler;
import com.zenderio.mobile.android.api.service.handler.ProcessIndexedCardPaymentApiServiceHandler;
import com.zenderio.mobile.android.api.service.handler.RemoveIndexedAccountApiServiceHandler;
import com.zenderio.mobile.android.api.service.handler.RemoveIndexedPaymentMethodApiServiceHandler;
import com.zenderio.mobile.android.api.service.handler.SearchProductIndexServiceHandler;
import com.zenderio.mobile.android.api.service.handler.SendTransactionReceiptApiServiceHandler;
import com.zenderio.mobile.android.api.service.handler.SignInApiServiceHandler;
import com.zenderio.mobile.android.api.service.handler.UpdateEmailApiServiceHandler;
import com.zenderio.mobile.android.api.service.handler.UpdateIdentifierPasswordApiServiceHandler;
import com.zenderio.mobile.android.api.service.handler.UpdateIdentifierPasswordRequestApiServiceHandler;
import com.zenderio.mobile.android.api.service.handler.UpdateProfileApiServiceHandler;
import com.zenderio.mobile.android.api.service.handler.ValidateCardApiServiceHandler;
import com.zenderio.mobile.android.api.service.handler.VerifyBankApiServiceHandler;
import com.zenderio.mobile.android.api.service.handler.VerifyIdentifierExistsApiServiceHandler;
import com.zenderio.mobile.android.api.service.handler.autopay.SaveScheduleApiServiceHandler;
import com.zenderio.mobile.android.tioclient.indexedpayments.IndexedPaymentManager;
import com.zenderio.mobile.android.tioclient.indexedpayments.methods.BankAccountPaymentMethod;
import com.zenderio.mobile.android.tioclient.indexedpayments.methods.CardPaymentMethod;
import com.zenderio.mobile.android.tioclient.indexedpayments.methods.PaymentMethod;
import com.zenderio.mobile.android.tioclient.library.R;
import com.zenderio.mobile.android.tioclient.nonindexedpayments.methods.NonIndexedBankAccountPaymentMethod;
import com.zenderio.mobile.android.tioclient.nonindexedpayments.methods.NonIndexedCardPaymentMethod;
import com.zenderio.mobile.android.tioclient.ui.migrateAccount.AlternatePrograms;
import com.zenderio.mobile.android.tioclient.utilities.AuthenticationManager;
import com.zenderio.mobile.android.tioclient.utilities.ConfigUtility;
import com.zenderio.mobile.android.tioclient.utilities.DateTimeUtility;
import com.zenderio.mobile.android.tioclient.utilities.InvalidAuthenticationTokenException;

import java.math.BigDecimal;
import java.util.UUID;

import org.joda.time.DateTime;

import roboguice.service.RoboIntentService;
import roboguice.util.Ln;

/**
 * IntentService that maps each ApiActionTask to one endpoint path and one request handler. The
 * only per-request state is serviceApiUrl, which onHandleIntent resets at the start of every
 * intent.
 */
public class ApiIntentService extends RoboIntentService {

    /**
     * Builds the reply intent from the endpoint URL, the action and the handler once a builder has
     * returned one. The RoboGuice injector fills it in.
     */
    @Inject
    private ApiResponseIntentProvider responseIntentProvider;

    /**
     * Keeps the generated device id across sessions. It is also handed to the member-creation and
     * add-identifier handlers.
     */
    @Inject
    private SharedPreferences sharedPreferences;

    /**
     * API server root, read from resources in onCreate. Every request starts its URL from this
     * value.
     */
    private String tioApiRoot;
    /**
     * URL of the request being handled. onHandleIntent sets it to tioApiRoot, then exactly one
     * builder appends its endpoint path. For Ping it becomes the root plus
     * "/Support.svc/json/Ping". Without the reset, paths from earlier intents would pile up on the
     * same string.
     */
    private String serviceApiUrl;
    /**
     * Operator credentials read from string resources in onCreate. They are passed as the first
     * two arguments to the handlers built here.
     */
    private String operatorAuthenticatedUser;
    private String operatorAuthenticatedPassword;
    /**
     * Terminal id from resources. Only the session-creation handler receives this field.
     */
    private String terminalId;
    /**
     * Application name from resources, sent as the application code when a session is created.
     */
    private String applicationCode;
    /**
     * Text placed in the reply's message extra when the session token is rejected.
     */
    private String expiredSessionErrorMessage;

    /**
     * Date helper handed to the handlers for ping, payment history, message headers, indexed
     * accounts and session creation.
     */
    @Inject
    private DateTimeUtility dateTimeUtility;

    /**
     * Consulted only for the single biller mode setting when member payments are requested.
     */
    @Inject
    private ConfigUtility configUtility;

    /**
     * Source of the session id and the authentication token. retrieveAuthenticationToken can throw
     * InvalidAuthenticationTokenException. Every builder that calls it passes the exception up to
     * the catch in onHandleIntent.
     */
    @Inject
    private AuthenticationManager authenticationManager;

    /**
     * The name given to IntentService becomes the name of its worker thread.
     */
    public ApiIntentService() {
        super("ApiIntentService");
    }

    /**
     * Bound cache service. It is null until onServiceConnected runs and becomes null again after a
     * disconnect, so readers must check it before relying on it.
     */
    CacheService mCacheService;

    /**
     * Keeps a reference to the bound cache service so product details can be
     * answered from the cache.
     */
    ServiceConnection mCacheServiceConnection = new ServiceConnection() {

        // Binding is asynchronous. Requests handled before this callback see a null cache and go
        // to the network.
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mCacheService = ((CacheService.LocalBinder) service).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clearing the reference makes getProductDetails skip the cache lookup while the
            // service is gone.
            mCacheService = null;
        }
    };

    /**
     * Loads the fixed settings once per service instance, starts the analytics session and begins
     * binding to the cache. Every builder depends on the fields set here.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        TioAnalytics.instance.onStartSession(this);
        this.tioApiRoot = this.getString(R.string.API_SERVER_ROOT);
        this.operatorAuthenticatedUser = this.getString(R.string.USER);
        this.operatorAuthenticatedPassword = this.getString(R.string.PWD);
        this.terminalId = this.getString(R.string.TERMINAL_ID);
        this.applicationCode = this.getString(R.string.app_name);
        this.expiredSessionErrorMessage = this.getString(R.string.error_session_expired);
        // BIND_AUTO_CREATE creates CacheService if it is not already running. The connection
        // object stores the service reference once the bind completes.
        Intent cacheService = new Intent(this, CacheService.class);
        bindService(cacheService, mCacheServiceConnection,
                Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onDestroy() {
        // Unbinding here pairs with the bind in onCreate, so the connection is released when this
        // service is torn down.
        super.onDestroy();
        unbindService(mCacheServiceConnection);
    }

    /**
     * Runs on the worker thread for each intent: picks a builder by action, builds the reply and
     * broadcasts it under the same action name. Intents are processed one after another, so the
     * shared serviceApiUrl field never serves two requests at once.
     */
    @Override
    protected void onHandleIntent(final Intent intent) {
        // The previous request left its full endpoint URL here. Starting over from the bare root
        // keeps each builder's path from being added to an old one.
        serviceApiUrl = tioApiRoot;
        String method = intent.getAction();
        // Enum valueOf throws IllegalArgumentException for a name that is not an ApiActionTask
        // constant. This runs before the try, so such an intent gets no reply broadcast.
        ApiActionTask action = ApiActionTask.valueOf(method);
        ApiServiceHandler serviceHandler = null;
        Intent responseIntent;
        // Start of the elapsed-time figure that is logged just before the broadcast.
        Long start_time = System.currentTimeMillis();
        Ln.d("Service method = %s", action);
        try {
            // Each case calls one builder, which both sets the endpoint URL and returns the
            // handler. CreateSession is the only builder that takes no intent and never reads the
            // token.
            switch (action) {
                case Ping:
                    serviceHandler = this.ping(intent);
                    break;
                case SaveSchedule:
                    serviceHandler = this.saveSchedule(intent);
                    break;
                case GetSchedules:
                    serviceHandler = this.getSchedules(intent);
                    break;
                case SendTransactionReceipt:
                    serviceHandler = this.sendTransactionReceipt(intent);
                    break;
                case GetMemberPayments:
                    serviceHandler = this.getMemberPayments(intent);
                    break;
                case GetPaymentLocations:
                    serviceHandler = this.getPaymentLocations(intent);
                    break;
                case GetProductConfiguration:
                    serviceHandler = this.getProductConfiguration(intent);
                    break;
                case SearchProductIndex:
                    serviceHandler = this.searchProductIndex(intent);
                    break;
                case ProcessCardFundedBillPayPayment:
                    serviceHandler = this.processCardFundedBillPayPayment(intent);
                    break;
                case ProcessBankAchPayment:
                    serviceHandler = this.processBankAchPayment(intent);
                    break;
                case GetPaymentQuote:
                    serviceHandler = this.getPaymentQuote(intent);
                    break;
                case CreateSession:
                    serviceHandler = this.createSession();
                    break;
                case CreateMember:
                    serviceHandler = this.createMember(intent);
                    break;
                case AddMemberIdentifier:
                    serviceHandler = this.addMemberIdentifier(intent);
                    break;
                case SignIn:
                    serviceHandler = this.signIn(intent);
                    break;
                case GetProfile:
                    serviceHandler = this.getProfile(intent);
                    break;
                case InquireBillPayAccount:
                    serviceHandler = this.inquireBillPayAccount(intent);
                    break;
                case AddIdentifierTemporaryPassword:
                    serviceHandler = this.addIdentifierTemporaryPassword(intent);
                    break;
                case VerifyIdentifierExists:
                    serviceHandler = this.verifyIdentifierExists(intent);
                    break;
                case UpdateProfile:
                    serviceHandler = this.updateProfile(intent);
                    break;
                case GetProductDetails:
                    serviceHandler = this.getProductDetails(intent);
                    break;
                case UpdateEmailRequest:
                    serviceHandler = this.updateEmailRequest(intent);
                    break;
                case UpdateIdentifierPassword:
                    serviceHandler = this.updateIdentifierPassword(intent);
                    break;
                case UpdateIdentifierPasswordRequest:
                    serviceHandler = this.updateIdentifierPasswordRequest(intent);
                    break;
                case AddIndexedBillPayAccount:
                    serviceHandler = this.addIndexedBillPayAccount(intent);
                    break;
                case GetIndexedAccounts:
                    serviceHandler = this.getIndexedAccounts(intent);
                    break;
                case RemoveIndexedAccount:
                    serviceHandler = this.removeIndexedAccount(intent);
                    break;
                case VerifyBank:
                    serviceHandler = this.verifyBank(intent);
                    break;
                case ValidateCard:
                    serviceHandler = this.validateCard(intent);
                    break;
                case GetIndexedPaymentMethods:
                    serviceHandler = this.getIndexedPaymentMethods(intent);
                    break;
                case RemoveIndexedPaymentMethod:
                    serviceHandler = this.removeIndexedPaymentMethod(intent);
                    break;
                case AddIndexedBankAchPaymentMethod:
                    serviceHandler = this.addIndexedBankAchPaymentMethod(intent);
                    break;
                case AddIndexedCreditCardPaymentMethod:
                    serviceHandler = this.addIndexedCreditCardPaymentMethod(intent);
                    break;
                case ProcessIndexedCardPayment:
                    serviceHandler = this.processIndexedCardPayment(intent);
                    break;
                case ProcessIndexedBankAchPayment:
                    serviceHandler = this.processIndexedBankAchPayment(intent);
                    break;
                case ProcessBillPayPayment:
                    serviceHandler = this.processBillPayPayment(intent);
                    break;
                case ProcessIndexedBillPayPayment:
                    serviceHandler = this.processIndexedBillPayPayment(intent);
                    break;
                case GetSecurityQuestions:
                    serviceHandler = this.getSecurityQuestions(intent);
                    break;
                case GetMemberMessage:
                    serviceHandler = this.getMemberMessage(intent);
                    break;
                case GetMemberMessageHeaders:
                    serviceHandler = this.getMemberMessageHeaders(intent);
                    break;
                case GetTopProducts:
                    serviceHandler = this.getTopProducts(intent);
                    break;
            }

            // A null handler means the request has already been answered, as GetProductDetails
            // does on a cache hit. Any enum constant without a case above also ends here. In both
            // cases nothing more is broadcast and the method returns.
            if (serviceHandler == null) {
                Log.w("null service handler", "Cache response most likely");
                return; // Cache response most likely.
            }
            // serviceApiUrl now holds the root plus the endpoint path chosen by the builder that
            // just ran.
            responseIntent = responseIntentProvider.generateResponseIntent(
                    getApplicationContext(), serviceApiUrl, action,
                    serviceHandler);
        } catch (InvalidAuthenticationTokenException e) {
            /*
             * The session token is no longer valid; reply with an
             * authentication failure.
             */
            Log.i("ApiIntentService", "InvalidAuthenticationToken");
            // For GetIndexedPaymentMethods, the indexed payment manager is told of the error
            // directly, with a null argument, in addition to the broadcast below.
            if (action.toString().equals(ApiActionTask.GetIndexedPaymentMethods.name())) {
                IndexedPaymentManager manager = IndexedPaymentManager.getInstance(this.getApplication());
                manager.notifyError(null);
            }
            // The failure reply is built here rather than by the provider. It carries the
            // authentication-failed code, the session-expired text and isSuccess set to false.
            responseIntent = new Intent();
            responseIntent.putExtra(ApiIntentExtraKey.errorCode.toValue(),
                    TioApiResponseCode.GEN_AuthenticationFailed.toValue());
            responseIntent.putExtra(ApiIntentExtraKey.message.toValue(),
                    expiredSessionErrorMessage);
            responseIntent.putExtra(ApiIntentExtraKey.isSuccess.toValue(), false);
        }
        try {
            // Receivers tell replies apart by this action, which equals the name of the request's
            // ApiActionTask.
            responseIntent.setAction(action.toString());
            Long end_time = System.currentTimeMillis();

            // Elapsed time is logged in seconds. A start of 1000 ms and an end of 3500 ms logs
            // 2.5.
            Ln.d("About to send broadcast back"
                    + responseIntent.getAction() + " Time Elapsed: " + ((end_time - start_time) / 1000.0));
            LocalBroadcastManager.getInstance(this).sendBroadcast(
                    responseIntent);
        } catch (NullPointerException e) {
            // A NullPointerException while tagging or sending the reply is reported to BugSense,
            // and no reply reaches receivers.
            BugSenseHandler.log("NullActionServiceCall", e);
        }
    }

    private ApiServiceHandler ping(Intent intent) throws InvalidAuthenticationTokenException {
        // Like every builder, this appends its path before reading the token. On a token failure
        // serviceApiUrl already holds the full URL, but the failure reply does not use it. The
        // intent carries no data for this call.
        serviceApiUrl = serviceApiUrl + "/Support.svc/json/Ping";
        return new PingApiServiceHandler(dateTimeUtility,
                operatorAuthenticatedUser, operatorAuthenticatedPassword,
                authenticationManager.retrieveSessionId(),
                authenticationManager.retrieveAuthenticationToken());
    }

    /**
     * Saves the auto-pay schedule from the AutoPaySchedule parcelable extra. A missing extra is
     * passed to the handler as null.
     */
    private ApiServiceHandler saveSchedule(Intent intent) throws InvalidAuthenticationTokenException {
        this.serviceApiUrl = this.serviceApiUrl + "/AutoPay.svc/json/SaveSchedule";
        return new SaveScheduleApiServiceHandler(this.operatorAuthenticatedUser,
                this.operatorAuthenticatedPassword, this.authenticationManager.retrieveSessionId(),
                this.authenticationManager.retrieveAuthenticationToken(),
                (AutoPaySchedule) intent.getParcelableExtra(ApiIntentExtraKey.AutoPaySchedule.toValue()));
    }

    /**
     * Lists the auto-pay schedules for the account whose id is in the IndexedAccountId extra.
     */
    private ApiServiceHandler getSchedules(Intent intent) throws InvalidAuthenticationTokenException {
        this.serviceApiUrl = this.serviceApiUrl + "/AutoPay.svc/json/GetSchedules";
        return new GetSchedulesApiServiceHandler(this.operatorAuthenticatedUser,
                this.operatorAuthenticatedPassword, this.authenticationManager.retrieveSessionId(),
                this.authenticationManager.retrieveAuthenticationToken(),
                intent.getStringExtra(ApiIntentExtraKey.IndexedAccountId.toValue()));
    }

    /**
     * Sends a receipt to the email extra for the session named in the SessionId extra, which is
     * separate from the current session id sent alongside it. The Language extra is an int code
     * turned into a Locale by fromValue. When the extra is absent, English's code is used.
     */
    private ApiServiceHandler sendTransactionReceipt(Intent intent) throws InvalidAuthenticationTokenException {
        this.serviceApiUrl = this.serviceApiUrl + "/Support.svc/json/SendTransactionReceipt";
        return new SendTransactionReceiptApiServiceHandler(this.operatorAuthenticatedUser,
                this.operatorAuthenticatedPassword, this.authenticationManager.retrieveSessionId(),
                this.authenticationManager.retrieveAuthenticationToken(),
                intent.getStringExtra(ApiIntentExtraKey.SessionId.toValue()),
                intent.getStringExtra(ApiIntentExtraKey.email.toValue()),
                Locale.fromValue(intent.getIntExtra(ApiIntentExtraKey.Language.toValue(),
                        Locale.English.toValue())));
    }

    /**
     * Requests the member's payment history, starting from midnight three months before the call.
     */
    private ApiServiceHandler getMemberPayments(Intent intent) throws InvalidAuthenticationTokenException {
        this.serviceApiUrl = this.serviceApiUrl + "/Payments.svc/json/GetMemberPayments";
        // The handler takes a multi-biller flag, so the single-biller setting is inverted here.
        boolean multiBillerMode = !this.configUtility.isSingleBillerMode();
        // Clearing the time of day makes the start the beginning of a day in the default zone. A
        // call at 14:32 on the 20th gives 00:00:00.000 on the 20th three months earlier. Joda
        // clamps the day when that month is shorter, so a call on the 31st can start on the 30th.
        DateTime threeMonthsAgo =
                DateTime.now().minusMonths(3).withHourOfDay(0).withMinuteOfHour(0).withSecondOfMinute(0).withMillisOfSecond(0);
        return new GetMemberPaymentsApiServiceHandler(this.dateTimeUtility,
                this.operatorAuthenticatedUser,
                this.operatorAuthenticatedPassword,
                this.authenticationManager.retrieveSessionId(),
                this.authenticationManager.retrieveAuthenticationToken(),
                threeMonthsAgo.getMillis(), multiBillerMode);
    }

    /**
     * Finds payment locations near a point. When the extras are missing, latitude and longitude
     * default to 0 and the radius to 100000. The product code comes from the SBM_PRODUCT_CODE
     * string resource, not from the intent.
     */
    private ApiServiceHandler getPaymentLocations(Intent intent) throws InvalidAuthenticationTokenException {
        this.serviceApiUrl = this.serviceApiUrl + "/Support.svc/json/GetPaymentLocations";
        return new GetPaymentLocationsApiServiceHandler(intent.getDoubleExtra(ApiIntentExtraKey.Latitude.toValue(), 0), intent.getDoubleExtra(ApiIntentExtraKey.Longitude.toValue(), 0), intent.getFloatExtra(ApiIntentExtraKey.Radius.toValue(), 100000), this.operatorAuthenticatedUser,
                this.operatorAuthenticatedPassword,
                this.authenticationManager.retrieveSessionId(),
                this.authenticationManager.retrieveAuthenticationToken(),
                this.getString(R.string.SBM_PRODUCT_CODE));
    }

    /**
     * Gets the configuration for the ProductCode extra. The terminal id is read again from
     * resources, which gives the same value the terminalId field holds.
     */
    private ApiServiceHandler getProductConfiguration(Intent intent) throws InvalidAuthenticationTokenException {
        this.serviceApiUrl = this.serviceApiUrl + "/ProductCatalog.svc/json/GetProductConfiguration";
        return new GetProductConfigurationApiServiceHandler(this.operatorAuthenticatedUser,
                this.operatorAuthenticatedPassword,
                this.authenticationManager.retrieveSessionId(),
                this.authenticationManager.retrieveAuthenticationToken(), getApplicationContext().getString(R.string.TERMINAL_ID),
                intent.getStringExtra(ApiIntentExtraKey.ProductCode.toValue()));
    }

    /**
     * The search arguments are written into the call, and no extra of the intent is read.
     */
    private ApiServiceHandler searchProductIndex(Intent intent) throws InvalidAuthenticationTokenException {
        this.serviceApiUrl = this.serviceApiUrl + "/ProductCatalog.svc/json/SearchProductIndex";
        return new SearchProductIndexServiceHandler(this.operatorAuthenticatedUser,
                this.operatorAuthenticatedPassword,
                this.authenticationManager.retrieveSessionId(),
                this.authenticationManager.retrieveAuthenticationToken(),
                "a", 10, 0);
    }

    /**
     * Card-funded bill payment. The PaymentMethod extra must hold a NonIndexedCardPaymentMethod.
     * The amount and fees arrive as BigDecimal serializable extras, alongside the BillPayAccount
     * and the tax quote. A cast throws ClassCastException if an extra holds another type, and
     * absent extras are passed on as null.
     */
    private ApiServiceHandler processCardFundedBillPayPayment(Intent intent) throws InvalidAuthenticationTokenException {
        this.serviceApiUrl = this.serviceApiUrl + "/Payments.svc/json/ProcessCardFundedBillPayPayment";
        return new ProcessCardFundedBillPayPaymentApiServiceHandler(this.operatorAuthenticatedUser,
                this.operatorAuthenticatedPassword,
                this.authenticationManager.retrieveSessionId(),
                this.authenticationManager.retrieveAuthenticationToken(),
                (NonIndexedCardPaymentMethod) intent.getParcelableExtra(ApiIntentExtraKey.PaymentMethod.toValue()),
                (BillPayAccount) intent.getParcelableExtra(ApiIntentExtraKey.BillPayAccounts.toValue()),
                (BigDecimal) intent.getSerializableExtra(ApiIntentExtraKey.Amount.toValue()),
                (BigDecimal) intent.getSerializableExtra(ApiIntentExtraKey.Fees.toValue()),
                (TaxPaymentQuote) intent.getParcelableExtra(ApiIntentExtraKey.Quote.toValue()));
    }

    /**
     * Same inputs as processCardFundedBillPayPayment, except the payment method extra must be a
     * NonIndexedBankAccountPaymentMethod.
     */
    private ApiServiceHandler processBankAchPayment(Intent intent) throws InvalidAuthenticationTokenException {
        this.serviceApiUrl = this.serviceApiUrl + "/Payments.svc/json/ProcessBankAchPayment";
        return new ProcessBankAchPaymentServiceHandler(this.operatorAuthenticatedUser,
                this.operatorAuthenticatedPassword, this.authenticationManager.retrieveSessionId(),
                this.authenticationManager.retrieveAuthenticationToken(),
                (NonIndexedBankAccountPaymentMethod) intent.getParcelableExtra(ApiIntentExtraKey.PaymentMethod.toValue()),
                (BillPayAccount) intent.getParcelableExtra(ApiIntentExtraKey.BillPayAccounts.toValue()),
                (BigDecimal)intent.getSerializableExtra(ApiIntentExtraKey.Amount.toValue()),
                (BigDecimal)intent.getSerializableExtra(ApiIntentExtraKey.Fees.toValue()),
                (TaxPaymentQuote)intent.getParcelableExtra(ApiIntentExtraKey.Quote.toValue()));
    }

    /**
     * Card bill payment that takes a payment reference id and the CustomerAccountID extra instead
     * of fees. The method extra must be a CardPaymentMethod.
     */
    private ApiServiceHandler processBillPayPayment(Intent intent) throws InvalidAuthenticationTokenException {
        this.serviceApiUrl = this.serviceApiUrl + "/Payments.svc/json/ProcessBillPayPayment";
        return new ProcessBillPayPaymentApiServiceHandler(this.operatorAuthenticatedUser,
                this.operatorAuthenticatedPassword,
                this.authenticationManager.retrieveSessionId(),
                this.authenticationManager.retrieveAuthenticationToken(),
                (CardPaymentMethod)intent.getParcelableExtra(ApiIntentExtraKey.PaymentMethod.toValue()),
                (BillPayAccount)intent.getParcelableExtra(ApiIntentExtraKey.BillPayAccounts.toValue()),
                intent.getStringExtra(ApiIntentExtraKey.PaymentReferenceId.toValue()),
                (BigDecimal)intent.getSerializableExtra(ApiIntentExtraKey.Amount.toValue()),
                intent.getStringExtra(ApiIntentExtraKey.CustomerAccountID.toValue()),
                (TaxPaymentQuote)intent.getParcelableExtra(ApiIntentExtraKey.Quote.toValue()));
    }

    /**
     * Built like processBillPayPayment, but accepts any PaymentMethod. The IndexedAccountId extra
     * fills the position where processBillPayPayment passes the customer account id.
     */
    private ApiServiceHandler processIndexedBillPayPayment(Intent intent) throws InvalidAuthenticationTokenException {
        this.serviceApiUrl = this.serviceApiUrl + "/Payments.svc/json/ProcessIndexedBillPayPayment";
        return new ProcessIndexedBillPayPaymentApiServiceHandler(this.operatorAuthenticatedUser,
                this.operatorAuthenticatedPassword,
                this.authenticationManager.retrieveSessionId(),
                this.authenticationManager.retrieveAuthenticationToken(),
                (PaymentMethod)intent.getParcelableExtra(ApiIntentExtraKey.PaymentMethod.toValue()),
                (BillPayAccount)intent.getParcelableExtra(ApiIntentExtraKey.BillPayAccounts.toValue()),
                intent.getStringExtra(ApiIntentExtraKey.PaymentReferenceId.toValue()),
                (BigDecimal)intent.getSerializableExtra(ApiIntentExtraKey.Amount.toValue()),
                intent.getStringExtra(ApiIntentExtraKey.IndexedAccountId.toValue()),
                (TaxPaymentQuote)intent.getParcelableExtra(ApiIntentExtraKey.Quote.toValue()));
    }

    /**
     * Indexed card payment that takes fees but no reference id. The method extra must be a
     * CardPaymentMethod.
     */
    private ApiServiceHandler processIndexedCardPayment(Intent intent) throws InvalidAuthenticationTokenException {
        this.serviceApiUrl = this.serviceApiUrl + "/Payments.svc/json/ProcessIndexedCardPayment";
        return new ProcessIndexedCardPaymentApiServiceHandler(this.operatorAuthenticatedUser,
                this.operatorAuthenticatedPassword,
                this.authenticationManager.retrieveSessionId(),
                this.authenticationManager.retrieveAuthenticationToken(),
                (CardPaymentMethod)intent.getParcelableExtra(ApiIntentExtraKey.PaymentMethod.toValue()),
                (BillPayAccount)intent.getParcelableExtra(ApiIntentExtraKey.BillPayAccounts.toValue()),
                (BigDecimal)intent.getSerializableExtra(ApiIntentExtraKey.Amount.toValue()),
                (BigDecimal)intent.getSerializableExtra(ApiIntentExtraKey.Fees.toValue()),
                (TaxPaymentQuote)intent.getParcelableExtra(ApiIntentExtraKey.Quote.toValue()));
    }

    /**
     * Indexed bank payment with amount, fees and quote. The method extra must be a
     * BankAccountPaymentMethod.
     */
    private ApiServiceHandler processIndexedBankAchPayment(Intent intent) throws InvalidAuthenticationTokenException {
        this.serviceApiUrl = this.serviceApiUrl + "/Payments.svc/json/ProcessIndexedBankAchPayment";
        return new ProcessIndexedBankAchPaymentApiServiceHandler(this.operatorAuthenticatedUser,
                this.operatorAuthenticatedPassword, this.authenticationManager.retrieveSessionId(),
                this.authenticationManager.retrieveAuthenticationToken(),
                (BankAccountPaymentMethod)intent.getParcelableExtra(ApiIntentExtraKey.PaymentMethod.toValue()),
                (BillPayAccount) intent.getParcelableExtra(ApiIntentExtraKey.BillPayAccounts.toValue()),
                (BigDecimal)intent.getSerializableExtra(ApiIntentExtraKey.Amount.toValue()),
                (BigDecimal)intent.getSerializableExtra(ApiIntentExtraKey.Fees.toValue()),
                (TaxPaymentQuote)intent.getParcelableExtra(ApiIntentExtraKey.Quote.toValue()));
    }

    /**
     * Gets the message headers for the current session. The service itself is passed in as a
     * Context, and no extra is read.
     */
    private ApiServiceHandler getMemberMessageHeaders(Intent intent) throws InvalidAuthenticationTokenException {
        this.serviceApiUrl = this.serviceApiUrl + "/Membership.svc/json/GetMemberMessageHeaders";
        return new GetMemberMessageHeadersApiServiceHandler(this, this.operatorAuthenticatedUser, this.operatorAuthenticatedPassword,
                this.dateTimeUtility, this.authenticationManager.retrieveSessionId(),
                this.authenticationManager.retrieveAuthenticationToken());
    }

    /**
     * Reads one message. The MessageHeader parcelable arrives under the message key, the same key
     * the failure reply uses for its text.
     */
    private ApiServiceHandler getMemberMessage(Intent intent) throws InvalidAuthenticationTokenException {
        this.serviceApiUrl = this.serviceApiUrl + "/Membership.svc/json/GetMemberMessage";
        GetMemberMessageHeadersApiServiceHandler.MessageHeader
                messageHeader = intent.getParcelableExtra(ApiIntentExtraKey.message.toValue());
        return new GetMemberMessageApiServiceHandler(this.operatorAuthenticatedUser,
                this.operatorAuthenticatedPassword, this.authenticationManager.retrieveSessionId(),
                this.authenticationManager.retrieveAuthenticationToken(), messageHeader);
    }

    private ApiServiceHandler getTopProducts(Intent intent) throws InvalidAuthenticationTokenException {
        this.serviceApiUrl = this.serviceApiUrl + "/ProductCatalog.svc/json/GetTopProducts";
        // Product codes listed in the hardcoded_product_order array resource.
        String[] topProducts = this.getBaseContext().getResources().getStringArray(R.array.hardcoded_product_order);
        // If the array has any entries, the hardcoded handler is used. With an empty array the
        // list comes from the server. An array of three codes, for example, selects the hardcoded
        // handler. The GetTopProducts URL is set either way.
        return topProducts.length > 0 ?
                new HardcodedGetTopProductsApiServiceHandler(this.operatorAuthenticatedUser,
                this.operatorAuthenticatedPassword, this.authenticationManager.retrieveSessionId(),
                this.authenticationManager.retrieveAuthenticationToken()) : new GetTopProductsApiServiceHandler(this.operatorAuthenticatedUser,
                        this.operatorAuthenticatedPassword, this.authenticationManager.retrieveSessionId(),
                        this.authenticationManager.retrieveAuthenticationToken());
    }

    /**
     * Removes the stored payment method whose id is in the IndexedPaymentId extra. The application
     * object is passed to the handler along with the ids.
     */
    private ApiServiceHandler removeIndexedPaymentMethod(Intent intent) throws InvalidAuthenticationTokenException {
        this.serviceApiUrl = this.serviceApiUrl + "/MemberAccounts.svc/json/RemoveIndexedPaymentMethod";
        return new RemoveIndexedPaymentMethodApiServiceHandler(this.operatorAuthenticatedUser,
                this.operatorAuthenticatedPassword,
                this.authenticationManager.retrieveSessionId(),
                this.authenticationManager.retrieveAuthenticationToken(),
                intent.getStringExtra(ApiIntentExtraKey.IndexedPaymentId.toValue()),
                (Application)this.getApplicationContext());
    }

    /**
     * Loads the stored payment methods, handing the application object to the handler. This is the
     * action for which a token failure also notifies IndexedPaymentManager in onHandleIntent.
     */
    private ApiServiceHandler getIndexedPaymentMethods(Intent intent) throws InvalidAuthenticationTokenException {
        this.serviceApiUrl = this.serviceApiUrl + "/MemberAccounts.svc/json/GetIndexedPaymentMethods";
        return new GetIndexedPaymentMethodsApiServiceHandler(this.operatorAuthenticatedUser,
                this.operatorAuthenticatedPassword,
                this.authenticationManager.retrieveSessionId(),
                this.authenticationManager.retrieveAuthenticationToken(),
                (Application) this.getApplicationContext());
    }

    /**
     * Validates the card in the CardInfo extra. The parcelable is passed through without a cast
     * here.
     */
    private ApiServiceHandler validateCard(Intent intent) throws InvalidAuthenticationTokenException {
        this.serviceApiUrl = this.serviceApiUrl + "/Payments.svc/json/ValidateCard";
        return new ValidateCardApiServiceHandler(this.operatorAuthenticatedUser,
                this.operatorAuthenticatedPassword,
                this.authenticationManager.retrieveSessionId(),
                this.authenticationManager.retrieveAuthenticationToken(),
                intent.getParcelableExtra(ApiIntentExtraKey.CardInfo.toValue()));
    }

    /**
     * Stores the card from the CardInfo extra under the nickname in the AccountNickname extra.
     */
    private ApiServiceHandler addIndexedCreditCardPaymentMethod(Intent intent) throws InvalidAuthenticationTokenException {
        this.serviceApiUrl = this.serviceApiUrl + "/MemberAccounts.svc/json/AddIndexedCreditCardPaymentMethod";
        return new AddIndexedCreditCardPaymentMethodApiServiceHandler(this.operatorAuthenticatedUser,
                this.operatorAuthenticatedPassword,
                this.authenticationManager.retrieveSessionId(),
                this.authenticationManager.retrieveAuthenticationToken(),
                intent.getParcelableExtra(ApiIntentExtraKey.CardInfo.toValue()),
                intent.getStringExtra(ApiIntentExtraKey.AccountNickname.toValue()));
    }

    /**
     * Stores a bank account from the routing, account, transit and financial institution number
     * extras, the customer name and a PreAuthDebitAgreement. Extras the caller leaves out are
     * passed as null.
     */
    private ApiServiceHandler addIndexedBankAchPaymentMethod(Intent intent) throws InvalidAuthenticationTokenException {
        this.serviceApiUrl = this.serviceApiUrl + "/MemberAccounts.svc/json/AddIndexedBankAchPaymentMethod";
        return new AddIndexedBankAccountApiServiceHandler(this.operatorAuthenticatedUser,
                this.operatorAuthenticatedPassword,
                this.authenticationManager.retrieveSessionId(),
                this.authenticationManager.retrieveAuthenticationToken(),
                intent.getStringExtra(ApiIntentExtraKey.RoutingNumber.toValue()),
                intent.getStringExtra(ApiIntentExtraKey.AccountNumber.toValue()),
                intent.getStringExtra(ApiIntentExtraKey.AccountNickname.toValue()),
                intent.getStringExtra(ApiIntentExtraKey.TransitNumber.toValue()),
                intent.getStringExtra(ApiIntentExtraKey.FinancialInstitutionNumber.toValue()),
                intent.getStringExtra(ApiIntentExtraKey.CustomerName.toValue()),
                (PreAuthDebitAgreement) intent.getParcelableExtra(ApiIntentExtraKey.Agreement.toValue()));
    }

    /**
     * Checks bank details. The institution number is passed before the transit number here, the
     * reverse of the order addIndexedBankAchPaymentMethod uses.
     */
    private ApiServiceHandler verifyBank(Intent intent) throws InvalidAuthenticationTokenException {
        this.serviceApiUrl = this.serviceApiUrl + "/Payments.svc/json/VerifyBank";
        return  new VerifyBankApiServiceHandler(this.operatorAuthenticatedUser, this.operatorAuthenticatedPassword,
               this.authenticationManager.retrieveSessionId(), this.authenticationManager.retrieveAuthenticationToken(),
                intent.getStringExtra(ApiIntentExtraKey.RoutingNumber.toValue()),
                intent.getStringExtra(ApiIntentExtraKey.FinancialInstitutionNumber.toValue()),
                intent.getStringExtra(ApiIntentExtraKey.TransitNumber.toValue()),
                intent.getStringExtra(ApiIntentExtraKey.AccountNumber.toValue()));
    }

    /**
     * Removes the account whose id is in the IndexedAccountId extra.
     */
    private ApiServiceHandler removeIndexedAccount(Intent intent) throws InvalidAuthenticationTokenException {
        this.serviceApiUrl = this.serviceApiUrl + "/MemberAccounts.svc/json/RemoveIndexedAccount";
        return new RemoveIndexedAccountApiServiceHandler(this.operatorAuthenticatedUser,
                this.operatorAuthenticatedPassword,
                this.authenticationManager.retrieveSessionId(),
                this.authenticationManager.retrieveAuthenticationToken(),
                intent.getStringExtra(ApiIntentExtraKey.IndexedAccountId.toValue()));
    }

    /**
     * Loads the member's indexed accounts, passing the date helper and the application context to
     * the handler.
     */
    private ApiServiceHandler getIndexedAccounts(Intent intent) throws InvalidAuthenticationTokenException {
        this.serviceApiUrl = this.serviceApiUrl + "/MemberAccounts.svc/json/GetIndexedAccounts";
        return new GetIndexedAccountsApiServiceHandler(this.operatorAuthenticatedUser,
                this.operatorAuthenticatedPassword, this.authenticationManager.retrieveSessionId(),
                this.authenticationManager.retrieveAuthenticationToken(), this.dateTimeUtility,
                this.getApplicationContext());
    }

    /**
     * Looks up a profile by the email and pin extras. ProgramId defaults to 0 when absent.
     */
    private ApiServiceHandler getProfile(Intent intent) throws InvalidAuthenticationTokenException {
        this.serviceApiUrl = this.serviceApiUrl + "/Membership.svc/json/GetProfile";
        return new GetProfileApiServiceHandler(
                this.operatorAuthenticatedUser, this.operatorAuthenticatedPassword,
                this.authenticationManager.retrieveSessionId(),
                this.authenticationManager.retrieveAuthenticationToken(),
                intent.getStringExtra(ApiIntentExtraKey.email.toValue()),
                intent.getStringExtra(ApiIntentExtraKey.pin.toValue()),
                intent.getIntExtra(ApiIntentExtraKey.ProgramId.toValue(), 0));
    }

    /**
     * Reads its extras by the literal names "customerId" and "accountNickname" rather than through
     * ApiIntentExtraKey. Senders must use exactly these strings.
     */
    private ApiServiceHandler addIndexedBillPayAccount(Intent intent) throws InvalidAuthenticationTokenException {
        this.serviceApiUrl = this.serviceApiUrl + "/MemberAccounts.svc/json/AddIndexedBillPayAccount";
        return new AddIndexedBillPayAccountApiServiceHandler(
                this.operatorAuthenticatedUser, this.operatorAuthenticatedPassword,
                this.authenticationManager.retrieveSessionId(),
                this.authenticationManager.retrieveAuthenticationToken(),
                intent.getStringExtra("customerId"),
                intent.getStringExtra("accountNickname"));
    }

    /**
     * Sends a password update request for the email extra. The service is passed as a Context.
     */
    private ApiServiceHandler updateIdentifierPasswordRequest(Intent intent) throws InvalidAuthenticationTokenException {
        this.serviceApiUrl = this.serviceApiUrl + "/Membership.svc/json/UpdateIdentifierPasswordRequest";
        return new UpdateIdentifierPasswordRequestApiServiceHandler(
                this.operatorAuthenticatedUser, this.operatorAuthenticatedPassword,
                this.authenticationManager.retrieveSessionId(),
                this.authenticationManager.retrieveAuthenticationToken(),
                intent.getStringExtra(ApiIntentExtraKey.email.toValue()), this);
    }

    /**
     * Changes the pin from the value in the oldPin extra to the value in the newPin extra.
     */
    private ApiServiceHandler updateIdentifierPassword(Intent intent) throws InvalidAuthenticationTokenException {
        this.serviceApiUrl = this.serviceApiUrl + "/Membership.svc/json/UpdateIdentifierPassword";
        return new UpdateIdentifierPasswordApiServiceHandler(
                this.operatorAuthenticatedUser, this.operatorAuthenticatedPassword,
                this.authenticationManager.retrieveSessionId(),
                this.authenticationManager.retrieveAuthenticationToken(),
                intent.getStringExtra(ApiIntentExtraKey.oldPin.toValue()),
                intent.getStringExtra(ApiIntentExtraKey.newPin.toValue()));
    }

    /**
     * Every input comes from a Bundle under the InquireBillPay extra, which must be present.
     * Calling getString on a missing bundle throws NullPointerException, which the catch in
     * onHandleIntent does not handle.
     */
    private ApiServiceHandler inquireBillPayAccount(Intent intent) throws InvalidAuthenticationTokenException {
        this.serviceApiUrl = this.serviceApiUrl + "/Payments.svc/json/InquireBillPayAccount";
        Bundle inquireBundle = intent.getBundleExtra(ApiIntentExtraKey.InquireBillPay.toValue());
        String customerName = inquireBundle.getString(ApiIntentExtraKey.Name.toValue());
        String accountNumber = inquireBundle.getString(ApiIntentExtraKey.AccountNumber.toValue());
        // The phone number is carried under the new_identifier key, and the zip code below under
        // postalZip.
        String phoneNumber = inquireBundle.getString(ApiIntentExtraKey.new_identifier.toValue());
        String zipCode = inquireBundle.getString(ApiIntentExtraKey.postalZip.toValue());
        String streetNumber = inquireBundle.getString(ApiIntentExtraKey.StreetNumber.toValue());
        String pin = inquireBundle.getString(ApiIntentExtraKey.pin.toValue());
        String ssn = inquireBundle.getString(ApiIntentExtraKey.Ssn.toValue());
        String productCode = inquireBundle.getString(ApiIntentExtraKey.ProductCode.toValue());
        return new InquireBillPayAccountApiServiceHandler(
                this.operatorAuthenticatedUser, this.operatorAuthenticatedPassword,
                this.authenticationManager.retrieveSessionId(),
                this.authenticationManager.retrieveAuthenticationToken(),
                productCode, customerName, accountNumber, phoneNumber,
                zipCode, streetNumber, pin, ssn);
    }

    /**
     * Update request for the email given in the email extra.
     */
    private ApiServiceHandler updateEmailRequest(Intent intent) throws InvalidAuthenticationTokenException {
        this.serviceApiUrl = this.serviceApiUrl + "/Membership.svc/json/UpdateEmailRequest";
        return new UpdateEmailApiServiceHandler(
                this.operatorAuthenticatedUser, this.operatorAuthenticatedPassword,
                this.authenticationManager.retrieveAuthenticationToken(),
                this.authenticationManager.retrieveSessionId(),
                intent.getStringExtra(ApiIntentExtraKey.email.toValue()));
    }

    /**
     * Quote for the Amount extra against the IndexedAccountId account, using the PaymentMethod
     * extra. The service is passed as a Context.
     */
    private ApiServiceHandler getPaymentQuote(Intent intent) throws InvalidAuthenticationTokenException {
        this.serviceApiUrl = this.serviceApiUrl + "/Payments.svc/json/GetPaymentQuote";
        return new GetPaymentQuoteApiServiceHandler(this,
                this.operatorAuthenticatedUser, this.operatorAuthenticatedPassword,
                this.authenticationManager.retrieveSessionId(),
                this.authenticationManager.retrieveAuthenticationToken(),
                intent.getStringExtra(ApiIntentExtraKey.IndexedAccountId.toValue()),
                (BigDecimal)intent.getSerializableExtra(ApiIntentExtraKey.Amount.toValue()),
                (PaymentMethod)intent.getParcelableExtra(ApiIntentExtraKey.PaymentMethod.toValue()));
    }

    /**
     * Answers from the cache when it can. If the cache is bound and holds an entry for the product
     * code, that stored intent is given the GetProductDetails action, broadcast at once, and null
     * is returned so onHandleIntent sends nothing more. Otherwise a handler is built with
     * mCacheService, which may be null.
     */
    private ApiServiceHandler getProductDetails(Intent intent) throws InvalidAuthenticationTokenException {
        this.serviceApiUrl = this.serviceApiUrl + "/ProductCatalog.svc/json/GetProductDetails";
        String productCode = intent.getStringExtra(ApiIntentExtraKey.ProductCode.toValue());
        if (mCacheService != null) {
            // productDetailsMap is a static member of CacheService. mCacheService is checked only
            // to learn whether the bind has completed.
            Intent productDetails = CacheService.productDetailsMap
                    .get(productCode);
            if (productDetails != null) {
                // setAction changes the stored intent object itself, so the cached entry keeps
                // this action for later hits.
                productDetails.setAction(ApiActionTask.GetProductDetails
                        .name());
                LocalBroadcastManager.getInstance(this).sendBroadcast(
                        productDetails);
                return null;
            }
        }
        return new GetProductDetailsServiceHandler(this.operatorAuthenticatedUser,
                this.operatorAuthenticatedPassword,
                this.authenticationManager.retrieveSessionId(),
                this.authenticationManager.retrieveAuthenticationToken(),
                productCode, mCacheService);
    }

    /**
     * Checks the identifier given in the email extra.
     */
    private ApiServiceHandler verifyIdentifierExists(Intent intent) throws InvalidAuthenticationTokenException {
        this.serviceApiUrl = this.serviceApiUrl + "/Membership.svc/json/VerifyIdentifierExists";
        return new VerifyIdentifierExistsApiServiceHandler(
                this.operatorAuthenticatedUser, this.operatorAuthenticatedPassword,
                this.authenticationManager.retrieveSessionId(),
                this.authenticationManager.retrieveAuthenticationToken(),
                intent.getStringExtra(ApiIntentExtraKey.email.toValue()));
    }

    /**
     * The session id is sent but no authentication token is read. The program key is read as an
     * int defaulting to 0, whereas signIn reads the same key as an AlternatePrograms parcelable.
     */
    private ApiServiceHandler addIdentifierTemporaryPassword(Intent intent) throws InvalidAuthenticationTokenException {
        this.serviceApiUrl = this.serviceApiUrl + "/Membership.svc/json/AddIdentifierTemporaryPassword";
        return new AddIdentifierTemporaryPasswordServiceHandler(
                this.operatorAuthenticatedUser, this.operatorAuthenticatedPassword,
                this.authenticationManager.retrieveSessionId(),
                intent.getStringExtra(ApiIntentExtraKey.original_identifier.toValue()),
                intent.getIntExtra(ApiIntentExtraKey.program.toValue(), 0));
    }

    /**
     * Signs in with the email and pin extras. The program extra must be an AlternatePrograms
     * parcelable, and the service is passed as a Context.
     */
    private ApiServiceHandler signIn(Intent intent) throws InvalidAuthenticationTokenException {
        this.serviceApiUrl = this.serviceApiUrl
                + "/Session.svc/json/SignIn";
        return new SignInApiServiceHandler(this.operatorAuthenticatedUser,
                this.operatorAuthenticatedPassword, this.authenticationManager.retrieveSessionId(),
                this.authenticationManager.retrieveAuthenticationToken(),
                intent.getStringExtra(ApiIntentExtraKey.email.toValue()),
                intent.getStringExtra(ApiIntentExtraKey.pin.toValue()),
                (AlternatePrograms)intent.getParcelableExtra(ApiIntentExtraKey.program.toValue()), this);
    }

    /**
     * Adds the new_identifier extra alongside original_identifier, using the pin. Shared
     * preferences are handed to the handler.
     */
    private ApiServiceHandler addMemberIdentifier(Intent intent) throws InvalidAuthenticationTokenException {
        this.serviceApiUrl = this.serviceApiUrl + "/Membership.svc/json/AddMemberIdentifier";
        return new AddMemberIdentifierApiServiceHandler(this.sharedPreferences, this.operatorAuthenticatedUser,
                this.operatorAuthenticatedPassword, this.authenticationManager.retrieveSessionId(),
                this.authenticationManager.retrieveAuthenticationToken(),
                intent.getStringExtra(ApiIntentExtraKey.original_identifier.toValue()),
                intent.getStringExtra(ApiIntentExtraKey.new_identifier.toValue()),
                intent.getStringExtra(ApiIntentExtraKey.pin.toValue()));
    }

    /**
     * Each profile field is read from its own extra. Missing numeric extras take defaults: -1 for
     * the birth date millis, MOBILE for the primary phone type, HOME for the secondary, and ENG
     * for the language. Missing strings are passed as null.
     */
    private ApiServiceHandler updateProfile(Intent intent) throws InvalidAuthenticationTokenException {
        this.serviceApiUrl = this.serviceApiUrl + "/Membership.svc/json/UpdateProfile";
        return new UpdateProfileApiServiceHandler(
                this.operatorAuthenticatedUser, this.operatorAuthenticatedPassword,
                this.authenticationManager.retrieveSessionId(),
                this.authenticationManager.retrieveAuthenticationToken(),
                intent.getStringExtra(ApiIntentExtraKey.firstName.toValue()),
                intent.getStringExtra(ApiIntentExtraKey.lastName.toValue()),
                intent.getStringExtra(ApiIntentExtraKey.email.toValue()),
                intent.getLongExtra(ApiIntentExtraKey.dateOfBirthMillis.toValue(), -1),
                intent.getStringExtra(ApiIntentExtraKey.address.toValue()),
                intent.getStringExtra(ApiIntentExtraKey.address2.toValue()),
                intent.getStringExtra(ApiIntentExtraKey.city.toValue()),
                intent.getStringExtra(ApiIntentExtraKey.province.toValue()),
                intent.getStringExtra(ApiIntentExtraKey.postalZip.toValue()),
                intent.getStringExtra(ApiIntentExtraKey.country.toValue()),
                intent.getStringExtra(ApiIntentExtraKey.primaryPhoneNumber.toValue()),
                intent.getIntExtra(ApiIntentExtraKey.primaryPhoneNumberType.toValue(), PhoneNumberType.MOBILE.toValue()),
                intent.getStringExtra(ApiIntentExtraKey.secondaryPhoneNumber.toValue()),
                intent.getIntExtra(ApiIntentExtraKey.secondaryPhoneNumberType.toValue(), PhoneNumberType.HOME.toValue()),
                intent.getStringExtra(ApiIntentExtraKey.SecurityQuestion.toValue()),
                intent.getStringExtra(ApiIntentExtraKey.SecurityAnswer.toValue()),
                intent.getIntExtra(ApiIntentExtraKey.Language.toValue(), Language.ENG.toValue()));
    }

    /**
     * Registers a member from the email, pin, security question and answer extras, passing shared
     * preferences to the handler.
     */
    private ApiServiceHandler createMember(Intent intent) throws InvalidAuthenticationTokenException {
        this.serviceApiUrl = this.serviceApiUrl
                + "/Membership.svc/json/CreateMember";
        return new CreateMemberApiServiceHandler(this.sharedPreferences, this.operatorAuthenticatedUser,
                this.operatorAuthenticatedPassword, this.authenticationManager.retrieveSessionId(),
                this.authenticationManager.retrieveAuthenticationToken(),
                intent.getStringExtra(ApiIntentExtraKey.email.toValue()),
                intent.getStringExtra(ApiIntentExtraKey.pin.toValue()),
                intent.getStringExtra(ApiIntentExtraKey.SecurityQuestion.toValue()),
                intent.getStringExtra(ApiIntentExtraKey.SecurityAnswer.toValue()));
    }

    /**
     * Builds the session request from the app version, a device id and the fixed operator
     * settings. It reads neither session id nor token, so it cannot raise
     * InvalidAuthenticationTokenException.
     */
    private ApiServiceHandler createSession() {
        Context applicationContext = getApplicationContext();

        // Sent as the version when the package manager cannot find this package.
        String applicationVersionNumber = "N/A";

        try {
            applicationVersionNumber = String.valueOf(applicationContext
                    .getPackageManager().getPackageInfo(
                            applicationContext.getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            // Do nothing.
        }

        // The device id is created once. The first call that finds no stored value generates a
        // random UUID and saves it with commit, which writes before returning. Later session
        // requests read back the same id.
        String deviceId = sharedPreferences.getString(
                SharedPreferencesKey.DeviceId.toString(), null);
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString();
            Ln.d("Committing device ID (%s) to shared preferences.", deviceId);
            sharedPreferences.edit()
                    .putString(SharedPreferencesKey.DeviceId.toString(), deviceId)
                    .commit();
        } else {
            Ln.d("Found device ID (%s).", deviceId);
        }

        this.serviceApiUrl = this.serviceApiUrl + "/Session.svc/json/CreateSession";
        // The handler gets the application context as well as the terminal id and application code
        // loaded in onCreate.
        return new CreateSessionApiServiceHandler(
                applicationContext, dateTimeUtility, this.operatorAuthenticatedUser,
                this.operatorAuthenticatedPassword, this.terminalId,
                this.applicationCode, applicationVersionNumber, deviceId);
    }

    /**
     * Loads the security question list. The intent is not read.
     */
    private ApiServiceHandler getSecurityQuestions(Intent intent) throws InvalidAuthenticationTokenException {
        this.serviceApiUrl = this.serviceApiUrl
                + "/Membership.svc/json/GetSecurityQuestions";
        return new GetSecurityQuestionsServiceHandler(
                this.operatorAuthenticatedUser, this.operatorAuthenticatedPassword,
                this.authenticationManager.retrieveSessionId(),
                this.authenticationManager.retrieveAuthenticationToken());
    }

}
