/*
 * Covers the dashboard's homepage button, which opens a VerifyPendingIntent warning screen before
 * leaving for the biller's website. Each test signs in its own member, taps the button and takes
 * the started screen from Host.next. Accepting must start an ACTION_VIEW intent for the
 * BILLER_WEBSITE string and finish the warning. Cancelling must start nothing and finish with
 * RESULT_CANCELED.
 */
package com.zenderio.mobile.android.tioclient.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.zenderio.mobile.android.tioclient.Host;
import com.zenderio.mobile.android.tioclient.library.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BillerWebsiteTest {

    @Test
    public void dashboardWarnsThenOpensTheBillerWebsite() throws Exception {
        Activity dashboard = Host.signIn("website-job@example.com", "2468");
        dashboard.findViewById(R.id.dashboard_homepage).performClick();
        Activity warning = Host.next(dashboard);

        assertEquals(VerifyPendingIntent.class, warning.getClass());
        assertEquals(warning.getString(R.string.warning_entering_website),
                ((TextView) warning.findViewById(R.id.label)).getText().toString());
        Host.click(warning, R.id.ok_button);

        // The intent is taken from the application's record of started activities; the test only
        // checks the action and the data URI, not which activity would handle them.
        Intent browser = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(warning.getString(R.string.BILLER_WEBSITE), browser.getDataString());
        assertTrue(warning.isFinishing());
    }

    @Test
    public void cancellingTheWarningStaysInTheApp() throws Exception {
        Activity dashboard = Host.signIn("website-cancel@example.com", "2468");
        dashboard.findViewById(R.id.dashboard_homepage).performClick();
        Activity warning = Host.next(dashboard);

        Host.click(warning, R.id.cancel_button);

        // Null means the cancel button started no activity at all through the application.
        assertNull(shadowOf(Host.app()).getNextStartedActivity());
        assertTrue(warning.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(warning).getResultCode());
    }
}
