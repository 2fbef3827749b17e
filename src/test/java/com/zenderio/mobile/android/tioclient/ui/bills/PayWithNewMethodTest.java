/*
 * Pays a bill with a card or bank account typed in during the payment, through the same BillFlow
 * screens as PayBillTest. newCard fills and submits the card form and goes back to the method
 * list, and pay runs the rest of the flow on the standard posting type. Each test pays 40.00 of
 * 84.37, then checks the 44.37 left on the account and the payment rows on the server.
 */
package com.zenderio.mobile.android.tioclient.ui.bills;

import static com.zenderio.mobile.android.tioclient.Host.type;
import static com.zenderio.mobile.android.tioclient.Host.click;
import static com.zenderio.mobile.android.tioclient.ui.bills.BillFlow.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.CheckBox;

import com.zenderio.mobile.android.tioclient.Host;
import com.zenderio.mobile.android.tioclient.library.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Locale;

/** Paying a bill with a card or bank account typed in on the way, stored or not. */
@RunWith(RobolectricTestRunner.class)
public class PayWithNewMethodTest {

    /**
     * JUnit makes an instance per test method, so each test gets a new member.
     */
    final BillFlow member = new BillFlow();
    /**
     * Saved before the French test changes the default, and restored after each test.
     */
    final Locale locale = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    /** Fills the card screen and submits it; its result goes back to the method list. */
    public static void newCard(Activity select, String nickname) throws Exception {
        Activity addCredit = Host.next(select);
        type(addCredit, R.id.first_name, "Ada");
        type(addCredit, R.id.last_name, "Byron");
        type(addCredit, R.id.card_number, "5555555555554444");
        type(addCredit, R.id.expiry, "1230");
        type(addCredit, R.id.cardholder_cvv, "123");
        type(addCredit, R.id.ZipCode, "78701");
        ((CheckBox) addCredit.findViewById(R.id.account_save)).setChecked(nickname != null);
        if (nickname != null) type(addCredit, R.id.account_nickname, nickname);
        click(addCredit, R.id.submit);
        // Leaving the card screen brings the member back to the method list the caller still
        // holds.
        Host.back(addCredit);
    }

    /** Pays the amount on the product's posting type with the method the list now has; returns the final screen. */
    Activity pay(Activity select) throws Exception {
        // Starts from the screen that follows the method list, picks the standard posting type and
        // confirms with the member's PIN.
        return Host.next(payWithPin(postingType(Host.next(select), "NPE"), BillFlow.PIN));
    }

    @Test
    public void paysWithANewCardThatIsNotStored() throws Exception {
        Activity select = amountAndMethod(payBill(member.signInWithBill("NPE", "100200300", 84.37), "Home power"), "40.00", "New Credit Card");
        newCard(select, null);

        Activity finalize = pay(select);

        assertTrue(onSuccessPage(finalize));
        // 84.37 - 40.00 = 44.37 left on the account.
        assertEquals(44.37, ops().balance("NPE", "100200300"), 0.001);
        List<JSONObject> rows = ops().payments(member.memberId);
        // The card type is recorded from the typed card number.
        assertEquals("MasterCard", rows.get(0).getString("CardType"));
        assertEquals("VendorPayment", rows.get(1).getString("PaymentType"));
        // charged and paid in one step (a stored card is only authorized first)
        assertEquals("Success", rows.get(0).getString("PaymentStatus"));
    }

    @Test
    public void paysWithANewCardAndStoresIt() throws Exception {
        Activity select = amountAndMethod(payBill(member.signInWithBill("NPE", "100200300", 84.37), "Home power"), "40.00", "New Credit Card");
        newCard(select, "Work card");

        Activity finalize = pay(select);

        assertTrue(onSuccessPage(finalize));
        assertEquals(44.37, ops().balance("NPE", "100200300"), 0.001);
        // paid from the card stored under its nickname
        assertEquals("Work card", ops().payments(member.memberId).get(0).getString("IndexedNickname"));
    }

    @Test
    public void paysWithANewBankAccountThatIsNotStored() throws Exception {
        Locale.setDefault(Locale.FRANCE); // a comma for the decimal mark
        Activity select = amountAndMethod(payBill(member.signInWithBill("NPE", "100200300", 84.37), "Home power"), "40.00", "New Bank Account");
        Activity addBank = Host.next(select);
        type(addBank, R.id.customer_name, "Ada Byron");
        type(addBank, R.id.routing_number, "011000015");
        type(addBank, R.id.account_number, "99887766");
        type(addBank, R.id.verify_account_number, "99887766");
        ((CheckBox) addBank.findViewById(R.id.account_save)).setChecked(false);
        Activity verifyBank = Host.next(click(addBank, R.id.add_bank_account));
        // The verify screen shows the name of the bank found for the typed routing number.
        assertEquals("Bay Colony Savings", text(verifyBank, R.id.bank_name));
        click(verifyBank, R.id.add_bank_account);
        // Going back from verification returns the very same method list object, so pay can go on
        // from it.
        assertSame(select, Host.back(verifyBank));

        Activity finalize = pay(select);

        assertTrue(onSuccessPage(finalize));
        // The French default does not change the charge: 40.00 still comes off the 84.37.
        assertEquals(44.37, ops().balance("NPE", "100200300"), 0.001);
        List<JSONObject> rows = ops().payments(member.memberId);
        // Only the last four digits of the typed account number, 99887766, are recorded.
        assertEquals("7766", rows.get(0).getString("AccountNumber"));
        assertEquals("VendorPayment", rows.get(1).getString("PaymentType"));
    }
}
