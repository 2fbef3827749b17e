package com.zenderio.mobile.android.tioclient.ui.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.zenderio.mobile.android.tioclient.Host;
import com.zenderio.mobile.android.tioclient.library.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The bank form's rules: the confirmation, the server's routing check and the routing help picture. */
@RunWith(RobolectricTestRunner.class)
public class AddBankTest {

    @Test
    public void differingConfirmationIsRefusedBeforeAnyRequest() throws Exception {
        Activity bank = openBankForm("bank-confirm@example.com");
        fill(bank, "021000021", "12345678", "12345679");
        bank.findViewById(R.id.add_bank_account).performClick();

        assertEquals(bank.getString(R.string.error_account_number_does_not_match),
                ((EditText) bank.findViewById(R.id.verify_account_number)).getError().toString());
        assertNull(shadowOf(Host.app()).peekNextStartedService());
    }

    @Test
    public void routingNumberFailingItsCheckIsRefusedByTheServer() throws Exception {
        Activity bank = openBankForm("bank-routing@example.com");
        fill(bank, "021000022", "12345678", "12345678");
        Host.click(bank, R.id.add_bank_account);

        assertEquals(bank.getString(R.string.error_2504), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertNull(shadowOf(bank).getNextStartedActivity());
    }

    /** A signed-in member opens the bank form as the payment flow does. */
    private static Activity openBankForm(String email) throws Exception {
        Activity dash = Host.signIn(email, "1234");
        AddBank.getBankInfo(dash, null);
        return Host.next(dash);
    }

    private static void fill(Activity bank, String routing, String account, String confirmation) {
        ((EditText) bank.findViewById(R.id.customer_name)).setText("Ann Lee");
        ((EditText) bank.findViewById(R.id.routing_number)).setText(routing);
        ((EditText) bank.findViewById(R.id.account_number)).setText(account);
        ((EditText) bank.findViewById(R.id.verify_account_number)).setText(confirmation);
        ((EditText) bank.findViewById(R.id.account_nickname)).setText("Checking");
    }
}
