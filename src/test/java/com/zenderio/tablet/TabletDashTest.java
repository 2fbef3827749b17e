package com.zenderio.tablet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import org.json.JSONObject;

import com.zenderio.mobile.android.tioclient.Host;
import com.zenderio.mobile.android.tioclient.library.R;
import com.zenderio.mobile.android.tioclient.ui.bills.BillFlow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import apiserver.CommerceOps;

/** The tablet dashboard's jobs on a large screen, from the sign-in screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge")
public class TabletDashTest {

    /**
     * The same PIN signs the member in and confirms each payment on the PIN page, so both steps
     * must use this value.
     */
    static final String PIN = "1357";

    /** The bill's row (its balance follows the payments of other tests) and the panel once it is filled. */
    static final String BILL_ROW = "\\[Farm power Valley Electric Co-op 20451 \\$[0-9.,]+\\]";
    /**
     * $2.25 is the same-day fee for the stored Visa. It is added to each payment below: 25.00
     * becomes 27.25, and 30.00 becomes 32.25.
     */
    static final String PANEL = "Farm power Valley Electric Co-op 20451 \\$[0-9.,]+ Same business day \\$2\\.25 Pay Now";

    /** The signed-in member's id on the server. */
    String member;

    @Test
    public void afterSignInTheDashboardShowsBillsMethodsAndHistory() throws Exception {
        TabletDash dash = signInWithBillAndCard("tablet-show");

        assertTrue(rows(dash, R.id.my_bills_list).matches(BILL_ROW));
        // The blank entry between the stored card and the "New" rows is a row whose visible texts
        // are all empty, so words() gives "" for it.
        assertEquals("[My Visa xxxx-1111 CreditCard, , New Credit Card, New Bank Account]", rows(dash, R.id.my_payment_methods_list));
        assertEquals("[]", rows(dash, R.id.my_payment_history));
        // Pay Now stays hidden until both a bill and a payment method have been chosen.
        assertFalse(dash.findViewById(R.id.pay_now).isShown());
    }

    @Test
    public void aPaymentMadeOnThePanelGoesThroughAndShowsInTheHistory() throws Exception {
        TabletDash dash = signInWithBillAndCard("tablet-pay");
        // Row 0 of each list is the Farm power bill and the My Visa card. Choosing both fills the
        // panel.
        Host.clickItem((AdapterView<?>) dash.findViewById(R.id.my_bills_list), 0);
        Host.clickItem((AdapterView<?>) dash.findViewById(R.id.my_payment_methods_list), 0);
        assertTrue(words(dash.findViewById(R.id.PayYourBill)).matches(PANEL));

        // 9.99 is under the $10.00 minimum, so an alert comes back and no next activity starts.
        assertEquals("The payment amount must be at least $10.00.", payNow(dash, "9.99"));
        assertEquals(null, shadowOf(dash).getNextStartedActivity());

        payOnThePanel(dash, "25.00");
        List<JSONObject> payments = CommerceOps.of(Host.server()).payments(member);
        // The recorded amount is negative and includes the fee: 25.00 + 2.25 = 27.25.
        assertEquals("VendorPayment Farm power -27.25", payments.get(1).getString("PaymentType") + " "
                + payments.get(1).getString("IndexedNickname") + " " + payments.get(1).getJSONObject("PaymentAmount").getDouble("Value"));
        assertTrue(rows(dash, R.id.my_payment_history).matches("\\[Farm power Valley Electric Co-op .* \\$27\\.25\\]"));

        // The payment's sign-in cleared the stored methods; the dashboard has them again for a second payment.
        Host.clickItem((AdapterView<?>) dash.findViewById(R.id.my_payment_methods_list), 0);
        payOnThePanel(dash, "30.00");
        // 30.00 + 2.25 = 32.25. The second payment is read at index 3, where the first was read at
        // index 1.
        assertEquals(-32.25, CommerceOps.of(Host.server()).payments(member).get(3).getJSONObject("PaymentAmount").getDouble("Value"), 0.001);
    }

    @Test
    public void recreatingTheDashboardKeepsTheChosenBillAndMethod() throws Exception {
        TabletDash dash = signInWithBillAndCard("tablet-keep");
        Host.clickItem((AdapterView<?>) dash.findViewById(R.id.my_bills_list), 0);
        Host.clickItem((AdapterView<?>) dash.findViewById(R.id.my_payment_methods_list), 0);

        TabletDash again = (TabletDash) Host.recreate(dash);
        Host.run();

        assertEquals("Farm power", again.getState().getBillPayAccount().getAccountNickname());
        assertEquals("My Visa", again.getState().getPaymentMethod().GetNickName());
        assertTrue(words(again.findViewById(R.id.PayYourBill)).matches(PANEL));
        assertTrue(rows(again, R.id.my_bills_list).matches(BILL_ROW));
    }

    // ---- steps ----

    /**
     * A member with a Valley Electric bill and a stored Visa signs in. The member is made first so
     * that its bill and card are on the server before sign-in.
     */
    TabletDash signInWithBillAndCard(String name) throws Exception {
        // nanoTime keeps each run's member new, because the server and its balances are shared
        // across tests.
        String email = name + "-" + System.nanoTime() + "@example.com";
        member = Host.server().addProgramAccount(0, null, 1, email, PIN);
        CommerceOps ops = CommerceOps.of(Host.server());
        // "VLE" must match the posting-type product passed to payOnThePanel.
        ops.indexAccount(member, "VLE", "20451", "Farm power");
        ops.addStoredCard(member, "4111111111111111", 12, 2035, "My Visa");
        return (TabletDash) Host.signInAs(email, PIN);
    }

    /** Pays the chosen bill with the chosen method from the panel, through the success page back to the dashboard. */
    void payOnThePanel(TabletDash dash, String amount) throws Exception {
        // A null result means no alert appeared, so the amount was accepted.
        assertEquals(null, payNow(dash, amount));
        Activity finalize = Host.next(BillFlow.payWithPin(BillFlow.postingType(Host.next(dash), "VLE"), PIN));
        assertTrue(BillFlow.onSuccessPage(finalize));
        // Back from the success page must return to this same dashboard instance, not a new one.
        assertSame(dash, Host.back(Host.click(finalize, R.id.accept)));
    }

    /** Types the amount on the payment panel and taps Pay Now; returns the message of the alert it brings, if any. */
    public static String payNow(Activity dash, String amount) throws Exception {
        // Without the reset, an alert left from an earlier tap would be returned as this tap's
        // message.
        ShadowAlertDialog.reset();
        ((EditText) dash.findViewById(R.id.payment_amount)).setText(amount);
        Host.click(dash, R.id.pay_now);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        return alert == null ? null : shadowOf(alert).getMessage().toString();
    }

    /** The texts shown in a view, space-separated. */
    public static String words(View view) {
        // Only this view's own visibility is checked. A hidden view gives "", and so do all its
        // children.
        if (view.getVisibility() != View.VISIBLE) return "";
        // TextView is tested before ViewGroup, so an EditText or Button yields its trimmed text
        // and is not walked further.
        if (view instanceof TextView) return ((TextView) view).getText().toString().trim();
        StringBuilder out = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String w = words(((ViewGroup) view).getChildAt(i));
                // Empty children are skipped, so the texts "a", "" and "b" give "a b", not "a  b".
                if (!w.isEmpty()) out.append(out.length() == 0 ? "" : " ").append(w);
            }
        }
        return out.toString();
    }

    /** The texts of a list's rows. */
    public static String rows(Activity activity, int listId) {
        ListView list = (ListView) activity.findViewById(listId);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getCount(); i++) {
            // Each row is built fresh from the adapter with no recycled view, so rows off screen
            // count too. An empty list gives "[]".
            out.append(i == 0 ? "" : ", ").append(words(list.getAdapter().getView(i, null, list)));
        }
        return "[" + out + "]";
    }
}
