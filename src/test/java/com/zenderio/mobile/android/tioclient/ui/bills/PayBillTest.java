/*
 * Pays bills end to end through the BillFlow screens. The member's bill, card and bank account are
 * set on the server before sign-in, and each test checks the preview's fee and total, the success
 * page and what the server recorded. ops() reads back the account balance and the member's payment
 * rows: the charge to the method comes first and the payment to the biller second. The tests cover
 * card and bank methods, rush and standard posting types, a comma-decimal locale, the card
 * maximum, a fee-free payment, and the rating screen with the new session that follows a payment.
 */
package com.zenderio.mobile.android.tioclient.ui.bills;

import static com.zenderio.mobile.android.tioclient.Host.click;
import static com.zenderio.mobile.android.tioclient.ui.bills.BillFlow.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.zenderio.mobile.android.tioclient.Host;
import com.zenderio.mobile.android.tioclient.library.R;
import com.zenderio.mobile.android.tioclient.ui.RateTheApp;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Locale;

/** Paying a bill from My bills: amount, method, posting type, preview, PIN, payment, receipt. */
@RunWith(RobolectricTestRunner.class)
public class PayBillTest {

    /**
     * JUnit makes a new instance for each test, so every test gets its own member and email.
     */
    final BillFlow member = new BillFlow();
    /**
     * Captured when the instance is made, before a test changes the default. It is restored after
     * each test so a German default cannot reach the other tests.
     */
    final Locale locale = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    @Test
    public void paysABillWithAStoredCardOnTheRushPostingType() throws Exception {
        Activity dashboard = member.signInWithBill("NPE", "100200300", 84.37);

        // The stored card is picked by the nickname signInWithBill gave it. "NPE-R" is the rush
        // posting type and "NPE" the standard one.
        Activity select = amountAndMethod(payBill(dashboard, "Home power"), "84.37", "My Visa");
        Activity preview = postingType(Host.next(select), "NPE-R");
        // rush card fee 4.95, sales tax 8.25% of the fee 0.41
        assertEquals("$84.37", text(preview, R.id.payment_amount));
        assertEquals("$4.95", text(preview, R.id.fees));
        // 84.37 + 4.95 fee + 0.41 tax = 89.73.
        assertEquals("$89.73", text(preview, R.id.total));

        Activity finalize = Host.next(payWithPin(preview, PIN));
        assertTrue(onSuccessPage(finalize));
        assertEquals("$89.73", text(finalize, R.id.total));
        // The whole 84.37 due was paid, so the biller balance drops to zero; the fee and tax do
        // not touch it.
        assertEquals(0.0, ops().balance("NPE", "100200300"), 0.001);
        List<JSONObject> rows = ops().payments(member.memberId);
        // Row 0 is the card charge for the total with fee and tax, and row 1 is the payment to the
        // rush product.
        assertEquals("CardPayment", rows.get(0).getString("PaymentType"));
        assertEquals(89.73, rows.get(0).getJSONObject("PaymentAmount").getDouble("Value"), 0.001);
        assertEquals("VendorPayment", rows.get(1).getString("PaymentType"));
        assertEquals("NorthPower Electric Rush", rows.get(1).getString("ProductName"));
    }

    @Test
    public void aDeviceInACommaLocaleOffersAndSendsItsAmountsWithADot() throws Exception {
        Locale.setDefault(Locale.GERMANY);
        // Germany writes decimals with a comma, yet the amount field must show a dot.
        Activity payBill = payBill(member.signInWithBill("NPE", "100200300", 84.37), "Home power");
        // the amount due is offered in the form the amount check takes
        assertEquals("84.37", text(payBill, R.id.payment_amount));
        Activity select = amountAndMethod(payBill, "84.37", "My Visa");

        // The rest of the flow on one line: the rush type, the PIN, then the success page, with
        // the same 89.73 total as in the card test.
        assertTrue(onSuccessPage(Host.next(payWithPin(postingType(Host.next(select), "NPE-R"), PIN))));
        assertEquals(0.0, ops().balance("NPE", "100200300"), 0.001);
        assertEquals(89.73, ops().payments(member.memberId).get(0).getJSONObject("PaymentAmount").getDouble("Value"), 0.001);
    }

    @Test
    public void paysABillWithAStoredBankAccount() throws Exception {
        Activity dashboard = member.signInWithBill("NPE", "100200301", 152.10);

        // Pays 52.10 of 152.10, leaving 100.00 on the account; 52.10 + 0.50 + 0.04 = 52.64.
        Activity select = amountAndMethod(payBill(dashboard, "Home power"), "52.10", "My checking");
        Activity preview = postingType(Host.next(select), "NPE");
        // bank fee 0.50, tax 0.04
        assertEquals("$52.64", text(preview, R.id.total));

        Activity finalize = Host.next(payWithPin(preview, PIN));
        assertTrue(onSuccessPage(finalize));
        assertEquals(100.0, ops().balance("NPE", "100200301"), 0.001);
        List<JSONObject> rows = ops().payments(member.memberId);
        // A bank method gives a BankPayment row, and the standard posting type gives the product
        // name without the rush suffix.
        assertEquals("BankPayment", rows.get(0).getString("PaymentType"));
        assertEquals("NorthPower Electric", rows.get(1).getString("ProductName"));
    }

    @Test
    public void afterAPaymentTheAppSignsInAgainAndTheRatingOpensTheStore() throws Exception {
        Activity dashboard = member.signInWithBill("VLE", "20452", 97.65);
        Activity select = amountAndMethod(payBill(dashboard, "Home power"), "20.00", "My Visa");
        Activity finalize = Host.next(payWithPin(postingType(Host.next(select), "VLE"), PIN));
        // The session recorded with the first payment, read while the member is still on the
        // success page.
        String paidSession = ops().payments(member.memberId).get(0).getString("SessionId");

        // Accepting on the success page finishes it and opens the rating screen.
        click(finalize, R.id.accept);

        Activity rate = Host.next(finalize);
        assertEquals(RateTheApp.class, rate.getClass());
        assertTrue(finalize.isFinishing());
        click(rate, R.id.rate);
        Intent store = shadowOf(rate).getNextStartedActivity();
        // The rate button starts an intent to the store page of this app's own package.
        assertEquals("market://details?id=" + Host.app().getPackageName(), store.getDataString());
        // the next payment goes in the new session, through a new transaction
        String session = PreferenceManager.getDefaultSharedPreferences(Host.app()).getString("session_id", paidSession);
        assertFalse(paidSession.equals(session));
        select = amountAndMethod(payBill(dashboard, "Home power"), "10.00", "My Visa");
        assertTrue(onSuccessPage(Host.next(payWithPin(postingType(Host.next(select), "VLE"), PIN))));
        // Rows 0 and 1 belong to the first payment, so row 3 is the second row of the second
        // payment, and it must carry the new session.
        assertEquals(session, ops().payments(member.memberId).get(3).getString("SessionId"));
    }

    @Test
    public void anAmountAboveTheCardMaximumIsRefusedWithItsMessage() throws Exception {
        Activity dashboard = member.signInWithBill("NPE", "100200300", 84.37);

        // 1600 is above the card maximum of 1,500.00, so the check refuses it with an alert.
        Activity select = amountAndMethod(payBill(dashboard, "Home power"), "1600", "My Visa");

        assertEquals("The payment amount cannot be more than $1,500.00.", alertMessage());
        // No screen is started after the refusal, so the member stays on the method list.
        assertNull(shadowOf(select).getNextStartedActivity());
    }

    @Test
    public void aPaymentWithoutAFeeShowsItsAmountAndNoFee() throws Exception {
        Activity dashboard = member.signInWithBill("CVW", "778812", 38.20);

        Activity select = amountAndMethod(payBill(dashboard, "Home power"), "38.20", "My checking");
        Activity preview = postingType(Host.next(select), "CVW");
        // isShown also checks the ancestors. With no fee, the fee row is hidden while the amount
        // stays visible.
        assertTrue(preview.findViewById(R.id.payment_amount).isShown());
        assertFalse(preview.findViewById(R.id.fees).isShown());

        Activity finalize = Host.next(payWithPin(preview, PIN));
        assertTrue(onSuccessPage(finalize));
        assertTrue(finalize.findViewById(R.id.payment_amount).isShown());
        // With no fee, the amount on the receipt equals the bill due, 38.20.
        assertEquals("$38.20", text(finalize, R.id.payment_amount));
    }
}
