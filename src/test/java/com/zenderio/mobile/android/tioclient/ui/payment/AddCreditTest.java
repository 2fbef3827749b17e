/*
 * Robolectric tests for the credit-card form, opened from the dashboard by a signed-in member.
 * Each test fills the form through fill, taps submit or the help button, then checks an alert, a
 * field error, the help dialog's picture, the activity's result, or that the cache service
 * connection is unbound after leaving. One check looks on the test server through CommerceOps to
 * confirm that a refused card was not stored.
 */
package com.zenderio.mobile.android.tioclient.ui.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.zenderio.mobile.android.tioclient.Host;
import com.zenderio.mobile.android.tioclient.library.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import apiserver.CommerceOps;

/** The card form's rules: the server's number check, the security-code length and its help picture; leaving it. */
@RunWith(RobolectricTestRunner.class)
public class AddCreditTest {

    @Test
    public void numberFailingTheCheckDigitIsRefusedByTheServer() throws Exception {
        Activity card = openCardForm("card-luhn@example.com");
        // This number differs from the accepted 4111111111111111 used below only in its last
        // digit, so the check digit alone makes it fail.
        fill(card, "4111111111111112", "123");
        Host.click(card, R.id.submit);

        assertEquals(card.getString(R.string.error_invalid_card), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // The member id is read back from the server so its stored methods can be counted.
        String member = Host.server().member("card-luhn@example.com").getString("MemberId");
        // Zero stored methods confirms that the refusal stored nothing.
        assertEquals(0, CommerceOps.of(Host.server()).paymentMethods(member).size());
    }

    @Test
    public void shortSecurityCodeIsRefusedBeforeAnyRequest() throws Exception {
        Activity card = openCardForm("card-cvv@example.com");
        // A two-digit code is one short of the three the error message asks for.
        fill(card, "4111111111111111", "12");
        card.findViewById(R.id.submit).performClick();

        assertEquals("CVV Requires at least 3 digits", ((EditText) card.findViewById(R.id.cardholder_cvv)).getError().toString());
        // No service start shows the code was refused on the form, before any request.
        assertNull(shadowOf(Host.app()).peekNextStartedService());
    }

    @Test
    public void securityCodeHelpShowsItsPicture() throws Exception {
        Activity card = openCardForm("card-help@example.com");
        card.findViewById(R.id.help_cvv).performClick();

        AlertDialog help = ShadowAlertDialog.getLatestAlertDialog();
        // The help dialog's view is the ImageView itself, and its drawable must come from the
        // secure_code resource.
        ImageView picture = (ImageView) shadowOf(help).getView();
        assertEquals(R.drawable.secure_code, shadowOf(picture.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void cardCheckedWhileTheMemberIsAwayIsStillReturned() throws Exception {
        Activity card = openCardForm("card-away@example.com");
        fill(card, "4111111111111111", "123");
        card.findViewById(R.id.submit).performClick();
        // The pause lands between the tap and Host.run, so the server's reply arrives while the
        // form is not in front.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(card);
        Host.run();

        assertTrue(card.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(card).getResultCode());
    }

    @Test
    public void leavingTheFormLetsGoOfTheCache() throws Exception {
        AddCredit card = (AddCredit) openCardForm("card-leave@example.com");
        card.finish();
        // finish followed by Host.back takes the form through its teardown, after which its cache
        // connection must be gone from the app's bound connections.
        Host.back(card);

        assertFalse(shadowOf(Host.app()).getBoundServiceConnections().contains(card.mCacheServiceConnection));
    }

    /** A signed-in member opens the card form as the payment flow does. */
    private static Activity openCardForm(String email) throws Exception {
        Activity dash = Host.signIn(email, "1234");
        AddCredit.getCreditCard(dash);
        return Host.next(dash);
    }

    /**
     * Fills every card field with fixed values; the expiry is typed as four digits with no
     * separator, and only the number and security code vary.
     */
    private static void fill(Activity card, String number, String cvv) {
        ((EditText) card.findViewById(R.id.first_name)).setText("Ann");
        ((EditText) card.findViewById(R.id.last_name)).setText("Lee");
        ((EditText) card.findViewById(R.id.card_number)).setText(number);
        ((EditText) card.findViewById(R.id.expiry)).setText("1230");
        ((EditText) card.findViewById(R.id.cardholder_cvv)).setText(cvv);
        ((EditText) card.findViewById(R.id.ZipCode)).setText("78701");
        ((EditText) card.findViewById(R.id.account_nickname)).setText("Visa");
    }
}
