package com.zenderio.mobile.android.tioclient.ui.splash;

import static org.junit.Assert.assertEquals;

import com.zenderio.mobile.android.tioclient.Host;
import com.zenderio.mobile.android.tioclient.ui.TioClientDashboard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Which dashboard sign-in opens: the tablet one only on a large screen (see TabletDashTest). */
@RunWith(RobolectricTestRunner.class)
public class DashboardBySizeTest {

    @Test
    public void aPhoneScreenStillGetsThePhoneDashboard() throws Exception {
        String email = "phone-size-" + System.nanoTime() + "@example.com";

        assertEquals(TioClientDashboard.class, Host.signIn(email, "1357").getClass());
    }
}
