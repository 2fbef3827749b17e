/*
 * Adds bills through the top-providers grid and through the provider search, and checks what the
 * add-bill form and the nickname screen refuse. Account data comes from the server: CommerceOps
 * sets a balance, and fixed account numbers give a single match, two matches or none. Each flow
 * goes from the grid or the search to the account form, then to a confirmation or an account
 * selector, then to the nickname screen. It ends by going back to My bills to read the new row.
 * The static helpers are shared with the other bill tests.
 */
package com.zenderio.mobile.android.tioclient.ui.addBill;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.SearchManager;
import android.content.Intent;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenderio.mobile.android.api.pojo.InquireBillPayCustomerAccount;
import com.zenderio.mobile.android.api.pojo.TopProduct;
import com.zenderio.mobile.android.tioclient.Host;
import com.zenderio.mobile.android.tioclient.library.R;
import com.zenderio.mobile.android.tioclient.ui.bills.MyBillsActivityTest;
import com.zenderio.mobile.android.tioclient.ui.bills.MyBillsProviderSearchActivityTest;
import com.zenderio.mobile.android.tioclient.ui.bills.MyBillsTopProvidersActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import apiserver.CommerceOps;

@RunWith(RobolectricTestRunner.class)
public class AddNewBillTest {

    /**
     * Finds the code in adapter order rather than at a fixed index, so the tests do not depend on
     * the grid's order; an absent code fails with an AssertionError naming it.
     */
    static int positionOf(AdapterView<?> grid, String productCode) {
        for (int i = 0; i < grid.getCount(); i++) {
            if (((TopProduct) grid.getItemAtPosition(i)).getProductCode().equals(productCode)) return i;
        }
        throw new AssertionError(productCode + " not among the top providers");
    }

    @Test
    public void addsABillFromTheTopProviders() throws Exception {
        // The balance is set before the grid opens, so the 84.37 in the My bills row comes from
        // this call.
        CommerceOps.of(Host.server()).setBalance("NPE", "100200300", 84.37);
        Activity top = Host.openTopProviders();
        assertEquals(MyBillsTopProvidersActivity.class, top.getClass());
        // getCreatedFromResId gives the drawable resource the logo was loaded from, so this checks
        // that the app icon is shown.
        assertEquals(R.drawable.icon, shadowOf(((ImageView) top.findViewById(R.id.logo_image)).getDrawable()).getCreatedFromResId());
        AdapterView<?> grid = (AdapterView<?>) top.findViewById(R.id.popularProvidersGrid);
        Host.clickItem(grid, positionOf(grid, "NPE"));

        Activity form = Host.next(top);
        ((EditText) form.findViewById(102)).setText("100200300");
        Host.click(form, R.id.submitButton);

        Activity confirmation = Host.next(form);
        assertEquals("100200300", ((TextView) confirmation.findViewById(R.id.addBillConfirmationAccountNumber)).getText().toString());
        assertEquals("Maria Lopez", ((TextView) confirmation.findViewById(R.id.addBillConfirmationCustomerName)).getText().toString());
        confirmation.findViewById(R.id.addBillConfirmationYesButton).performClick();

        Activity nickname = Host.next(confirmation);
        ((EditText) nickname.findViewById(R.id.addBillNickNameField)).setText("Home power");
        Host.click(nickname, R.id.submitButton);

        // Submitting the nickname returns to My bills. Its first row joins the nickname and the
        // balance as name | $amount.
        Activity myBills = Host.back(nickname);
        assertEquals("Home power | $84.37", MyBillsActivityTest.row(myBills, 0));
    }

    @Test
    public void addsTwoBillsFoundThroughTheProviderSearch() throws Exception {
        Activity top = Host.openTopProviders();
        // The search intent carries the query summit, and exactly one provider must match it.
        ListActivity results = MyBillsProviderSearchActivityTest.search(top, new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "summit"));
        assertEquals(1, results.getListView().getCount());
        Host.clickItem(results.getListView(), 0);

        Activity flows = Host.next(Host.back(results));
        flows.findViewById(2).performClick(); // "Phone number"
        Activity form = Host.next(flows);
        ((EditText) form.findViewById(102)).setText("(512) 555-0100");
        Host.click(form, R.id.submitButton);

        Activity selector = Host.next(form);
        ListView accounts = (ListView) selector.findViewById(R.id.multiple_bill_account_list_view);
        assertEquals(2, accounts.getCount());
        // The two accounts may come in either order, so the row is picked by its account number
        // 4410002 rather than by position.
        Host.clickItem(accounts, ((InquireBillPayCustomerAccount) accounts.getItemAtPosition(0)).getCustomerAccountNumber().equals("4410002") ? 0 : 1);
        Activity nickname = Host.next(selector);
        ((EditText) nickname.findViewById(R.id.addBillNickNameField)).setText("Internet");
        Host.click(nickname, R.id.submitButton);

        Activity myBills = Host.back(nickname);
        assertEquals("Internet | $49.99", MyBillsActivityTest.row(myBills, 0));
    }

    @Test
    public void refusesEmptyAndMalformedFieldsAndReportsAnUnknownAccount() throws Exception {
        Activity top = Host.openTopProviders();
        Host.clickItem((AdapterView<?>) top.findViewById(R.id.popularProvidersGrid), 0);
        Activity form = Host.next(top);
        EditText field = (EditText) form.findViewById(102);

        // With the field empty, submitting sets an error and starts no service.
        Host.click(form, R.id.submitButton);
        assertNotNull(field.getError());
        assertNull(shadowOf(form).getNextStartedService());

        // 10020 gets the format error instead of a lookup.
        field.setText("10020");
        Host.click(form, R.id.submitButton);
        assertEquals("Enter a valid Account number.", String.valueOf(field.getError()));

        // 100200999 passes the field check, but the lookup finds nothing; the alert shows and no
        // new screen starts.
        field.setText("100200999");
        Host.click(form, R.id.submitButton);
        assertEquals("No accounts were found with these details.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(shadowOf(form).getNextStartedActivity());
        // Leaving the form returns to the top-providers screen, whose grid is read again for the
        // card form.
        form.onBackPressed();
        Host.back(form);

        AdapterView<?> grid = (AdapterView<?>) top.findViewById(R.id.popularProvidersGrid);
        Host.clickItem(grid, positionOf(grid, "ACC"));
        Activity cardForm = Host.next(top);
        ((EditText) cardForm.findViewById(102)).setText("5500123412341234");
        // The second field, id 103, repeats the card number with its last two digits swapped, 34
        // against 43. The mismatch error lands on this field and no service starts.
        EditText again = (EditText) cardForm.findViewById(103);
        again.setText("5500123412341243");
        Host.click(cardForm, R.id.submitButton);
        assertEquals("The Card number entries do not match.", String.valueOf(again.getError()));
        assertNull(shadowOf(cardForm).getNextStartedService());
    }

    /** Picks NorthPower among the top providers, finds the account and confirms it: the nickname screen. */
    static Activity nicknameForNorthPower(Activity top, String accountNumber) throws Exception {
        Host.clickItem((AdapterView<?>) top.findViewById(R.id.popularProvidersGrid), positionOf((AdapterView<?>) top.findViewById(R.id.popularProvidersGrid), "NPE"));
        Activity form = Host.next(top);
        ((EditText) form.findViewById(102)).setText(accountNumber);
        Host.click(form, R.id.submitButton);
        Activity confirmation = Host.next(form);
        confirmation.findViewById(R.id.addBillConfirmationYesButton).performClick();
        return Host.next(confirmation);
    }

    @Test
    public void refusesAnEmptyNicknameAndABillAlreadyInTheList() throws Exception {
        Activity nickname = nicknameForNorthPower(Host.openTopProviders(), "100200301");
        EditText name = (EditText) nickname.findViewById(R.id.addBillNickNameField);
        assertEquals("My NorthPower Electric bill", name.getText().toString());

        // Spaces alone count as empty, so two spaces get the nickname error and start no service.
        name.setText("  ");
        Host.click(nickname, R.id.submitButton);
        assertEquals("Enter a nickname for this bill.", String.valueOf(name.getError()));
        assertNull(shadowOf(nickname).getNextStartedService());
        name.setText("Shop");
        Host.click(nickname, R.id.submitButton);
        Activity myBills = Host.back(nickname);
        // One row after the first add is the baseline for the duplicate check below.
        assertEquals(1, ((ListView) myBills.findViewById(R.id.my_bills_list)).getCount());

        myBills.findViewById(R.id.add_new_bill).performClick();
        // The same provider and account 100200301 a second time: submitting the prefilled nickname
        // shows the already-in-list alert, and My bills still holds one row.
        Activity again = nicknameForNorthPower(Host.next(myBills), "100200301");
        Host.click(again, R.id.submitButton);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("This bill is already in your list.", shadowOf(alert).getMessage().toString());
        assertEquals(1, ((ListView) myBills.findViewById(R.id.my_bills_list)).getCount());
    }

    @Test
    public void aLookupUnderWayWhenTheFormIsRecreatedEndsOnTheNewForm() throws Exception {
        Activity top = Host.openTopProviders();
        AdapterView<?> grid = (AdapterView<?>) top.findViewById(R.id.popularProvidersGrid);
        Host.clickItem(grid, positionOf(grid, "NPE"));
        Activity form = Host.next(top);
        ((EditText) form.findViewById(102)).setText("100200300");
        form.findViewById(R.id.submitButton).performClick(); // the reply comes once the form is rotated

        // The recreated form still shows the progress dialog. Once Host.run delivers the reply,
        // the confirmation screen must be started from the new instance, not from the old form.
        Activity again = Host.recreate(form);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        Host.run();

        assertEquals(AddNewBillConfirmationActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }
}
