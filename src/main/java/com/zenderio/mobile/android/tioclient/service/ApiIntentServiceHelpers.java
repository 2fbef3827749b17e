/*
 * Turns each client-side request into an explicit Intent for ApiIntentService and hands it off
 * through startService, so every method here returns as soon as the request is queued and gives no
 * result to its caller. Each helper follows the same steps: build the Intent against
 * ApiIntentService, pick the action from an ApiActionTask name (via toString()), attach the
 * arguments as extras under ApiIntentExtraKey strings (via toValue()), then start the service.
 * Extras can be added before or after setAction, but all of it must happen before startService.
 * The class keeps no state, so calls are independent and carry no required order.
 */
package com.zenderio.mobile.android.tioclient.service;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.maps.GeoPoint;
import com.zenderio.mobile.android.api.enums.ApiActionTask;
import com.zenderio.mobile.android.api.enums.ApiIntentExtraKey;
import com.zenderio.mobile.android.api.pojo.AutoPaySchedule;
import com.zenderio.mobile.android.api.pojo.BillPayAccount;
import com.zenderio.mobile.android.api.pojo.PreAuthDebitAgreement;
import com.zenderio.mobile.android.api.pojo.TaxPaymentQuote;
import com.zenderio.mobile.android.api.service.handler.ValidateCardApiServiceHandler;
import com.zenderio.mobile.android.tioclient.TioClientApplication;
import com.zenderio.mobile.android.tioclient.indexedpayments.methods.BankAccountPaymentMethod;
import com.zenderio.mobile.android.tioclient.indexedpayments.methods.CardPaymentMethod;
import com.zenderio.mobile.android.tioclient.indexedpayments.methods.PaymentMethod;
import com.zenderio.mobile.android.tioclient.nonindexedpayments.methods.NonIndexedBankAccountPaymentMethod;
import com.zenderio.mobile.android.tioclient.nonindexedpayments.methods.NonIndexedCardPaymentMethod;
import com.zenderio.mobile.android.tioclient.ui.createaccount.CreateAccount;
import com.zenderio.mobile.android.tioclient.ui.migrateAccount.AlternatePrograms;

import java.math.BigDecimal;

/**
 * Stateless holder of static request builders; the service that receives the Intents has to read
 * each extra under the same toValue() string used here, or the value arrives missing.
 */
public class ApiIntentServiceHelpers {
    /**
     * Takes the Application rather than an Activity, so it can be called from code that holds no
     * screen. The index string goes under IndexedPaymentId, the same key the bill-pay helpers fill
     * from method.getIndex().
     */
    public static void removeIndexedPaymentMethod(Application appContext, String index)
    {
        Intent removeIndexed = new Intent(appContext, ApiIntentService.class);
        removeIndexed.putExtra(ApiIntentExtraKey.IndexedPaymentId.toValue(),index);
        removeIndexed.setAction(ApiActionTask.RemoveIndexedPaymentMethod.toString());
        appContext.startService(removeIndexed);
    }

    /**
     * An action with no extras; the action name alone tells the service what to fetch.
     */
    public static void getIndexedPaymentMethods(Context ctx)
    {
        Intent getIndexedPaymentMethods = new Intent(ctx, ApiIntentService.class);
        getIndexedPaymentMethods.setAction(ApiActionTask.GetIndexedPaymentMethods.toString());
        ctx.startService(getIndexedPaymentMethods);
    }

    /**
     * CardData is attached whole under CardInfo, using whichever putExtra overload (Parcelable or
     * Serializable) its type satisfies.
     */
    public static void validateCard(Activity activity, ValidateCardApiServiceHandler.CardData cardData)
    {
        Intent verifyCardIntent = new Intent(activity, ApiIntentService.class);
        verifyCardIntent.setAction(ApiActionTask.ValidateCard.toString());
        verifyCardIntent.putExtra(ApiIntentExtraKey.CardInfo.toValue(), cardData);
        activity.startService(verifyCardIntent);
    }

    /**
     * Sends the same CardInfo extra as validateCard plus a nickname; only the action and that
     * extra differ between the two.
     */
    public static void addCard(Activity activity, ValidateCardApiServiceHandler.CardData cardData, String account_nickname)
    {
        Intent addCardIntent = new Intent(activity, ApiIntentService.class);
        addCardIntent.setAction(ApiActionTask.AddIndexedCreditCardPaymentMethod.toString());
        addCardIntent.putExtra(ApiIntentExtraKey.CardInfo.toValue(), cardData);
        addCardIntent.putExtra(ApiIntentExtraKey.AccountNickname.toValue(), account_nickname);
        activity.startService(addCardIntent);
    }

    /**
     * Both the routing number and the transit and institution numbers are sent, whichever the
     * caller filled in; nothing is validated here. The agreement object travels as a single extra
     * under Agreement.
     */
    public static void addIndexedBankAchPaymentMethod(Activity activity,
                                                      String nickname,
                                                      String number,
                                                      String routingNumber,
                                                      String customerName,
                                                      String transit,
                                                      String fin,
                                                      PreAuthDebitAgreement agreement)
    {
        Intent addBankAccount = new Intent(activity, ApiIntentService.class);
        addBankAccount.setAction(ApiActionTask.AddIndexedBankAchPaymentMethod.toString());
        addBankAccount.putExtra(ApiIntentExtraKey.RoutingNumber.toValue(), routingNumber);
        addBankAccount.putExtra(ApiIntentExtraKey.AccountNickname.toValue(), nickname);
        addBankAccount.putExtra(ApiIntentExtraKey.AccountNumber.toValue(), number);
        addBankAccount.putExtra(ApiIntentExtraKey.CustomerName.toValue(), customerName);
        addBankAccount.putExtra(ApiIntentExtraKey.TransitNumber.toValue(), transit);
        addBankAccount.putExtra(ApiIntentExtraKey.FinancialInstitutionNumber.toValue(), fin);
        addBankAccount.putExtra(ApiIntentExtraKey.Agreement.toValue(), agreement);
        activity.startService(addBankAccount);
    }

    /**
     * Uses the same four keys as addIndexedBankAchPaymentMethod. The parameter order (routing,
     * institution, transit, account) differs from the order of the puts, so callers must pass the
     * arguments by position as declared.
     */
    public static void verifyBank(Activity activity,
                                  String routingNumber,
                                  String financialInstitutionNumber,
                                  String transitNumber,
                                  String account)
    {
        Intent verifyBankIntent = new Intent(activity, ApiIntentService.class);
        verifyBankIntent.setAction(ApiActionTask.VerifyBank.toString());
        verifyBankIntent.putExtra(ApiIntentExtraKey.RoutingNumber.toValue(), routingNumber);
        verifyBankIntent.putExtra(ApiIntentExtraKey.TransitNumber.toValue(), transitNumber);
        verifyBankIntent.putExtra(ApiIntentExtraKey.FinancialInstitutionNumber.toValue(), financialInstitutionNumber);
        verifyBankIntent.putExtra(ApiIntentExtraKey.AccountNumber.toValue(), account);
        activity.startService(verifyBankIntent);
    }

    /**
     * No extras are attached; the action alone asks the service to start a session.
     */
    public static void createNewSession(Context context){
        Intent createSessionIntent = new Intent(context, ApiIntentService.class);
        createSessionIntent.setAction(ApiActionTask.CreateSession.toString());
        context.startService(createSessionIntent);
    }
    /**
     * The email and pin strings go under the lower-case email and pin keys, which getProfile and
     * signIn also use for username and password.
     */
    public static void createAccount(Activity activity,String email, String pin, String securityQuestion, String securityAnswer){
        Intent createAccountServiceIntent = new Intent(activity, ApiIntentService.class);
        createAccountServiceIntent.setAction(ApiActionTask.CreateMember.toString());
        createAccountServiceIntent.putExtra(ApiIntentExtraKey.email.toValue(),email);
        createAccountServiceIntent.putExtra(ApiIntentExtraKey.pin.toValue(),pin);
        createAccountServiceIntent.putExtra(ApiIntentExtraKey.SecurityQuestion.toValue(),securityQuestion);
        createAccountServiceIntent.putExtra(ApiIntentExtraKey.SecurityAnswer.toValue(),securityAnswer);

        activity.startService(createAccountServiceIntent);
    }

    /**
     * The current identifier goes under original_identifier and the replacement under
     * new_identifier; the pin is sent alongside under the shared pin key.
     */
    public static void addMemberIdentifier(Activity activity,String old_identifier, String new_identifier, String pin){
        Intent addMemberIdentifierIntent = new Intent(activity, ApiIntentService.class);
        addMemberIdentifierIntent.setAction(ApiActionTask.AddMemberIdentifier.toString());
        addMemberIdentifierIntent.putExtra(ApiIntentExtraKey.original_identifier.toValue(),old_identifier);
        addMemberIdentifierIntent.putExtra(ApiIntentExtraKey.new_identifier.toValue(),new_identifier);
        addMemberIdentifierIntent.putExtra(ApiIntentExtraKey.pin.toValue(),pin);

        activity.startService(addMemberIdentifierIntent);
    }


    /**
     * Username and password reuse the email and pin keys. ProgramId is added only for a real
     * program: null or -1 leaves it out entirely, while for example 7 is stored as the primitive
     * int 7 through intValue().
     */
    public static void getProfile(Activity activity,String username, String password, Integer program_id){
        Intent getProfileIntent = new Intent(activity, ApiIntentService.class);
        getProfileIntent.setAction(ApiActionTask.GetProfile.toString());
        getProfileIntent.putExtra(ApiIntentExtraKey.email.toValue(),username);
        getProfileIntent.putExtra(ApiIntentExtraKey.pin.toValue(),password);

        // -1 means no specific program
        if (program_id!=null && program_id.intValue()!=-1)
            getProfileIntent.putExtra(ApiIntentExtraKey.ProgramId.toValue(),program_id.intValue());

        activity.startService(getProfileIntent);
    }

    //sign in
    public static void signIn(Activity activity, String username, String password, AlternatePrograms migration_program){
        // AlternatePrograms goes under the program key as an object, while
        // addIdentifierTemporaryPassword puts an int under that same key, so the type stored there
        // depends on the action.
        Intent signinIntent = new Intent(activity, ApiIntentService.class);
        signinIntent.setAction(ApiActionTask.SignIn.toString());
        signinIntent.putExtra(ApiIntentExtraKey.email.toValue(),username);
        signinIntent.putExtra(ApiIntentExtraKey.pin.toValue(),password);
        signinIntent.putExtra(ApiIntentExtraKey.program.toValue(),migration_program);

        activity.startService(signinIntent);
    }

    /**
     * Only the email is sent; the action tells the service to check whether it is already
     * registered.
     */
    public static void verifyIdentifierExists(Context ctx, String email) {
        Intent i = new Intent(ctx, ApiIntentService.class);
        i.setAction(ApiActionTask.VerifyIdentifierExists.toString());
        i.putExtra(ApiIntentExtraKey.email.toValue(), email);

        ctx.startService(i);
    }

    /**
     * The identifier reuses the original_identifier key from addMemberIdentifier, and program here
     * is a plain int extra.
     */
    public static void addIdentifierTemporaryPassword(Context ctx, String identifier, int program) {
        Intent i = new Intent(ctx, ApiIntentService.class);
        i.setAction(ApiActionTask.AddIdentifierTemporaryPassword.toString());
        i.putExtra(ApiIntentExtraKey.original_identifier.toValue(), identifier);
        i.putExtra(ApiIntentExtraKey.program.toValue(), program);

        ctx.startService(i);
    }


    /**
     * Uses UpdateIdentifierPasswordRequest, which is a different action from
     * UpdateIdentifierPassword in editPin; this one carries only the email.
     */
    public static void passwordRequest(Context ctx, String email) {
        Intent i = new Intent(ctx, ApiIntentService.class);
        i.setAction(ApiActionTask.UpdateIdentifierPasswordRequest.toString());
        i.putExtra(ApiIntentExtraKey.email.toValue(), email);

        ctx.startService(i);
    }




    /**
     * Old and new values go under separate oldPin and newPin keys rather than the shared pin key
     * used at sign-in.
     */
    public static void editPin(Context ctx,String OldPin, String NewPin){
        Intent i = new Intent(ctx, ApiIntentService.class);
        i.setAction(ApiActionTask.UpdateIdentifierPassword.toString());
        i.putExtra(ApiIntentExtraKey.oldPin.toValue(),OldPin);
        i.putExtra(ApiIntentExtraKey.newPin.toValue(),NewPin);
        ctx.startService(i);
    }


    /**
     * The new address goes under the same email key that sign-in uses for the username; the
     * UpdateEmailRequest action is what tells the service this is a change.
     */
    public static void editEmail(Context ctx, String email){
        Intent i = new Intent(ctx, ApiIntentService.class);
        i.setAction(ApiActionTask.UpdateEmailRequest.toString());
        i.putExtra(ApiIntentExtraKey.email.toValue() ,email);
        ctx.startService(i);
    }

     /**
      * Take and Skip are passed through unchanged as int extras with no range check, so any value,
      * negative or zero, reaches the service as given.
      */
     public static void searchProductIndex(Context ctx,String keyword,int Take,int Skip){
        Intent i = new Intent(ctx, ApiIntentService.class);
        i.putExtra(ApiIntentExtraKey.keyword.toValue() ,keyword);
        i.putExtra(ApiIntentExtraKey.take.toValue() ,Take);
        i.putExtra(ApiIntentExtraKey.skip.toValue() ,Skip);
        i.setAction(ApiActionTask.SearchProductIndex.toString());
        ctx.startService(i);
    }

    /**
     * Shares the GetProductDetails action with the BillPayAccount overload below; both end up
     * sending only a product code.
     */
    public static void lookupProductDetails(Context context,String productCode){
        Intent intent = new Intent(context, ApiIntentService.class);
        intent.setAction(ApiActionTask.GetProductDetails.toString());
        intent.putExtra(ApiIntentExtraKey.ProductCode.toValue(), productCode);
        context.startService(intent);
    }

    /**
     * Pulls the product code from the account, so the result is the same as calling the String
     * overload with account.getProductCode(); a null account throws before any Intent is sent.
     */
    public static void lookupProductDetails(Context context,BillPayAccount account){
        Intent intent = new Intent(context, ApiIntentService.class);
        intent.setAction(ApiActionTask.GetProductDetails.toString());
        intent.putExtra(ApiIntentExtraKey.ProductCode.toValue(), account.getProductCode());
        context.startService(intent);
    }

    /**
     * The product code is the only extra, sent with the GetProductConfiguration action.
     */
    public static void getProductConfiguration(Context context,String productCode){
        Intent intent = new Intent(context, ApiIntentService.class);
        intent.putExtra(ApiIntentExtraKey.ProductCode.toValue(),productCode);
        intent.setAction(ApiActionTask.GetProductConfiguration.toString());
        context.startService(intent);
    }


    //************************************************PAYMENT**********************************************************************//
    public static void processIndexedCardPayment(Context context,
                                                 CardPaymentMethod method,
                                                 BillPayAccount account,
                                                 BigDecimal amount,
                                                 BigDecimal fees,
                                                 TaxPaymentQuote quote)
    {
        // Amount and fees travel as separate BigDecimal extras, stored through the Serializable
        // overload, and nothing here adds them together. The card method, account and quote are
        // attached whole.
        Intent intent = new Intent(context, ApiIntentService.class);

        intent.putExtra(ApiIntentExtraKey.PaymentMethod.toValue(),method);
        intent.putExtra(ApiIntentExtraKey.BillPayAccounts.toValue(),account);
        intent.putExtra(ApiIntentExtraKey.Amount.toValue(),amount);
        intent.putExtra(ApiIntentExtraKey.Fees.toValue(),fees);
        intent.putExtra(ApiIntentExtraKey.Quote.toValue(),quote);

        //tell the system to take the payment with this card
        intent.setAction(ApiActionTask.ProcessIndexedCardPayment.toString());
        context.startService(intent);
    }

    /**
     * Uses the same five keys as processIndexedCardPayment; only the method type and the action
     * differ, so the service can tell the two flows apart only by the action.
     */
    public static void processCardFundedBillPayPayment(Context context,
                                                       NonIndexedCardPaymentMethod method,
                                                       BillPayAccount account,
                                                       BigDecimal amount,
                                                       BigDecimal fees,
                                                       TaxPaymentQuote quote)
    {
        Intent intent = new Intent(context, ApiIntentService.class);
        intent.putExtra(ApiIntentExtraKey.PaymentMethod.toValue(),method);
        intent.putExtra(ApiIntentExtraKey.BillPayAccounts.toValue(),account);
        intent.putExtra(ApiIntentExtraKey.Amount.toValue(),amount);
        intent.putExtra(ApiIntentExtraKey.Fees.toValue(),fees);
        intent.putExtra(ApiIntentExtraKey.Quote.toValue(),quote);

        //tell the system to take the payment with this card
        intent.setAction(ApiActionTask.ProcessCardFundedBillPayPayment.toString());
        context.startService(intent);
    }

    /**
     * Has the same extras as the card-funded flow but with a non-indexed bank method; again the
     * action is what selects the bank path.
     */
    public static void processBankAchPayment(Context context,
                                             NonIndexedBankAccountPaymentMethod method,
                                             BillPayAccount account,
                                             BigDecimal amount,
                                             BigDecimal fees,
                                             TaxPaymentQuote quote)
    {
        Intent intent = new Intent(context, ApiIntentService.class);
        intent.putExtra(ApiIntentExtraKey.PaymentMethod.toValue(),method);
        intent.putExtra(ApiIntentExtraKey.BillPayAccounts.toValue(),account);
        intent.putExtra(ApiIntentExtraKey.Amount.toValue(),amount);
        intent.putExtra(ApiIntentExtraKey.Fees.toValue(),fees);
        intent.putExtra(ApiIntentExtraKey.Quote.toValue(),quote);

        //tell the system to take the payment with this bank account
        intent.setAction(ApiActionTask.ProcessBankAchPayment.toString());
        context.startService(intent);
    }

    /**
     * Quote is put before the account and amounts, but a Bundle is keyed, so the order of puts has
     * no effect on what the service reads.
     */
    public static void processIndexedBankAchPayment(Context context,
                                                    BankAccountPaymentMethod method,
                                                    BillPayAccount account,
                                                    BigDecimal amount,
                                                    BigDecimal fees,
                                                    TaxPaymentQuote quote)
    {
        Intent intent = new Intent(context, ApiIntentService.class);
        intent.putExtra(ApiIntentExtraKey.PaymentMethod.toValue(),method);
        intent.putExtra(ApiIntentExtraKey.Quote.toValue(),quote);
        intent.putExtra(ApiIntentExtraKey.BillPayAccounts.toValue(),account);
        intent.putExtra(ApiIntentExtraKey.Amount.toValue(),amount);
        intent.putExtra(ApiIntentExtraKey.Fees.toValue(),fees);

        //tell the system to take the payment with this bank account
        intent.setAction(ApiActionTask.ProcessIndexedBankAchPayment.toString());
        context.startService(intent);
    }

    /**
     * Besides the whole method, method.getIndex() is stored separately under IndexedPaymentId; a
     * null method throws here before anything is sent. The customer account id goes under
     * CustomerAccountID.
     */
    public static void processBillPayPayment(Context context,PaymentMethod method, BillPayAccount account, BigDecimal amount, BigDecimal fees,String payment_reference_id,String customer_account_id,TaxPaymentQuote quote){
        Intent intent = new Intent(context, ApiIntentService.class);

        intent.putExtra(ApiIntentExtraKey.Quote.toValue(),quote);
        intent.putExtra(ApiIntentExtraKey.PaymentMethod.toValue(),method);
        intent.putExtra(ApiIntentExtraKey.BillPayAccounts.toValue(),account);
        intent.putExtra(ApiIntentExtraKey.IndexedPaymentId.toValue(),method.getIndex());
        intent.putExtra(ApiIntentExtraKey.Amount.toValue(),amount);
        intent.putExtra(ApiIntentExtraKey.Fees.toValue(),fees);
        intent.putExtra(ApiIntentExtraKey.PaymentReferenceId.toValue(),payment_reference_id);
        intent.putExtra(ApiIntentExtraKey.CustomerAccountID.toValue(),customer_account_id);


        //tell the system to take the payment with this payment method
        intent.setAction(ApiActionTask.ProcessBillPayPayment.toString());
        context.startService(intent);
    }

    /**
     * Same extras as processBillPayPayment except that the last id goes under IndexedAccountId
     * instead of CustomerAccountID, and the action differs.
     */
    public static void processIndexedBillPayPayment(Context context, PaymentMethod method, BillPayAccount account, BigDecimal amount, BigDecimal fees,String payment_reference_id,String indexed_account_id,TaxPaymentQuote quote){
        Intent intent = new Intent(context, ApiIntentService.class);

        intent.putExtra(ApiIntentExtraKey.PaymentMethod.toValue(),method);
        intent.putExtra(ApiIntentExtraKey.BillPayAccounts.toValue(),account);
        intent.putExtra(ApiIntentExtraKey.IndexedPaymentId.toValue(),method.getIndex());
        intent.putExtra(ApiIntentExtraKey.Amount.toValue(),amount);
        intent.putExtra(ApiIntentExtraKey.Fees.toValue(),fees);
        intent.putExtra(ApiIntentExtraKey.PaymentReferenceId.toValue(),payment_reference_id);
        intent.putExtra(ApiIntentExtraKey.IndexedAccountId.toValue(),indexed_account_id);
        intent.putExtra(ApiIntentExtraKey.Quote.toValue(),quote);


        //tell the system to take the payment with this payment method
        intent.setAction(ApiActionTask.ProcessIndexedBillPayPayment.toString());
        context.startService(intent);
    }

    //inquire on a bill pay account upstream
    public static void inquireBillPayAccount(Context context,Bundle InquireBillPayAccountBundle){
        // The caller's Bundle is nested as one extra under InquireBillPay and is not read or
        // checked here, so its contents are whatever the caller built.
        Intent intent = new Intent(context, ApiIntentService.class);
        intent.setAction(ApiActionTask.InquireBillPayAccount.toString());
        intent.putExtra(ApiIntentExtraKey.InquireBillPay.toValue(),InquireBillPayAccountBundle);
        context.startService(intent);
    }

    /**
     * The radius is logged at info level before anything is sent; the log tag is the descriptive
     * text and the message is the radius.
     */
    public static void getPaymentLocations(Context context,GeoPoint geopoint, float radius){
        Log.i("Getting Payment Locations Radius: ",Float.toString(radius));
        Intent intent = new Intent(context, ApiIntentService.class);

        // GeoPoint holds coordinates as integer microdegrees. Dividing by the double literal 1E06
        // makes the extra a double in degrees, so 45500000 becomes 45.5, while the radius stays a
        // float extra.
        intent.putExtra(ApiIntentExtraKey.Latitude.toValue(),((float)(geopoint.getLatitudeE6()))/1E06);
        intent.putExtra(ApiIntentExtraKey.Longitude.toValue(),((float)(geopoint.getLongitudeE6()))/1E06);
        intent.putExtra(ApiIntentExtraKey.Radius.toValue(),radius);

        intent.setAction(ApiActionTask.GetPaymentLocations.toString());
        context.startService(intent);
    }

    /**
     * Copies seven public fields of MigrationInfo into separate extras, so the object itself must
     * be non-null. The security question and answer reuse the keys set by createAccount.
     */
    public static void updateProfile(Context ctx, CreateAccount.MigrationInfo mMigrationInfo){
        Intent updateProfileIntent = new Intent(ctx, ApiIntentService.class);
        updateProfileIntent.setAction(ApiActionTask.UpdateProfile.toString());
        updateProfileIntent.putExtra(ApiIntentExtraKey.firstName.toValue(), mMigrationInfo.first_name);
        updateProfileIntent.putExtra(ApiIntentExtraKey.lastName.toValue(),mMigrationInfo.last_name);
        updateProfileIntent.putExtra(ApiIntentExtraKey.email.toValue(),mMigrationInfo.email);
        updateProfileIntent.putExtra(ApiIntentExtraKey.postalZip.toValue(),mMigrationInfo.zip);
        updateProfileIntent.putExtra(ApiIntentExtraKey.primaryPhoneNumber.toValue(), mMigrationInfo.phone);
        updateProfileIntent.putExtra(ApiIntentExtraKey.SecurityQuestion.toValue(), mMigrationInfo.secret_question);
        updateProfileIntent.putExtra(ApiIntentExtraKey.SecurityAnswer.toValue(), mMigrationInfo.secret_answer);
        ctx.startService(updateProfileIntent);
    }

    /**
     * The schedule object is attached whole under AutoPaySchedule; nothing in it is checked or
     * split out here.
     */
    public static void saveSchedule(Context ctx, AutoPaySchedule schedule){
        Intent saveScheduleIntent = new Intent(ctx, ApiIntentService.class);
        saveScheduleIntent.setAction(ApiActionTask.SaveSchedule.toString());
        saveScheduleIntent.putExtra(ApiIntentExtraKey.AutoPaySchedule.toValue(),schedule);
        ctx.startService(saveScheduleIntent);
    }

    /**
     * final only stops the parameter from being reassigned; the id is sent unchanged under
     * IndexedAccountId.
     */
    public static void getSchedules(Context ctx,final String indexedAccountId){
        Intent getScheduleIntent = new Intent(ctx, ApiIntentService.class);
        getScheduleIntent.setAction(ApiActionTask.GetSchedules.toString());
        getScheduleIntent.putExtra(ApiIntentExtraKey.IndexedAccountId.toValue(), indexedAccountId);
        ctx.startService(getScheduleIntent);
    }

    /**
     * No extras; the action alone asks for the member's message headers.
     */
    public static void getMemberMessageHeaders(Context ctx){
        Intent getMessageHeadersIntent = new Intent(ctx, ApiIntentService.class);
        getMessageHeadersIntent.setAction(ApiActionTask.GetMemberMessageHeaders.toString());
        ctx.startService(getMessageHeadersIntent);
    }

    /**
     * The Amount extra carries the BigDecimal passed as the second argument. The account supplies
     * both the indexed account id and the product code, so it must be non-null, and the payment
     * method is attached whole.
     */
    public static void getPaymentQuote(Context ctx, BigDecimal fees, BillPayAccount account, PaymentMethod Method){
        Intent getPaymentQuoteIntent = new Intent(ctx, ApiIntentService.class);
        getPaymentQuoteIntent.setAction(ApiActionTask.GetPaymentQuote.toString());
        getPaymentQuoteIntent.putExtra(ApiIntentExtraKey.IndexedAccountId.toValue(), account.getIndexedAccountId());
        getPaymentQuoteIntent.putExtra(ApiIntentExtraKey.ProductCode.toValue(), account.getProductCode());
        getPaymentQuoteIntent.putExtra(ApiIntentExtraKey.Amount.toValue(), fees);
        getPaymentQuoteIntent.putExtra(ApiIntentExtraKey.PaymentMethod.toValue(),Method);
        ctx.startService(getPaymentQuoteIntent);
    }

    /**
     * A null context falls back to the application singleton, so callers with no Activity can
     * still request accounts; ping is the only other helper here with this fallback.
     */
    public static void getIndexedAccounts(Context ctx){
        if (ctx==null)
            ctx= TioClientApplication.getInstance();
        Intent viewBillingAccountsIntent = new Intent(ctx, ApiIntentService.class);
        viewBillingAccountsIntent.setAction(ApiActionTask.GetIndexedAccounts.toString());
        ctx.startService(viewBillingAccountsIntent);
    }

    /**
     * Same null fallback as getIndexedAccounts; without it, building the Intent with a null
     * context would fail before the service starts.
     */
    public static void ping(Context context)
    {
        if ( context == null ) context = TioClientApplication.getInstance();

        Intent pingIntent = new Intent(context, ApiIntentService.class);
        pingIntent.setAction(ApiActionTask.Ping.toString());
        context.startService(pingIntent);
    }

    /**
     * No extras and no null fallback, so a non-null context is required.
     */
    public static void getSecurityQuestions(Context ctx)
    {
        Intent getSecurityQuestionsIntent = new Intent(ctx, ApiIntentService.class);
        getSecurityQuestionsIntent.setAction(ApiActionTask.GetSecurityQuestions.toString());
        ctx.startService(getSecurityQuestionsIntent);
    }


}
