package com.zenderio.mobile.android.tioclient.ui.bills;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.zenderio.mobile.android.tioclient.Host;
import com.zenderio.mobile.android.tioclient.library.R;

import org.robolectric.shadows.ShadowAlertDialog;

import apiserver.CommerceOps;

/** Steps a member takes on the bill screens, for the tests of paying, history and autopay. */
public class BillFlow {

    /**
     * One PIN serves every member made here, so signInAgain and payWithPin can use it without
     * passing it around.
     */
    public static final String PIN = "2468";
    public String email;
    public String memberId;
    public String cardId, bankId;

    public static CommerceOps ops() throws Exception {
        return CommerceOps.of(Host.server());
    }

    /** A member whose bill and stored methods are on the server before signing in; returns the dashboard. */
    public Activity signInWithBill(String productCode, String accountNumber, double balance) throws Exception {
        // nanoTime makes each call a new member on the shared server, so tests never see each
        // other's bills or payments.
        email = "pay" + System.nanoTime() + "@example.com";
        // The returned id is what the bill index and the stored methods below are attached to.
        memberId = Host.server().addProgramAccount(0, null, 1, email, PIN);
        ops().setBalance(productCode, accountNumber, balance);
        ops().indexAccount(memberId, productCode, accountNumber, "Home power");
        // The nicknames "My Visa" and "My checking" are the row texts the tests pick in the method
        // list.
        cardId = ops().addStoredCard(memberId, "4111111111111111", 12, 2099, "My Visa");
        bankId = ops().addStoredBank(memberId, "021000021", "123456789", "My checking");
        return Host.signInAs(email, PIN);
    }

    /** The same member signs in again, in a new run of the app; returns the dashboard. */
    public Activity signInAgain() throws Exception {
        return Host.signInAs(email, PIN);
    }

    /** From the dashboard to the bill's screen. */
    public static Activity viewBill(Activity dashboard, String nickname) throws Exception {
        Activity myBills = Host.next(Host.click(dashboard, R.id.dashboard_my_bills));
        clickRow(myBills, R.id.my_bills_list, nickname);
        return Host.next(myBills);
    }

    /** Clicks the row of the list whose view shows the text. */
    public static void clickRow(Activity activity, int listId, String text) throws Exception {
        ListView list = (ListView) activity.findViewById(listId);
        // Rows are built from the adapter with no view to reuse, not read from the list's
        // children, so a row that is not laid out is still found.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (shows(row, text)) {
                // The adapter's own item id goes to the listener, as a real tap would give it.
                list.performItemClick(row, i, list.getAdapter().getItemId(i));
                Host.run();
                return;
            }
        }
        // Only the first row that shows the text is clicked; none at all fails the test.
        throw new AssertionError("No row shows " + text);
    }

    /**
     * Searches the view and all its descendants, depth first; "contains" means a text that is part
     * of a longer one also matches.
     */
    public static boolean shows(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** From the dashboard to the amount screen of the bill. */
    public static Activity payBill(Activity dashboard, String nickname) throws Exception {
        return Host.next(Host.click(viewBill(dashboard, nickname), R.id.pay_bill));
    }

    /** Types the amount and picks the method; returns the screen that opens. */
    public static Activity amountAndMethod(Activity payBill, String amount, String method) throws Exception {
        ((EditText) payBill.findViewById(R.id.payment_amount)).setText(amount);
        Activity select = Host.next(Host.click(payBill, R.id.select_payment_method));
        clickRow(select, R.id.my_payment_methods_list, method);
        return select;
    }

    /** Picks the posting type of the product; returns the preview. */
    public static Activity postingType(Activity selectPostingType, String productCode) throws Exception {
        ViewGroup types = (ViewGroup) selectPostingType.findViewById(R.id.posting_types);
        // The posting type views carry the product code as their tag, for example "NPE" or
        // "NPE-R"; a code with no view gives null here and the test stops.
        types.findViewWithTag(productCode).performClick();
        Host.run();
        return Host.next(selectPostingType);
    }

    /** Pay on the preview, the PIN at the check; returns the screen that opens. */
    public static Activity payWithPin(Activity preview, String pin) throws Exception {
        Activity verify = Host.next(Host.click(preview, R.id.pay_bill_button));
        ((EditText) verify.findViewById(R.id.pin_entry)).setText(pin);
        // Returns the PIN screen itself, so the caller asks Host.next for the screen the payment
        // opens.
        Host.click(verify, R.id.ok_button);
        return verify;
    }

    public static boolean onSuccessPage(Activity finalize) {
        // Child 1 of the flipper is the success page; any other child means the payment did not
        // finish.
        return ((ViewFlipper) finalize.findViewById(R.id.finalize_bill_view_flipper)).getDisplayedChild() == 1;
    }

    public static String alertMessage() {
        // Reads only the most recent alert dialog; with none shown this throws.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }
}
