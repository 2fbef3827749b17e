/*
 * Shortens the server's token lifetime to two minutes for each test and restores it afterwards.
 * The tests move the main looper's clock in whole seconds to check the session Ping and the expiry
 * alert. With the network present, the Ping's reply extends the session past its first expiry and
 * no new alert shows. With the network removed, the Ping fails and the session-expired alert
 * appears; pressing OK finishes the screen and unwinds to the sign-in screen.
 */
package com.zenderio.mobile.android.tioclient.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.zenderio.mobile.android.tioclient.Host;
import com.zenderio.mobile.android.tioclient.library.R;

import java.time.Duration;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The session kept alive by the Ping before it would expire, and what a screen does when it expires. */
@RunWith(RobolectricTestRunner.class)
public class SessionExpiryTest {

    /**
     * 120 000 ms puts the Ping at 120 − 60 = 60 s. A wait of 61 s passes it, and another 60 s
     * reaches 121 s, just past the original expiry.
     */
    private static final long LIFETIME = 120_000;
    private long lifetime;

    @Before
    public void shortTokens() throws Exception {
        // The old value is kept so the @After method can put it back; JUnit runs that method even
        // when the test fails.
        lifetime = Host.server().tokenLifetimeMillis;
        Host.server().tokenLifetimeMillis = LIFETIME;
    }

    @After
    public void restore() throws Exception {
        Host.server().tokenLifetimeMillis = lifetime;
    }

    @Test
    public void thePingKeepsTheSessionAndItsExpiryReturnsToSignIn() throws Exception {
        Activity splash = Host.launch();
        Activity dashboard = signIn(splash, "keepalive@example.com", "2468");
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();

        wait(61);   // the Ping goes 60 s before expiry; its reply extends the session
        Host.run();
        wait(60);   // past the first expiry
        // The same dialog object as before means no expiry alert was shown after the first expiry
        // point.
        assertSame(shown, ShadowAlertDialog.getLatestAlertDialog());

        sessionExpires(dashboard);
        pressOkOnSessionExpired(dashboard);
        Host.back(dashboard);
        assertFalse(splash.isFinishing());
    }

    @Test
    public void anExpiryAboveTheDashboardReturnsEveryScreenToSignIn() throws Exception {
        Activity splash = Host.launch();
        Activity dashboard = signIn(splash, "unwind@example.com", "1470");
        dashboard.findViewById(R.id.dashboard_my_account).performClick();
        Activity account = Host.next(dashboard);

        sessionExpires(account);
        pressOkOnSessionExpired(account);
        // An expiry on My account goes back past the dashboard to the sign-in screen itself.
        assertSame(splash, Host.back(account));
    }

    /** The network goes; the next Ping cannot reach the server and the session runs out. */
    private static void sessionExpires(Activity screen) throws Exception {
        // A null active network makes the device look offline to any code that reads
        // ConnectivityManager, so the next Ping cannot get through.
        shadowOf((ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        wait(61);
        Host.run();
        wait(60);
    }

    private static void pressOkOnSessionExpired(Activity screen) throws Exception {
        AlertDialog expired = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(screen.getString(R.string.error_session_expired), shadowOf(expired).getMessage().toString());
        expired.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.run();
        assertTrue(screen.isFinishing());
    }

    private static void wait(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static Activity signIn(Activity splash, String email, String pin) throws Exception {
        Host.server().addProgramAccount(0, null, 1, email, pin);
        Host.enter(splash, email, pin);
        return Host.next(splash);
    }
}
