/*
 * Reads, opens and deletes member messages through the messages list and the detail screen,
 * checking the server's copy each time. Tests sign in, add messages on the test server, open the
 * list from the dashboard with openMessages and open rows with open. Read state shows as a bold
 * title, checked by isBold, and matches the Read flag from serverMessage. Deletion is driven by
 * the list's long-click listener through longPress. The last test cuts the network after the list
 * loads to reach the detail screen's failure alert.
 */
package com.zenderio.mobile.android.tioclient.ui.messages;

import static com.zenderio.mobile.android.tioclient.Host.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.zenderio.mobile.android.tioclient.Host;
import com.zenderio.mobile.android.tioclient.SettingsHelper;
import com.zenderio.mobile.android.tioclient.library.R;

import org.joda.time.DateTime;
import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProgressDialog;

@RunWith(RobolectricTestRunner.class)
public class MessagesActivityTest {

    /**
     * One PIN for all the sign-ins below; the e-mails differ per test so each member starts with
     * its own messages.
     */
    private static final String PIN = "2468";
    private static final String PAID = "We received your payment of $42.00 to City Hydro on account 1234. "
            + "It will be posted to your account within two business days. Thank you.";

    @Test
    public void memberReadsAndDeletesMessagesFromTheDashboard() throws Exception {
        String email = "messages-job@example.com";
        Activity dashboard = Host.signIn(email, PIN);
        String memberId = Host.server().member(email).getString("MemberId");
        Host.server().addMessage(memberId, "Your bill is due", "Your hydro bill is due on Friday.");
        Host.server().addMessage(memberId, "Payment received", PAID);

        Activity messages = openMessages(dashboard);
        ListView list = (ListView) messages.findViewById(R.id.messages_list);
        // The message added last is listed first, so Payment received is row 0.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Payment received", text(row(list, 0), R.id.title));
        // The date column is today's, formatted with the app's setting.
        assertEquals(new DateTime().toString(SettingsHelper.getDateFormat()), text(row(list, 0), R.id.date));
        assertTrue(isBold(row(list, 0)));
        // Unread rows are bold and show the body cut short, ending in "...".
        assertTrue(text(row(list, 0), R.id.body).endsWith("..."));

        Activity details = open(messages, list, 0);
        assertEquals("Payment received", text(details.getWindow().getDecorView(), R.id.message_header));
        assertEquals(PAID, text(details.getWindow().getDecorView(), R.id.message_content));
        // Opening the message marks it read on the server, and its row loses the bold while the
        // unopened row 1 keeps it.
        assertTrue(serverMessage(email, "Payment received").getBoolean("Read"));
        assertFalse(isBold(row(list, 0)));
        assertTrue(isBold(row(list, 1)));

        // Long-pressing row 1 deletes Your bill is due; reopening the list proves the server also
        // has only the other message.
        longPress(list, 1);
        assertEquals(1, list.getAdapter().getCount());
        ListView again = (ListView) openMessages(dashboard).findViewById(R.id.messages_list);
        assertEquals(1, again.getAdapter().getCount());
        assertEquals("Payment received", text(row(again, 0), R.id.title));
        assertFalse(isBold(row(again, 0)));
    }

    @Test
    public void memberWithoutMessagesIsToldThereAreNone() throws Exception {
        Activity messages = openMessages(Host.signIn("messages-none@example.com", PIN));

        ViewFlipper flipper = (ViewFlipper) messages.findViewById(R.id.content_flipper);
        assertEquals("You have no messages.", ((TextView) flipper.getCurrentView()).getText().toString());
        // Loading has ended: the progress dialog is no longer showing once the empty text is
        // shown.
        assertFalse(ShadowProgressDialog.getLatestDialog().isShowing());
    }

    @Test
    public void messageThatCannotBeLoadedSaysSoAndCloses() throws Exception {
        String email = "messages-offline@example.com";
        Activity dashboard = Host.signIn(email, PIN);
        Host.server().addMessage(Host.server().member(email).getString("MemberId"), "Statement ready", "Your statement is ready.");
        Activity messages = openMessages(dashboard);
        ListView list = (ListView) messages.findViewById(R.id.messages_list);

        ConnectivityManager cm = (ConnectivityManager) Host.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network is dropped only after the list has loaded, so only the detail fetch fails.
        shadowOf(cm).setActiveNetworkInfo(null);
        Activity details = open(messages, list, 0);

        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Could not load message details", shadowOf(alert).getMessage().toString());
        // Confirming the alert must finish the detail screen.
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.run();
        assertTrue(details.isFinishing());
    }

    private static Activity openMessages(Activity dashboard) throws Exception {
        dashboard.findViewById(R.id.dashboard_messages).performClick();
        return Host.next(dashboard);
    }

    private static Activity open(Activity messages, ListView list, int position) throws Exception {
        list.performItemClick(row(list, position), position, list.getAdapter().getItemId(position));
        return Host.next(messages);
    }

    private static void longPress(ListView list, int position) throws Exception {
        // The listener is called directly with the row view and adapter id, then Host.run lets the
        // deletion finish.
        list.getOnItemLongClickListener().onItemLongClick(list, row(list, position), position, list.getAdapter().getItemId(position));
        Host.run();
    }

    /** The row the list shows at this position, as its window laid it out. */
    private static View row(ListView list, int position) {
        // No measure or layout here: the list is already laid out in the activity's window, so the
        // row comes from it.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private static boolean isBold(View row) {
        Typeface face = ((TextView) row.findViewById(R.id.title)).getTypeface();
        // A null typeface counts as not bold; otherwise the BOLD bit of its style decides.
        return face != null && (face.getStyle() & Typeface.BOLD) != 0;
    }

    private static org.json.JSONObject serverMessage(String email, String subject) throws Exception {
        JSONArray all = Host.server().member(email).getJSONArray("Messages");
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getString("Subject").equals(subject)) return all.getJSONObject(i);
        }
        // No message with that subject makes the test fail with that subject in the error.
        throw new AssertionError("no message " + subject);
    }
}
