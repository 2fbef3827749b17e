/*
 * Checks that an install-referrer broadcast reaches the app's ReferralTracking receiver and that
 * the referrer string is written to both analytics log tags. The test first resolves the receiver
 * through the package manager, so the manifest registration is part of what is tested. It then
 * sends the broadcast, drains the main looper so the receiver runs, and reads the captured log
 * lines through ShadowLog.
 */
package com.zenderio.mobile.android.tioclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReferralTrackingTest {

    @Test
    public void installReferralIsLoggedToAnalytics() throws Exception {
        Intent referral = new Intent("com.android.vending.INSTALL_REFERRER");
        assertEquals(ReferralTracking.class.getName(), Host.app().getPackageManager()
                .queryBroadcastReceivers(referral, 0).get(0).activityInfo.name);
        referral.putExtra("referrer", "utm_source=flyer&utm_campaign=spring");
        Host.app().sendBroadcast(referral);
        // sendBroadcast only queues delivery on the main looper; without idle() the logs would
        // still be empty when the assertions run.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(messages("FlurryAgent").contains("logEvent Referrer: utm_source=flyer&utm_campaign=spring"));
        assertTrue(messages("MixpanelAPI").contains("track Referrer: utm_source=flyer&utm_campaign=spring"));
    }

    private static List<String> messages(String tag) {
        List<String> messages = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) messages.add(item.msg);
        return messages;
    }
}
