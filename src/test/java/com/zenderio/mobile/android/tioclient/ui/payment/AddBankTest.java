/*
 * Robolectric tests that drive the bank-account form as a signed-in member would, against the test
 * server reached through Host. Each test opens the form from the dashboard, fills it and taps the
 * add button, then checks one of three outcomes: a field error with no service started, an alert
 * carrying the server's message, or the next screen and its result. openBankForm signs in and
 * opens the form, and openVerifyScreen goes one step further to the confirming screen. Each test
 * signs in with its own address, so members stored on the server stay apart between tests.
 */
package com.zenderio.mobile.android.tioclient.ui.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.EditText;

import androidx.test.platform.app.InstrumentationRegistry;

import com.zenderio.mobile.android.api.pojo.PreAuthDebitAgreement;
import com.zenderio.mobile.android.tioclient.Host;
import com.zenderio.mobile.android.tioclient.library.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The bank form's rules: the required fields, the confirmation and the server's routing check; then the stored account's reply. */
@RunWith(RobolectricTestRunner.class)
public class AddBankTest {

    @Test
    public void differingConfirmationIsRefusedBeforeAnyRequest() throws Exception {
        Activity bank = openBankForm("bank-confirm@example.com");
        // The confirmation differs from the account number only in its last digit, so that
        // mismatch alone has to be enough for the form to refuse.
        fill(bank, "021000021", "12345678", "12345679");
        bank.findViewById(R.id.add_bank_account).performClick();

        assertEquals(bank.getString(R.string.error_account_number_does_not_match),
                ((EditText) bank.findViewById(R.id.verify_account_number)).getError().toString());
        // No queued service start shows that the refusal happened on the screen before any request
        // left the form.
        assertNull(shadowOf(Host.app()).peekNextStartedService());
    }

    @Test
    public void routingNumberFailingItsCheckIsRefusedByTheServer() throws Exception {
        Activity bank = openBankForm("bank-routing@example.com");
        // This routing number differs from the accepted one used elsewhere only in its last digit,
        // and the confirmation matches, so only the server's routing check is left to refuse it.
        fill(bank, "021000022", "12345678", "12345678");
        Host.click(bank, R.id.add_bank_account);

        assertEquals(bank.getString(R.string.error_2504), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // No next activity means the member stays on the form after the refusal.
        assertNull(shadowOf(bank).getNextStartedActivity());
    }

    @Test
    public void emptyNicknameIsRefusedOnTheFormWithoutRouting() throws Exception {
        Activity dash = Host.signIn("bank-preauth-nickname@example.com", "1234");
        // Opening the form through addBankAccount with an empty agreement gives the variant with
        // transit and institution numbers instead of a routing number, as the fields typed below
        // show.
        AddBank.addBankAccount(dash, new PreAuthDebitAgreement());
        Activity bank = Host.next(dash);
        // Every field except the nickname is filled, so the nickname is the only field left to
        // refuse.
        Host.type(bank, R.id.customer_name, "Ann Lee", R.id.transit_number, "00012", R.id.financial_institution_number, "003",
                R.id.account_number, "7654321", R.id.verify_account_number, "7654321");
        bank.findViewById(R.id.add_bank_account).performClick();

        assertEquals("Required", ((EditText) bank.findViewById(R.id.account_nickname)).getError().toString());
        assertNull(shadowOf(Host.app()).peekNextStartedService());
    }

    @Test
    public void bankCheckedWhileTheMemberIsAwayStillGoesOnToConfirm() throws Exception {
        Activity bank = openBankForm("bank-check-away@example.com");
        fill(bank, "021000021", "12345678", "12345678");
        bank.findViewById(R.id.add_bank_account).performClick();
        // The pause comes after the tap but before Host.run lets the queued work finish, so the
        // reply arrives while the screen is no longer in front.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(bank);
        Host.run();

        // The form still moves on to VerifyBank even though it was paused when the check returned.
        assertEquals(VerifyBank.class.getName(), shadowOf(bank).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void accountStoredWhileTheMemberIsAwayIsStillReturned() throws Exception {
        Activity verify = openVerifyScreen("bank-away@example.com");
        verify.findViewById(R.id.add_bank_account).performClick();
        // Same pattern as above: the stored-account reply lands only after the confirming screen
        // has been paused.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(verify);
        Host.run();

        assertTrue(verify.isFinishing());
        // The confirming screen ends with RESULT_OK despite the pause.
        assertEquals(Activity.RESULT_OK, shadowOf(verify).getResultCode());
    }

    @Test
    public void failedStoreTakesTheWaitAway() throws Exception {
        Activity verify = openVerifyScreen("bank-offline@example.com");
        // Removing the active network is how this test makes the store fail; the expected alert is
        // the error_1100 message.
        shadowOf((ConnectivityManager) verify.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Host.click(verify, R.id.add_bank_account);

        assertEquals(verify.getString(R.string.error_1100), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // No ProgressDialog is still showing, so the wait shown during the request is also
        // dismissed on failure.
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
    }

    /** A signed-in member fills the bank form to be saved and comes to the screen that confirms it. */
    private static Activity openVerifyScreen(String email) throws Exception {
        Activity bank = openBankForm(email);
        fill(bank, "021000021", "12345678", "12345678");
        // A valid form leads to the confirming screen, which is what the two stored-account tests
        // start from.
        return Host.next(Host.click(bank, R.id.add_bank_account));
    }

    /** A signed-in member opens the bank form as the payment flow does. */
    private static Activity openBankForm(String email) throws Exception {
        Activity dash = Host.signIn(email, "1234");
        AddBank.getBankInfo(dash, null);
        return Host.next(dash);
    }

    /**
     * Fills the routing-number variant of the form with a fixed name and nickname; only the
     * routing number, the account number and its confirmation vary between tests.
     */
    private static void fill(Activity bank, String routing, String account, String confirmation) {
        ((EditText) bank.findViewById(R.id.customer_name)).setText("Ann Lee");
        ((EditText) bank.findViewById(R.id.routing_number)).setText(routing);
        ((EditText) bank.findViewById(R.id.account_number)).setText(account);
        ((EditText) bank.findViewById(R.id.verify_account_number)).setText(confirmation);
        ((EditText) bank.findViewById(R.id.account_nickname)).setText("Checking");
    }
}
