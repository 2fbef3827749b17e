/*
 * Walks a member through the My account screens: changing the e-mail or PIN behind a PIN check,
 * the document and EULA pages, and logging out. It also covers the refusals for a wrong PIN, a
 * malformed or taken address, and five wrong PINs. Each account is made with a new address from
 * email(). The tests reach My account from the dashboard and step between screens with Host.next
 * and Host.back. The helpers chain: changeEmail goes through verifyPin, and answerAlert both
 * checks and closes each alert, so the next step starts with no dialog open.
 */
package com.zenderio.mobile.android.tioclient.ui;

import static com.zenderio.mobile.android.tioclient.Host.click;
import static com.zenderio.mobile.android.tioclient.Host.type;
import static com.zenderio.mobile.android.tioclient.MemberScreens.answerAlert;
import static com.zenderio.mobile.android.tioclient.MemberScreens.error;
import static com.zenderio.mobile.android.tioclient.ui.bills.BillFlow.amountAndMethod;
import static com.zenderio.mobile.android.tioclient.ui.bills.BillFlow.payBill;
import static com.zenderio.mobile.android.tioclient.ui.bills.BillFlow.payWithPin;
import static com.zenderio.mobile.android.tioclient.ui.bills.BillFlow.postingType;
import static com.zenderio.mobile.android.tioclient.ui.bills.BillFlow.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.webkit.WebView;

import com.zenderio.mobile.android.tioclient.Host;
import com.zenderio.mobile.android.tioclient.library.R;
import com.zenderio.mobile.android.tioclient.ui.bills.BillFlow;
import com.zenderio.mobile.android.tioclient.utilities.AuthenticationManagerImpl;
import com.zenderio.mobile.android.tioclient.utilities.CurrentUserManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MyAccountTest {

    @Test
    public void memberChangesTheEmailBehindThePinCheckAndTheNextStartFillsItIn() throws Exception {
        // The PIN check uses the old PIN 1234. The launch afterwards is a new sign-in screen, and
        // its username field must already hold the changed address.
        String newEmail = changeEmail(Host.signIn(email(), "1234"), "1234");

        assertEquals(newEmail, text(Host.launch(), R.id.signinUsernameField));
    }

    @Test
    public void afterAPaymentTheAppSignsInAgainWithTheChangedEmail() throws Exception {
        Activity dashboard = new BillFlow().signInWithBill("VLE", "20452", 97.65);
        // BillFlow's member has its own PIN, so the PIN check takes BillFlow.PIN rather than 1234.
        changeEmail(dashboard, BillFlow.PIN);

        Activity select = amountAndMethod(payBill(dashboard, "Home power"), "20.00", "My Visa");
        Activity finalize = Host.next(payWithPin(postingType(Host.next(select), "VLE"), BillFlow.PIN));
        click(finalize, R.id.accept);
        // signed in again with the new address, the rating opens (after a failed sign-in nothing opens)
        Activity rate = Host.next(finalize);
        assertEquals(RateTheApp.class, rate.getClass());
        // with no app on the device to open the store link, Rate still closes the prompt
        shadowOf(Host.app()).checkActivities(true);
        click(rate, R.id.rate);
        assertTrue(rate.isFinishing());
    }

    @Test
    public void memberChangesThePinBehindThePinCheckAndSignsInWithIt() throws Exception {
        String email = email();
        Activity myAccount = myAccount(email, "1234");

        // The PIN check is passed with the old PIN; the new one is then typed twice, into the PIN
        // field and its repeat field.
        Activity editPin = verifyPin(myAccount, R.id.edit_pin, "1234");
        type(editPin, R.id.createAccountPINField, "4321", R.id.createAccountPINRepeatField, "4321");
        click(editPin, R.id.submitButton);
        answerAlert("Update PIN", "Your PIN has been updated.");

        // Reaching the dashboard after a sign-in with 4321 shows that the new PIN was stored.
        assertEquals(TioClientDashboard.class, Host.next(signInOnSplash(email, "4321")).getClass());
    }

    @Test
    public void documentScreensLoadTheirPagesFromTheUrlSettings() throws Exception {
        Activity myAccount = myAccount(email(), "1234");
        // Each assertPage call opens the page, checks its URL, then finishes it and goes back, so
        // every call starts again from the same screen.
        assertPage(myAccount, R.id.support_link, R.string.support_url);
        click(myAccount, R.id.important_links);
        Activity documents = Host.next(myAccount);
        assertPage(documents, R.id.display_eula, R.string.eula_url);
        assertPage(documents, R.id.display_legal_information, R.string.legal_url);
        assertPage(documents, R.id.privacy_policy, R.string.privacy_policy_url);
        assertPage(documents, R.id.extra_privacy_policy, R.string.extra_privacy_policy_url);
    }

    @Test
    public void theEulaNotYetAcceptedIsAcceptedOnItsScreen() throws Exception {
        Activity myAccount = myAccount(email(), "1234");
        Activity documents = Host.next(click(myAccount, R.id.important_links));
        Activity eula = Host.next(click(documents, R.id.display_eula));

        // isShown is true only if the button and every ancestor are visible, so a hidden accept
        // button fails here.
        assertTrue(eula.findViewById(R.id.accept).isShown());
        click(eula, R.id.accept);
        // Accepting must store the flag under EULA_DISPLAYED_KEY; the default false makes an
        // unwritten flag fail the check.
        assertTrue(eula.getSharedPreferences(EulaActivity.EULA_SHARED_PREFERENCES, 0).getBoolean(EulaActivity.EULA_DISPLAYED_KEY, false));
        // assertSame shows that going back lands on the same documents instance, not on a newly
        // made one.
        assertSame(documents, Host.back(eula));
    }

    @Test
    public void logOutFromTheDashboardReturnsToSignInWithTheSessionCleared() throws Exception {
        String email = email();
        Host.server().addProgramAccount(0, null, 1, email, "1234");
        Activity splash = signInOnSplash(email, "1234");
        Activity dashboard = Host.next(splash);
        String signedInSession = AuthenticationManagerImpl.getInstance(dashboard).retrieveSessionId();

        // Back on the dashboard raises an alert; its first button confirms, and Host.run lets the
        // sign-out finish before stepping back.
        dashboard.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.run();
        Host.back(dashboard);

        assertFalse(splash.isFinishing());
        assertEquals(null, shadowOf(splash).getNextStartedActivity());
        assertFalse(CurrentUserManager.getInstance().hasPin());
        String session = AuthenticationManagerImpl.getInstance(splash).retrieveSessionId();
        assertNotEquals(signedInSession, session);
    }

    @Test
    public void pinCheckAndEmailChangeRefuseMistakes() throws Exception {
        String taken = email();
        Host.server().addProgramAccount(0, null, 1, taken, "1234");
        Activity myAccount = myAccount(email(), "1234");
        click(myAccount, R.id.edit_email);
        Activity verify = Host.next(myAccount);
        // 9999 differs from the account's PIN 1234, so the check fails and shows the incorrect-PIN
        // alert.
        type(verify, R.id.pin_entry, "9999");
        click(verify, R.id.ok_button);
        answerAlert("Incorrect PIN", "The PIN you entered is incorrect. Please try again.");
        // The PIN screen is finished by hand so that Host.back returns to My account for the next
        // attempt.
        verify.finish();
        Host.back(verify);

        Activity editEmail = verifyPin(myAccount, R.id.edit_email, "1234");
        // An address with no @ gets an error on the field itself. An address already used by
        // another account gets past the field and ends in the error alert.
        type(editEmail, R.id.createAccountEmailField, "no-at-sign");
        click(editEmail, R.id.submitButton);
        assertEquals("Enter a valid e-mail address.", error(editEmail, R.id.createAccountEmailField));
        type(editEmail, R.id.createAccountEmailField, taken);
        click(editEmail, R.id.submitButton);
        answerAlert("Error", "Your e-mail address could not be updated.");
    }

    @Test
    public void fiveWrongPinsAtThePinCheckSignTheMemberOut() throws Exception {
        String email = email();
        Host.server().addProgramAccount(0, null, 1, email, "1234");
        Activity splash = signInOnSplash(email, "1234");
        Activity dashboard = Host.next(splash);
        click(dashboard, R.id.dashboard_my_account);
        Activity myAccount = Host.next(dashboard);
        click(myAccount, R.id.edit_pin);
        Activity verify = Host.next(myAccount);
        // Attempts 0001 to 0004 each get the incorrect-PIN alert. The fifth, 0005, raises no alert
        // and signs the member out. That is why Host.back from the PIN screen lands on the sign-in
        // screen itself.
        for (int i = 1; i < 5; i++) {
            type(verify, R.id.pin_entry, "000" + i);
            click(verify, R.id.ok_button);
            answerAlert("Incorrect PIN", "The PIN you entered is incorrect. Please try again.");
        }
        type(verify, R.id.pin_entry, "0005");
        click(verify, R.id.ok_button);

        assertSame(splash, Host.back(verify));
        assertFalse(CurrentUserManager.getInstance().hasPin());
    }

    private static String email() {
        // nanoTime changes between calls, so each call gives a new address within a run.
        return "account-" + System.nanoTime() + "@example.com";
    }

    /** The member signs in and opens My account from the dashboard. */
    private static Activity myAccount(String email, String pin) throws Exception {
        Activity dashboard = Host.signIn(email, pin);
        click(dashboard, R.id.dashboard_my_account);
        return Host.next(dashboard);
    }

    /** From the dashboard the member changes the e-mail behind the PIN check; returns the new address. */
    private static String changeEmail(Activity dashboard, String pin) throws Exception {
        String newEmail = email();
        click(dashboard, R.id.dashboard_my_account);
        Activity editEmail = verifyPin(Host.next(dashboard), R.id.edit_email, pin);
        type(editEmail, R.id.createAccountEmailField, newEmail);
        click(editEmail, R.id.submitButton);
        // The success text embeds the new address, so the alert check also proves which address
        // was saved.
        answerAlert("Success", "Your e-mail address has been changed to " + newEmail + ".");
        return newEmail;
    }

    /** Taps the button, confirms the PIN and returns the screen the PIN check opens. */
    private static Activity verifyPin(Activity myAccount, int button, String pin) throws Exception {
        click(myAccount, button);
        Activity verify = Host.next(myAccount);
        type(verify, R.id.pin_entry, pin);
        click(verify, R.id.ok_button);
        return Host.next(verify);
    }

    /** The member types the identifier and PIN on a new sign-in screen and taps Sign in. */
    private static Activity signInOnSplash(String identifier, String pin) throws Exception {
        Activity splash = Host.launch();
        // The splash is returned rather than the next screen, so callers choose whether to step on
        // with Host.next or to check that nothing opened.
        Host.enter(splash, identifier, pin);
        return splash;
    }

    /** Taps the button; the screen it opens shows the page the URL setting names. */
    private static void assertPage(Activity from, int button, int url) throws Exception {
        click(from, button);
        Activity page = Host.next(from);
        WebView webView = (WebView) page.findViewById(R.id.webview);
        // getLastLoadedUrl is the last URL given to the WebView's loadUrl; it is compared with the
        // string resource exactly.
        assertEquals(page.getString(url), shadowOf(webView).getLastLoadedUrl());
        page.finish();
        Host.back(page);
    }
}
