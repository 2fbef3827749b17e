package com.zenderio.tablet.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.EditText;

import com.zenderio.mobile.android.tioclient.Host;
import com.zenderio.mobile.android.tioclient.library.R;
import com.zenderio.mobile.android.tioclient.ui.bills.BillFlow;
import com.zenderio.mobile.android.tioclient.ui.bills.PayWithNewMethodTest;
import com.zenderio.tablet.TabletDash;
import com.zenderio.tablet.TabletDashTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import apiserver.CommerceOps;

/** The tablet's payment panel: what it pays with and what it shows as the choices change. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "large")
public class PaymentFragmentTest {

    /**
     * This PIN is used both for sign-in and by payWithPin on the PIN page.
     */
    private static final String PIN = "2468";

    @Test
    public void choosingAnotherBillReplacesThePanel() throws Exception {
        TabletDash dash = signIn("panel-rechoose", false);
        BillFlow.clickRow(dash, R.id.my_bills_list, "Farm power");
        BillFlow.clickRow(dash, R.id.my_payment_methods_list, "My card");
        // Choosing a second bill after a method must rebuild the panel for the new bill.
        BillFlow.clickRow(dash, R.id.my_bills_list, "Home power");

        // Its bill, and the posting times of its own product group, each with its fee for the card.
        assertTrue(TabletDashTest.words(dash.findViewById(R.id.PayYourBill)).matches("Home power NorthPower Electric 100200301 "
                + "\\$[0-9.,]+ 2 - 3 business days \\$1\\.50 Instant \\$4\\.95 Pay Now"));
        // A tap on a row is no payment there (nor a crash): Pay Now is.
        ((ViewGroup) dash.findViewById(R.id.posting_types)).getChildAt(1).performClick();
        // Tapping a posting-type row must start no activity. Only Pay Now starts a payment.
        assertEquals(null, shadowOf(dash).getNextStartedActivity());
    }

    @Test
    public void aNewCardIsEnteredFirstAndPaysTheBill() throws Exception {
        TabletDash dash = signIn("panel-newcard", false);
        BillFlow.clickRow(dash, R.id.my_bills_list, "Home power");
        BillFlow.clickRow(dash, R.id.my_payment_methods_list, "New Credit Card");
        // The balance is read first because other tests may already have paid this account.
        double balance = CommerceOps.of(Host.server()).balance("NPE", "100200301");

        // The card's range holds for a new card too.
        assertEquals("The payment amount cannot be more than $1,500.00.", TabletDashTest.payNow(dash, "2000"));
        // 40.00 is inside the range, so no alert appears and the new-card entry comes next.
        assertEquals(null, TabletDashTest.payNow(dash, "40.00"));
        PayWithNewMethodTest.newCard(dash, null);
        Activity finalize = Host.next(BillFlow.payWithPin(BillFlow.postingType(Host.next(dash), "NPE"), PIN));

        assertTrue(BillFlow.onSuccessPage(finalize));
        // The balance drops by the typed amount only, here 40; the fee is not taken from it.
        assertEquals(balance - 40, CommerceOps.of(Host.server()).balance("NPE", "100200301"), 0.001);
    }

    @Test
    public void theFeesAreForTheAmountTyped() throws Exception {
        TabletDash dash = signIn("panel-fees", false);
        BillFlow.clickRow(dash, R.id.my_bills_list, "Home power");
        BillFlow.clickRow(dash, R.id.my_payment_methods_list, "My card");

        ((EditText) dash.findViewById(R.id.payment_amount)).setText("250");

        // NorthPower's card fee for 250 in the configuration the server sends (for 5 it is $1.50).
        assertEquals("2 - 3 business days $2.95 Instant $4.95", TabletDashTest.words(dash.findViewById(R.id.posting_types)));
    }

    /** A member with two bills and a stored card (and a bank account) signs in on the tablet. */
    private static TabletDash signIn(String name, boolean bank) throws Exception {
        String email = name + "-" + System.nanoTime() + "@example.com";
        String member = Host.server().addProgramAccount(0, null, 1, email, PIN);
        CommerceOps ops = CommerceOps.of(Host.server());
        // Account 20452 differs from TabletDashTest's 20451, so payments made there leave this
        // bill alone.
        ops.indexAccount(member, "VLE", "20452", "Farm power");
        ops.indexAccount(member, "NPE", "100200301", "Home power");
        ops.addStoredCard(member, "5555555555554444", 6, 2034, "My card");
        // A bank account is stored only when bank is true; every test here passes false.
        if (bank) ops.addStoredBank(member, "021000021", "12345678", "Checking");
        return (TabletDash) Host.signInAs(email, PIN);
    }
}
