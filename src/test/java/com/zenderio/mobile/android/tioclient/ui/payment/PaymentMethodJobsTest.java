/*
 * Robolectric tests for the payment-method jobs, each started from the dashboard: listing stored
 * methods, adding a bank account while paying a bill, removing a stored method, and adding a bank
 * account under a pre-authorised debit agreement. signInWithBill must run first, because it
 * creates the member on the test server and sets memberId, which commerce().paymentMethods and
 * server() then read. Each test works through screens via Host and compares what the
 * payment-methods list shows, as read by listed, with what the server holds for that member.
 */
package com.zenderio.mobile.android.tioclient.ui.payment;

import static com.zenderio.mobile.android.tioclient.Host.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zenderio.mobile.android.tioclient.Host;
import com.zenderio.mobile.android.tioclient.indexedpayments.methods.PaymentMethod;
import com.zenderio.mobile.android.tioclient.library.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import apiserver.CommerceOps;

/** The payment-method jobs, each run from the dashboard as a member would. */
@RunWith(RobolectricTestRunner.class)
public class PaymentMethodJobsTest {

    /**
     * Set only by signInWithBill and read by server(), so it is null until a test has signed in.
     */
    private String memberId;

    @Test
    public void listStoredCardsAndBankAccounts() throws Exception {
        Activity dash = signInWithBill("list@example.com");
        // Methods are stored straight on the server, so the list screen must fetch them rather
        // than rely on anything the app added itself.
        commerce().addStoredCard(memberId, "5555555555554444", 12, 2030, "Travel card");
        commerce().addStoredBank(memberId, "021000021", "12345678", "Savings");

        List<String> rows = listed(paymentMethods(dash));

        assertEquals(2, rows.size());
        // Rows show the nickname and the last four digits after xxxx-: 5555555555554444 gives
        // xxxx-4444, and account 12345678 gives xxxx-5678.
        assertTrue(rows.containsAll(List.of("Travel card xxxx-4444", "Savings xxxx-5678")));
    }

    @Test
    public void addBankAccountWhilePayingABill() throws Exception {
        Activity dash = signInWithBill("bank-add@example.com");
        Activity select = selectPaymentMethod(dash);
        // The new-account entry is a placeholder row found by its label, not a stored method.
        Activity bank = clickMethod(select, R.id.my_payment_methods_list, "New Bank Account");
        type(bank, R.id.customer_name, "Ann Lee");
        type(bank, R.id.routing_number, "021000021");
        type(bank, R.id.account_number, "12345678");
        type(bank, R.id.verify_account_number, "12345678");
        type(bank, R.id.account_nickname, "Checking");
        Activity verify = Host.next(Host.click(bank, R.id.add_bank_account));
        // The confirming screen shows the bank name the server returns for the routing number
        // typed above.
        assertEquals("First Metro Bank", ((TextView) verify.findViewById(R.id.bank_name)).getText().toString());
        Host.click(verify, R.id.add_bank_account);
        // Going back from the confirming screen must also close the bank form underneath, as the
        // next assertion checks.
        Host.back(verify);

        assertTrue(bank.isFinishing());
        // The account is the member's first and only stored method on the server, so index 0 holds
        // it.
        assertEquals("Checking", server().get(0).getString("Nickname"));
        assertEquals(List.of("Checking xxxx-5678"), listed(paymentMethods(dash)));
    }

    @Test
    public void removeStoredMethod() throws Exception {
        Activity dash = signInWithBill("remove@example.com");
        commerce().addStoredCard(memberId, "4111111111111111", 12, 2030, "Old card");
        Activity methods = paymentMethods(dash);
        ListView list = methods.findViewById(R.id.payment_method_list);
        // Tapping the first row opens a dialog, and its positive button confirms the removal.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Host.run lets the removal request finish before both the screen and the server are
        // checked for emptiness.
        Host.run();

        assertEquals(List.of(), listed(methods));
        // Both the list on screen and the server end empty, so the removal reached the server and
        // the screen was refreshed.
        assertEquals(List.of(), server());
    }

    @Test
    public void addBankAccountUnderPreAuthorisedDebitAgreement() throws Exception {
        Activity dash = signInWithBill("preauth@example.com");
        Activity methods = paymentMethods(dash);
        Activity contact = Host.next(Host.click(methods, R.id.add_preauth_debit));
        type(contact, R.id.FirstName, "Ann");
        type(contact, R.id.LastName, "Lee");
        type(contact, R.id.Address, "200 Bay St");
        type(contact, R.id.City, "Toronto");
        type(contact, R.id.Province, "ON");
        type(contact, R.id.PostalCode, "M5J 2J5");
        type(contact, R.id.Phone, "4165550123");
        Activity bank = Host.next(Host.click(contact, R.id.submitButton));
        type(bank, R.id.customer_name, "Ann Lee");
        type(bank, R.id.transit_number, "00012");
        type(bank, R.id.financial_institution_number, "003");
        type(bank, R.id.account_number, "7654321");
        type(bank, R.id.verify_account_number, "7654321");
        type(bank, R.id.account_nickname, "Chequing");
        Activity verify = Host.next(Host.click(bank, R.id.add_bank_account));
        Host.click(verify, R.id.add_bank_account);

        // The agreement is stored as an array inside the method, and its first entry holds the
        // contact details typed earlier.
        JSONObject agreement = server().get(0).getJSONArray("Agreement").getJSONObject(0);
        // Joining the seven fields with spaces checks them all in one comparison, in the order
        // they were typed.
        assertEquals("Ann Lee 200 Bay St Toronto ON M5J 2J5 4165550123", agreement.getString("FirstName") + " "
                + agreement.getString("LastName") + " " + agreement.getString("Address") + " " + agreement.getString("City") + " "
                + agreement.getString("Province") + " " + agreement.getString("PostalCode") + " " + agreement.getString("PhoneNumber"));
        // Account 7654321 is masked to its last four digits, giving xxxx-4321.
        assertEquals(List.of("Chequing xxxx-4321"), listed(paymentMethods(dash)));
    }

    // ---- steps -----------------------------------------------------------------------------

    private static CommerceOps commerce() throws Exception {
        return CommerceOps.of(Host.server());
    }

    private List<JSONObject> server() throws Exception {
        // Reads the methods the server holds for memberId, so it needs signInWithBill to have run
        // first.
        return commerce().paymentMethods(memberId);
    }

    /** A member with one bill (NorthPower account 100200300) signs in on the sign-in screen. */
    private Activity signInWithBill(String email) throws Exception {
        // The member is created on the server before signing in, and the id returned here is kept
        // for later server checks.
        memberId = Host.server().addProgramAccount(0, null, 1, email, "1234");
        commerce().indexAccount(memberId, "NPE", "100200300", "Home power");
        return Host.signInAs(email, "1234");
    }

    /** My bills, the bill, Pay, an amount of 20, then on to choosing how to pay. */
    private static Activity selectPaymentMethod(Activity dash) throws Exception {
        Activity bills = Host.next(Host.click(dash, R.id.dashboard_my_bills));
        ListView list = bills.findViewById(R.id.my_bills_list);
        // The first row is the single bill added by signInWithBill.
        list.performItemClick(list.getChildAt(0), 0, 0);
        // Host.run lets the tap's work finish before the next screen is taken.
        Host.run();
        Activity bill = Host.next(bills);
        Activity pay = Host.next(Host.click(bill, R.id.pay_bill));
        type(pay, R.id.payment_amount, "20");
        return Host.next(Host.click(pay, R.id.select_payment_method));
    }

    private static Activity paymentMethods(Activity dash) throws Exception {
        return Host.next(Host.click(dash, R.id.dashboard_payment_methods));
    }

    /** Taps the row of the list whose method has this index (placeholders: their label). */
    private static Activity clickMethod(Activity activity, int listId, String index) throws Exception {
        ListView list = activity.findViewById(listId);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Rows whose adapter item is null are skipped, so non-method rows can never match an
            // index.
            if (adapter.getItem(i) != null && index.equals(((PaymentMethod) adapter.getItem(i)).getIndex())) {
                list.performItemClick(adapter.getView(i, null, list), i, i);
                Host.run();
                return Host.next(activity);
            }
        }
        // If no row carries the index, the test fails here instead of tapping the wrong row.
        throw new AssertionError("No row " + index);
    }

    /** Nickname and account number of each stored method on the payment-methods screen. */
    private static List<String> listed(Activity methods) {
        ListView list = methods.findViewById(R.id.payment_method_list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            android.view.View row = list.getAdapter().getView(i, null, list);
            // Only rows whose view carries a tag are read; untagged rows are left out, so a list
            // with two stored methods yields two strings.
            if (row.getTag() != null) {
                rows.add(((TextView) row.findViewById(R.id.nickname)).getText() + " "
                        + ((TextView) row.findViewById(R.id.account_number)).getText());
            }
        }
        return rows;
    }
}
