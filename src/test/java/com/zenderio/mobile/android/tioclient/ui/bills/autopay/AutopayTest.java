/*
 * Sets up autopay schedules through the bill's setup screen and checks what the test server keeps
 * and what the app later shows. Tests pick a frequency from the spinner, set dates with pickDate,
 * save, then read the member's schedules from ops(). The first test also signs in again and reads
 * the schedule back from the bill list row and the autopay view. The last test uses a member with
 * no stored payment method and expects the save to be refused with nothing kept.
 */
package com.zenderio.mobile.android.tioclient.ui.bills.autopay;

import static com.zenderio.mobile.android.tioclient.Host.click;
import static com.zenderio.mobile.android.tioclient.ui.bills.BillFlow.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import com.zenderio.mobile.android.tioclient.Host;
import com.zenderio.mobile.android.tioclient.library.R;
import com.zenderio.mobile.android.tioclient.ui.bills.BillFlow;

import org.joda.time.LocalDate;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/** Setting up autopay for a bill and seeing it. */
@RunWith(RobolectricTestRunner.class)
public class AutopayTest {

    /**
     * BillFlow signs the member in with a bill and stored methods; its memberId, cardId and bankId
     * are what the schedule assertions compare against.
     */
    final BillFlow member = new BillFlow();

    /** Opens the date picker of the button and sets the date. */
    static void pickDate(Activity setup, int buttonId, LocalDate date) throws Exception {
        // Clicking the date button is what opens the dialog, so getLatestDialog right after it
        // returns that picker.
        click(setup, buttonId);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Joda months run 1 to 12 and DatePicker months 0 to 11, so March (3) is passed as 2.
        picker.updateDate(date.getYear(), date.getMonthOfYear() - 1, date.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Host.run follows the click so any work the positive button posts runs before the caller
        // goes on.
        Host.run();
    }

    @Test
    public void setsUpAutopayAndShowsTheScheduleTheServerKeeps() throws Exception {
        Activity setup = Host.next(click(viewBill(member.signInWithBill("NPE", "100200300", 84.37), "Home power"), R.id.setup_autopay));
        ((Spinner) setup.findViewById(R.id.autopayFreqSpinner)).setSelection(1); // Weekly
        // Start a month ahead, end six months after the start, so both dates lie in the future.
        LocalDate start = LocalDate.now().plusMonths(1), end = start.plusMonths(6);
        pickDate(setup, R.id.autopayStartDateField, start);
        pickDate(setup, R.id.autopayEndDateField, end);
        click(setup, R.id.autopaySaveScheduleButton);
        // First save has no reminder; the same schedule index 0 is checked again after the second
        // save.
        assertFalse(ops().schedules(member.memberId).get(0).getBoolean("SendReminder"));
        // the member saves again, now with an e-mail reminder
        click(setup, R.id.autopayEmailReminderCheckbox);
        ((Spinner) setup.findViewById(R.id.autopayEmailReminderSpinner)).setSelection(2); // 7 days before
        // Saving again with a reminder must update the one schedule, which the size check below of
        // 1 proves rather than adding a second.
        click(setup, R.id.autopaySaveScheduleButton);

        assertEquals("Save Schedule Received", ShadowToast.getTextOfLatestToast());
        List<JSONObject> schedules = ops().schedules(member.memberId);
        assertEquals(1, schedules.size());
        JSONObject kept = schedules.get(0);
        assertEquals(2, kept.getInt("IntervalType")); // Weekly
        // No amount is typed anywhere in this test, yet the kept amount is 10.0 and the bill list
        // later shows $10.00.
        assertEquals(10.0, kept.getDouble("PayAmount"), 0.001);
        // Either stored method may be used, so the kept method id only has to be the card's or the
        // bank's.
        assertTrue(Arrays.asList(member.cardId, member.bankId).contains(kept.getString("IndexedPaymentMethodId")));
        assertTrue(kept.getBoolean("SendReminder"));
        assertEquals(7.0, kept.getDouble("NotificationDays"), 0.001);
        // Dates are kept as "/Date(millis)/" with millis at the start of the local day, from
        // toDateTimeAtStartOfDay in the default time zone.
        assertEquals("/Date(" + start.toDateTimeAtStartOfDay().getMillis() + ")/", kept.getString("DateStartUtc"));
        assertEquals("/Date(" + end.toDateTimeAtStartOfDay().getMillis() + ")/", kept.getString("DateEndUtc"));

        // next time the member opens the app, the bill list shows autopay on, and the bill the schedule
        Activity myBills = Host.next(click(member.signInAgain(), R.id.dashboard_my_bills));
        ListView list = (ListView) myBills.findViewById(R.id.my_bills_list);
        // getView with a null convert view builds the first row straight from the adapter, with no
        // layout pass needed.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(View.VISIBLE, row.findViewById(R.id.autopay_layout).getVisibility());
        assertTrue(shows(row, "$10.00"));
        clickRow(myBills, R.id.my_bills_list, "Home power");
        // With a schedule in place, setup_autopay on the bill screen must open AutopayView instead
        // of the setup form.
        Activity view = Host.next(click(Host.next(myBills), R.id.setup_autopay));
        assertEquals(AutopayView.class, view.getClass());
        String format = "MMM d, yyyy";
        // Next payment equals the start date because the start is still a month ahead when the
        // view is read.
        assertEquals("Weekly, $10.00, from " + start.toString(format) + " to " + end.toString(format) + ". Next payment "
                + start.toString(format) + ". E-mail reminder 7 days before.", text(view, R.id.autopay_schedule));
    }

    @Test
    public void savesAScheduleWithoutAnEndDate() throws Exception {
        Activity setup = Host.next(click(viewBill(member.signInWithBill("NPE", "100200300", 84.37), "Home power"), R.id.setup_autopay));
        ((Spinner) setup.findViewById(R.id.autopayFreqSpinner)).setSelection(1); // Weekly
        pickDate(setup, R.id.autopayStartDateField, LocalDate.now().plusMonths(1));

        click(setup, R.id.autopaySaveScheduleButton);

        assertEquals("Save Schedule Received", ShadowToast.getTextOfLatestToast());
        // With no end date picked, the kept schedule has no DateEndUtc key at all, not an empty or
        // null value.
        assertFalse(ops().schedules(member.memberId).get(0).has("DateEndUtc"));
    }

    @Test
    public void aMemberWithoutAStoredMethodIsAskedForOne() throws Exception {
        // nanoTime makes the e-mail differ on each run, so this member never has stored methods
        // left from an earlier test.
        String email = "autopay" + System.nanoTime() + "@example.com";
        String memberId = Host.server().addProgramAccount(0, null, 1, email, PIN);
        // Only the bill is indexed for this member, which is what leaves it with no payment method
        // when it saves.
        ops().indexAccount(memberId, "NPE", "100200300", "Home power");
        Activity setup = Host.next(click(viewBill(Host.signInAs(email, PIN), "Home power"), R.id.setup_autopay));
        ((Spinner) setup.findViewById(R.id.autopayFreqSpinner)).setSelection(1); // Weekly
        pickDate(setup, R.id.autopayStartDateField, LocalDate.now().plusMonths(1));
        pickDate(setup, R.id.autopayEndDateField, LocalDate.now().plusMonths(7));

        click(setup, R.id.autopaySaveScheduleButton);

        assertEquals("Add a payment method before setting up AutoPay.", alertMessage());
        // The refused save leaves the member with no schedule at all.
        assertTrue(ops().schedules(memberId).isEmpty());
    }
}
