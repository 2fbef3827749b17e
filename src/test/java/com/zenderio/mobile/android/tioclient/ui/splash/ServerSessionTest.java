/*
 * Robolectric tests for the session the app gets when it launches. The client's stored session id
 * is used to look the session up on the test server: its token must match the one the client
 * keeps, and the time zone offset the client sent must arrive whole, including the half hour.
 */
package com.zenderio.mobile.android.tioclient.ui.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.zenderio.mobile.android.tioclient.Host;
import com.zenderio.mobile.android.tioclient.library.R;
import com.zenderio.mobile.android.tioclient.utilities.AuthenticationManager;
import com.zenderio.mobile.android.tioclient.utilities.AuthenticationManagerImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.TimeZone;

/** The app and its server: the session the app starts with, and requests the server refuses. */
@RunWith(RobolectricTestRunner.class)
public class ServerSessionTest {

    @Test
    public void theAppStartsWithASessionFromTheServer() throws Exception {
        Activity splash = Host.launch();

        AuthenticationManager session = AuthenticationManagerImpl.getInstance(splash);
        // The server's token for the client's session id must equal the client's own copy, so both
        // sides hold the same session.
        String token = Host.server().sessionToken(session.retrieveSessionId());
        assertNotNull(token);
        assertEquals(token, session.retrieveAuthenticationToken());
        assertFalse(session.isSessionExpired());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // The visible sign-in button shows the launch went through to the sign-in screen.
        assertTrue(splash.findViewById(R.id.addAccountSigninButton).isShown());
    }

    @Test
    public void aHalfHourTimeZoneReachesTheServerWhole() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata")); // +5:30, no daylight saving time
        try {
            Activity splash = Host.launch();

            String sessionId = AuthenticationManagerImpl.getInstance(splash).retrieveSessionId();
            // Asia/Kolkata is 5 hours 30 minutes ahead, and 330 minutes / 60 gives 5.5, so the
            // server must receive the fraction rather than a truncated 5.
            assertEquals(5.5, Host.server().sessionTimeZoneOffset(sessionId), 0.0);
        } finally {
            // The default zone is global to the JVM, so it is restored even when the assertion
            // fails, keeping other tests on the original zone.
            TimeZone.setDefault(zone);
        }
    }
}
