/*
 * Drives the bill-payment screens into refusals and checks that nothing was charged or recorded as
 * paid. Each test signs a member in with a bill through the shared BillFlow helper. It then walks
 * the amount, method, posting-type and PIN screens via pay, and asserts on the screen reached, the
 * alert text, the biller balance from ops() and the member's payment rows read by billPaid. The
 * third test cuts the network before the posting-type step and counts matching alerts, so a quote
 * failure reported twice fails it.
 */
package com.zenderio.mobile.android.tioclient.ui.bills;

import static com.zenderio.mobile.android.tioclient.ui.bills.BillFlow.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;

import com.zenderio.mobile.android.tioclient.Host;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Payments the card network or the biller refuses, at the funding and at the bill stage. */
@RunWith(RobolectricTestRunner.class)
public class PaymentErrorsTest {

    /**
     * Per-test BillFlow; signInWithBill sets its memberId, which addStoredCard and billPaid read
     * afterwards, so sign-in must come first.
     */
    final BillFlow member = new BillFlow();

    /** Pays the bill with the stored method; returns the final screen. */
    Activity pay(Activity dashboard, String amount, String method) throws Exception {
        // Host.next turns the amount-and-method screen into the posting-type screen; the posting
        // type must be NPE, the biller the bill was set up under.
        Activity select = amountAndMethod(payBill(dashboard, "Home power"), amount, method);
        return Host.next(payWithPin(postingType(Host.next(select), "NPE"), BillFlow.PIN));
    }

    /**
     * Returns true at the first row whose PaymentType is VendorPayment; rows of any other type are
     * skipped, and a member with no rows gives false.
     */
    static boolean billPaid(String memberId) throws Exception {
        for (JSONObject row : ops().payments(memberId)) {
            if (row.getString("PaymentType").equals("VendorPayment")) return true;
        }
        return false;
    }

    @Test
    public void aDeclinedCardIsRefusedAtThePaymentStage() throws Exception {
        Activity dashboard = member.signInWithBill("NPE", "100200300", 84.37);
        // The stored card is added after sign-in because it needs the memberId sign-in filled; pay
        // selects it by its label.
        ops().addStoredCard(member.memberId, "4000000000000002", 12, 2099, "Old Visa");

        Activity finalize = pay(dashboard, "84.37", "Old Visa");

        assertFalse(onSuccessPage(finalize));
        assertEquals("The payment could not be processed.", alertMessage());
        // Balance is a double, so it is compared within 0.001; still 84.37 means no part of the
        // payment was posted.
        assertEquals(84.37, ops().balance("NPE", "100200300"), 0.001);
        assertFalse(billPaid(member.memberId));
    }

    @Test
    public void anAccountTheBillerBlocksIsRefusedAtTheBillStage() throws Exception {
        // Account 100200399, not the 100200300 used elsewhere, is the one expected to be blocked;
        // it is paid from the stored method labelled My checking.
        Activity finalize = pay(member.signInWithBill("NPE", "100200399", 40.00), "40.00", "My checking");

        assertFalse(onSuccessPage(finalize));
        assertEquals("Payments to this account cannot be accepted.", alertMessage());
        assertEquals(40.00, ops().balance("NPE", "100200399"), 0.001);
        assertFalse(billPaid(member.memberId));
    }

    @Test
    public void aTaxQuoteThatCannotBeFetchedIsReportedOnce() throws Exception {
        Activity dashboard = member.signInWithBill("NPE", "100200300", 84.37);
        Activity select = Host.next(amountAndMethod(payBill(dashboard, "Home power"), "84.37", "My Visa"));
        // The network goes away only after the posting-type screen is reached, so the tax quote
        // fetched when postingType chooses NPE fails.
        shadowOf((ConnectivityManager) Host.app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        postingType(select, "NPE");

        // ShadowDialog keeps every dialog shown during the test, so only alerts still showing with
        // exactly this message are counted; a duplicate would make it 2.
        int alerts = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && dialog.isShowing()
                    && "Unable to retrieve a tax quote at this time".equals(String.valueOf(shadowOf((AlertDialog) dialog).getMessage()))) alerts++;
        }
        assertEquals(1, alerts);
    }
}
