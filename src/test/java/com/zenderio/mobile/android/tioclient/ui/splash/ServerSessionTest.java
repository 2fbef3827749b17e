package com.zenderio.mobile.android.tioclient.ui.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;

import com.zenderio.mobile.android.tioclient.Host;
import com.zenderio.mobile.android.tioclient.library.R;
import com.zenderio.mobile.android.tioclient.utilities.AuthenticationManager;
import com.zenderio.mobile.android.tioclient.utilities.AuthenticationManagerImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The app and its server: the session the app starts with, and requests the server refuses. */
@RunWith(RobolectricTestRunner.class)
public class ServerSessionTest {

    @Test
    public void theAppStartsWithASessionFromTheServer() throws Exception {
        Activity splash = Host.launch();

        AuthenticationManager session = AuthenticationManagerImpl.getInstance(splash);
        String token = Host.server().sessionToken(session.retrieveSessionId());
        assertNotNull(token);
        assertEquals(token, session.retrieveAuthenticationToken());
        assertFalse(session.isSessionExpired());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(splash.findViewById(R.id.addAccountSigninButton).isShown());
    }

    @Test
    public void aSignInTheServerRefusesShowsTheServersMessage() throws Exception {
        Host.server().addProgramAccount(0, null, 1, "refused@example.com", "1357");
        Activity splash = Host.launch();
        String password = Host.server().operatorPassword;
        Host.server().operatorPassword = "another-operator-password";
        try {
            Host.enter(splash, "refused@example.com", "1357");
        } finally {
            Host.server().operatorPassword = password;
        }

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Unknown operator credentials", shadowOf(dialog).getMessage().toString());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
