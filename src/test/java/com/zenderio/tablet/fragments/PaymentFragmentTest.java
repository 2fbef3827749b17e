package com.zenderio.tablet.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.zenderio.mobile.android.api.enums.ApiIntentExtraKey;
import com.zenderio.mobile.android.tioclient.Host;
import com.zenderio.mobile.android.tioclient.indexedpayments.methods.PaymentMethod;
import com.zenderio.mobile.android.tioclient.library.R;
import com.zenderio.mobile.android.tioclient.ui.bills.BillFlow;
import com.zenderio.mobile.android.tioclient.ui.bills.PayWithNewMethodTest;
import com.zenderio.mobile.android.tioclient.ui.bills.SelectPostingType;
import com.zenderio.tablet.TabletDash;
import com.zenderio.tablet.TabletDashTest;

import java.math.BigDecimal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import apiserver.CommerceOps;

/** The tablet's payment panel: what it pays with and what it shows as the choices change. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "large")
public class PaymentFragmentTest {

    private static final String PIN = "2468";

    @Test
    public void theAmountIsCheckedAgainstTheRangeOfTheChosenMethodsType() throws Exception {
        TabletDash dash = signIn("panel-range", true);
        choose(dash, R.id.my_bills_list, "Farm power");
        choose(dash, R.id.my_payment_methods_list, "My card");

        assertEquals("The payment amount cannot be more than $1,000.00.", TabletDashTest.payNow(dash, "1500"));
        choose(dash, R.id.my_payment_methods_list, "Checking");
        assertEquals(null, TabletDashTest.payNow(dash, "1500"));

        Intent next = shadowOf(dash).getNextStartedActivity();
        assertEquals(SelectPostingType.class.getName(), next.getComponent().getClassName());
        assertEquals(new BigDecimal("1500"), next.getSerializableExtra(ApiIntentExtraKey.Amount.toValue()));
        assertEquals("Checking", ((PaymentMethod) next.getParcelableExtra(ApiIntentExtraKey.PaymentMethod.toValue())).GetNickName());
    }

    @Test
    public void choosingAnotherBillReplacesThePanel() throws Exception {
        TabletDash dash = signIn("panel-rechoose", false);
        choose(dash, R.id.my_bills_list, "Farm power");
        choose(dash, R.id.my_payment_methods_list, "My card");
        choose(dash, R.id.my_bills_list, "Home power");

        // Its bill, and the posting times of its own product group, each with its fee for the card.
        assertTrue(TabletDashTest.words(dash.findViewById(R.id.PayYourBill)).matches("Home power NorthPower Electric 100200301 "
                + "\\$[0-9.,]+ 2 - 3 business days \\$1\\.50 Instant \\$4\\.95 Pay Now"));
        // A tap on a row is no payment there (nor a crash): Pay Now is.
        ((ViewGroup) dash.findViewById(R.id.posting_types)).getChildAt(1).performClick();
        assertEquals(null, shadowOf(dash).getNextStartedActivity());
    }

    @Test
    public void aNewCardIsEnteredFirstAndPaysTheBill() throws Exception {
        TabletDash dash = signIn("panel-newcard", false);
        choose(dash, R.id.my_bills_list, "Home power");
        choose(dash, R.id.my_payment_methods_list, "New Credit Card");
        double balance = CommerceOps.of(Host.server()).balance("NPE", "100200301");

        // The card's range holds for a new card too.
        assertEquals("The payment amount cannot be more than $1,500.00.", TabletDashTest.payNow(dash, "2000"));
        assertEquals(null, TabletDashTest.payNow(dash, "40.00"));
        PayWithNewMethodTest.newCard(dash, null);
        Activity finalize = Host.next(BillFlow.payWithPin(BillFlow.postingType(Host.next(dash), "NPE"), PIN));

        assertTrue(BillFlow.onSuccessPage(finalize));
        assertEquals(balance - 40, CommerceOps.of(Host.server()).balance("NPE", "100200301"), 0.001);
    }

    @Test
    public void theFeesAreForTheAmountTyped() throws Exception {
        TabletDash dash = signIn("panel-fees", false);
        choose(dash, R.id.my_bills_list, "Home power");
        choose(dash, R.id.my_payment_methods_list, "My card");

        ((EditText) dash.findViewById(R.id.payment_amount)).setText("250");

        // NorthPower's card fee for 250 in the configuration the server sends (for 5 it is $1.50).
        assertEquals("2 - 3 business days $2.95 Instant $4.95", TabletDashTest.words(dash.findViewById(R.id.posting_types)));
    }

    /** A member with two bills and a stored card (and a bank account) signs in on the tablet. */
    private static TabletDash signIn(String name, boolean bank) throws Exception {
        String email = name + "-" + System.nanoTime() + "@example.com";
        String member = Host.server().addProgramAccount(0, null, 1, email, PIN);
        CommerceOps ops = CommerceOps.of(Host.server());
        ops.indexAccount(member, "VLE", "20452", "Farm power");
        ops.indexAccount(member, "NPE", "100200301", "Home power");
        ops.addStoredCard(member, "5555555555554444", 6, 2034, "My card");
        if (bank) ops.addStoredBank(member, "021000021", "12345678", "Checking");
        return (TabletDash) Host.signInAs(email, PIN);
    }

    /** Taps the row of a list that starts with the text. */
    private static void choose(TabletDash dash, int listId, String text) throws Exception {
        ListView list = (ListView) dash.findViewById(listId);
        for (int i = 0; i < list.getCount(); i++) {
            if (TabletDashTest.words(list.getAdapter().getView(i, null, list)).startsWith(text)) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getItemIdAtPosition(i));
                Host.run();
                return;
            }
        }
        throw new AssertionError("No row " + text);
    }
}
