/*
 * Pays a NPE bill of 100.00 by card, then opens the payment history from the dashboard, opens the
 * receipt for that payment and e-mails it. The history screen is recreated after the application's
 * cached payments are cleared, so it must fetch them again before its row can be clicked. The
 * receipt and the sent e-mail are then checked against the server's records through ops().
 */
package com.zenderio.mobile.android.tioclient.ui;

import static com.zenderio.mobile.android.tioclient.Host.click;
import static com.zenderio.mobile.android.tioclient.ui.bills.BillFlow.*;
import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.zenderio.mobile.android.tioclient.Host;
import com.zenderio.mobile.android.tioclient.TioClientApplication;
import com.zenderio.mobile.android.tioclient.library.R;
import com.zenderio.mobile.android.tioclient.ui.bills.BillFlow;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The member's payment history, a receipt and e-mailing it. */
@RunWith(RobolectricTestRunner.class)
public class MyPaymentHistoryActivityTest {

    /**
     * Holds the member id and e-mail that the server-side checks at the end are matched against.
     */
    final BillFlow member = new BillFlow();

    @Test
    public void listsThePaymentAndEmailsItsReceipt() throws Exception {
        Activity dashboard = member.signInWithBill("NPE", "100200301", 152.10);
        Activity select = amountAndMethod(payBill(dashboard, "Home power"), "100.00", "My Visa");
        click(Host.next(payWithPin(postingType(Host.next(select), "NPE"), BillFlow.PIN)), R.id.accept);

        Activity history = Host.next(click(dashboard, R.id.dashboard_payment_history));
        // made anew from its saved state in a new process, which holds no payments yet
        TioClientApplication.getInstance().setMemberPayments(null);
        // Host.run after recreate lets the new fetch finish before the row is looked up.
        history = Host.recreate(history);
        Host.run();
        clickRow(history, R.id.my_payment_history_list, "Home power");
        Activity receipt = Host.next(history);

        // card fee 1.50 on 100.00, sales tax 0.12 on the fee
        assertEquals("$101.62", text(receipt, R.id.total_paid_1));
        assertEquals("$100.00", text(receipt, R.id.amount_applied));
        // The fee shown is the card fee plus its tax, 1.50 + 0.12 = 1.62, and the total adds it to
        // the amount: 100.00 + 1.62 = 101.62.
        assertEquals("$1.62", text(receipt, R.id.fee_applied));
        assertEquals("100200301", text(receipt, R.id.accountnum));
        click(receipt, R.id.emailReceiptButton);
        // Exactly one receipt must be sent, to the member's address, under the same session id as
        // the payment.
        List<JSONObject> sent = ops().receiptsSent(member.memberId);
        assertEquals(1, sent.size());
        assertEquals(member.email, sent.get(0).getString("To"));
        assertEquals(ops().payments(member.memberId).get(0).getString("SessionId"), sent.get(0).getString("SessionId"));
    }
}
