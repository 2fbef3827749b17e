/*
 * Drives the My bills list through Robolectric against the test server. Each test signs in a new
 * member, adds bills through the app's own ApiIntentService, opens the list from the dashboard and
 * reads nicknames and amounts from views the adapter builds. The tests cover a parent bill that
 * expands into its child, a balance changed on the server appearing after a later sign-in, and the
 * bill screen with its posting types. They also cover deletion confirmed in a dialog and checked
 * again after a new sign-in, and the error dialog when the network is gone.
 */
package com.zenderio.mobile.android.tioclient.ui.bills;

import static com.zenderio.mobile.android.tioclient.Host.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.zenderio.mobile.android.api.enums.ApiActionTask;
import com.zenderio.mobile.android.tioclient.Host;
import com.zenderio.mobile.android.tioclient.library.R;
import com.zenderio.mobile.android.tioclient.service.ApiIntentService;
import com.zenderio.mobile.android.tioclient.ui.TioClientDashboard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import apiserver.CommerceOps;

@RunWith(RobolectricTestRunner.class)
public class MyBillsActivityTest {

    private static final String PIN = "1357";
    /**
     * Counts the members made in this run; newMember adds it after the nanoTime, so two calls in
     * the same tick still give different emails.
     */
    private static int members = 0;

    private static String newMember() {
        return "mybills" + System.nanoTime() + "-" + (++members) + "@example.com";
    }

    /** The member's bill with this biller customer account is added through the app's own service. */
    private static void addBill(Activity from, String customerId, String nickname) throws Exception {
        // The action is the enum constant's name, and the two extras carry the biller customer
        // account and the nickname for the new bill.
        from.startService(new Intent(from, ApiIntentService.class).setAction(ApiActionTask.AddIndexedBillPayAccount.toString())
                .putExtra("customerId", customerId).putExtra("accountNickname", nickname));
        // Host.run is called before returning, so the tests can open My bills right after addBill
        // and count the added rows.
        Host.run();
    }

    private static Activity openMyBills(Activity dashboard) throws Exception {
        dashboard.findViewById(R.id.dashboard_my_bills).performClick();
        return Host.next(dashboard);
    }

    private static ListView list(Activity myBills) {
        return (ListView) myBills.findViewById(R.id.my_bills_list);
    }

    /** The nickname and amount due shown on a row of My bills. */
    public static String row(Activity myBills, int position) {
        // Builds a new row view from the adapter without a recycled view, so the text comes from
        // the adapter's current data rather than from what is drawn on screen.
        View row = list(myBills).getAdapter().getView(position, null, list(myBills));
        return text(row, R.id.billNickname) + " | " + text(row, R.id.billAmountDue);
    }

    @Test
    public void listsTheBillsWithBalancesAndExpandsAParent() throws Exception {
        Activity dashboard = Host.signIn(newMember(), PIN);
        addBill(dashboard, "CVW-0001", "Water");
        addBill(dashboard, "HCW-0002", "Flats");
        Activity myBills = openMyBills(dashboard);

        // Two bills give two rows. The parent row comes first and shows two amounts: its total,
        // and the amount due of its child.
        assertEquals(2, list(myBills).getCount());
        View parent = list(myBills).getAdapter().getView(0, null, list(myBills));
        assertEquals("Flats", text(parent, R.id.billNickname));
        assertEquals("Total due: $210.00", text(parent, R.id.account_1));
        assertEquals("Amount due: $35.50", text(parent, R.id.account_2));
        assertEquals("Water | $38.20", row(myBills, 1));

        // Clicking the parent expands it in place. The list still has two rows, now the parent
        // with its total and the child under its own nickname, and after back the count is again
        // two.
        Host.clickItem(list(myBills), 0);
        assertEquals(2, list(myBills).getCount());
        assertEquals("Flats | $210.00", row(myBills, 0));
        assertEquals("Irrigation | $35.50", row(myBills, 1));
        myBills.onBackPressed();
        assertEquals(2, list(myBills).getCount());
    }

    @Test
    public void aRefreshBringsTheBalanceTheBillerChanged() throws Exception {
        String email = newMember();
        addBill(Host.signIn(email, PIN), "NPE-0002", "Shop power");
        CommerceOps.of(Host.server()).setBalance("NPE", "100200301", 99.50);

        // Signing in again gives a new dashboard, and the first row must come to show the balance
        // that was set on the server after the bill was added.
        Activity myBills = openMyBills(Host.signInAs(email, PIN));
        // Polls up to 100 times, about five seconds, and stops as soon as the first row ends with
        // the new balance. Each pass calls Host.run after the sleep.
        for (int i = 0; i < 100 && !row(myBills, 0).endsWith("$99.50"); i++) {
            Thread.sleep(50); // the refresh runs on RefreshService's own threads
            Host.run();
        }
        assertEquals("Shop power | $99.50", row(myBills, 0));
    }

    @Test
    public void viewsABillWithItsPostingOptions() throws Exception {
        Activity dashboard = Host.signIn(newMember(), PIN);
        addBill(dashboard, "NPE-0001", "Home power");
        Activity myBills = openMyBills(dashboard);
        // Unlike the parent in the first test, clicking this row leads to a new activity, which
        // Host.next returns.
        Host.clickItem(list(myBills), 0);

        Activity bill = Host.next(myBills);
        assertEquals(ViewBill.class, bill.getClass());
        // The text is read through the decor view because this Host.text takes a view rather than
        // an activity.
        assertEquals("Home power", text(bill.getWindow().getDecorView(), R.id.billNickname));
        assertEquals("100200300", text(bill.getWindow().getDecorView(), R.id.accountNumber));
        assertEquals("$84.37", text(bill.getWindow().getDecorView(), R.id.billAmountDue));
        ViewGroup postingTypes = (ViewGroup) bill.findViewById(R.id.posting_types);
        // There is one child per posting type, each tagged with its product code;
        // BillFlow.postingType finds the child to click by this tag.
        assertEquals(2, postingTypes.getChildCount());
        assertEquals("NPE", postingTypes.getChildAt(0).getTag());
        assertEquals("NPE-R", postingTypes.getChildAt(1).getTag());
        assertTrue(bill.findViewById(R.id.pay_bill).isEnabled());
    }

    @Test
    public void removesABillFromTheListAndTheServer() throws Exception {
        String email = newMember();
        Activity dashboard = Host.signIn(email, PIN);
        addBill(dashboard, "CVW-0002", "Cottage water");
        addBill(dashboard, "VLE-0002", "Farm power");
        Activity myBills = openMyBills(dashboard);
        assertEquals("Cottage water | $61.75", row(myBills, 0));

        ListView list = list(myBills);
        // The long-click listener is called directly with a null view and id 0, so only the
        // position, here the first row, picks the bill.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        // Confirms the delete with the dialog's positive button. Host.run then lets the removal
        // and the list update finish before the toast is read.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.run();

        assertEquals("Bill deleted.", ShadowToast.getTextOfLatestToast());
        assertEquals(1, list(myBills).getCount());
        assertEquals("Farm power | $97.65", row(myBills, 0));
        // A new sign-in loads the bills again, so a single row there shows the bill was removed on
        // the server and not only from the adapter.
        Activity again = openMyBills(Host.signInAs(email, PIN));
        assertEquals(1, list(again).getCount());
        assertEquals("Farm power | $97.65", row(again, 0));
    }

    @Test
    public void aFailedFetchOfTheBillsIsShownOnMyBills() throws Exception {
        String email = newMember();
        // The member is created directly on the server with no bills, and sign-in goes through the
        // splash screen so the dashboard can be built by hand.
        Host.server().addProgramAccount(0, null, 1, email, PIN);
        Activity splash = Host.launch();
        Host.enter(splash, email, PIN);
        // The dashboard asks for the bills; the network is gone before the request goes out.
        Activity dashboard = Robolectric.buildActivity(TioClientDashboard.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        // With the active network set to null, the connectivity manager reports no connection.
        shadowOf((ConnectivityManager) Host.app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        openMyBills(dashboard);

        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The message is compared with the activity's public constant, so a change to its wording
        // does not break this test.
        assertEquals(MyBillsActivity.getIndexedBillsErrorMessage, shadowOf(dialog).getMessage().toString());
    }
}
