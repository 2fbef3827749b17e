/*
 * Robolectric test for the contact-details screen of a pre-authorised debit agreement, reached
 * from the dashboard through the payment-methods screen. It fills the fields with a mix of valid,
 * blank and invalid values, submits once, and checks that each bad field carries its own message,
 * that a valid field has none, and that no next screen is started.
 */
package com.zenderio.mobile.android.tioclient.ui.payment.preauthdebit;

import static com.zenderio.mobile.android.tioclient.MemberScreens.error;
import static com.zenderio.mobile.android.tioclient.Host.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.zenderio.mobile.android.tioclient.Host;
import com.zenderio.mobile.android.tioclient.library.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The contact details of a pre-authorised debit agreement: every field is checked before the bank form. */
@RunWith(RobolectricTestRunner.class)
public class AddPreAuthDebitVerifyContactInfoTest {

    @Test
    public void blankOrInvalidDetailsAreRefusedEachWithItsMessage() throws Exception {
        Activity dash = Host.signIn("preauth-contact@example.com", "1234");
        Host.click(dash, R.id.dashboard_payment_methods);
        Activity methods = Host.next(dash);
        Host.click(methods, R.id.add_preauth_debit);
        Activity contact = Host.next(methods);
        // A single character is one short of the two-character minimum the message states.
        type(contact, R.id.FirstName, "A");
        type(contact, R.id.LastName, "Lee");
        type(contact, R.id.Address, "200 Bay St");
        // City is deliberately left untyped so its blank-field message can be checked.
        type(contact, R.id.Province, "ON");
        type(contact, R.id.PostalCode, "M5J 2J5");
        // A two-digit phone number is too short to be valid.
        type(contact, R.id.Phone, "12");
        contact.findViewById(R.id.submitButton).performClick();

        assertEquals("First name must have at least 2 characters", error(contact, R.id.FirstName));
        assertEquals("Must not be blank", error(contact, R.id.City));
        assertEquals("Please enter a valid phone number", error(contact, R.id.Phone));
        // The valid last name shows that errors are set only on the fields that fail.
        assertNull(error(contact, R.id.LastName));
        // No activity is started, so the bank form is never reached while any field is wrong.
        assertNull(shadowOf(contact).getNextStartedActivity());
    }
}
