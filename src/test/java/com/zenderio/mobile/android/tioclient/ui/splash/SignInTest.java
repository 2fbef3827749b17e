/*
 * Robolectric tests for signing in on the sign-in screen against the test server: a normal
 * sign-in, the lock after repeated wrong PINs, recovery through a temporary PIN, refusals made on
 * the screen itself, and refusals sent back by the server. click types the identifier and PIN,
 * taps a button and runs the queued work, and assertAlert checks and then dismisses the latest
 * alert. Each test uses a fresh address from email(), so accounts and failure counts on the server
 * never carry over between tests.
 */
package com.zenderio.mobile.android.tioclient.ui.splash;

import static com.zenderio.mobile.android.tioclient.MemberScreens.error;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.EditText;

import com.zenderio.mobile.android.tioclient.Host;
import com.zenderio.mobile.android.tioclient.library.R;
import com.zenderio.mobile.android.tioclient.ui.TioClientDashboard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @Test
    public void memberSignsInAndLandsOnTheDashboard() throws Exception {
        Activity dashboard = Host.signIn(email(), "1234");

        assertEquals(TioClientDashboard.class, dashboard.getClass());
    }

    @Test
    public void wrongPinsLockSignInForTheConfiguredMinutes() throws Exception {
        String email = email();
        Host.server().addProgramAccount(0, null, 1, email, "1234");
        Activity splash = Host.launch();
        // The loop runs for i = 1 and 2, so the first two wrong PINs each get the ordinary failure
        // alert.
        for (int i = 1; i < 3; i++) {
            click(splash, email, "9999", R.id.addAccountSigninButton);
            assertAlert("Sign In Failed", "The e-mail address or PIN is incorrect.");
        }
        // The third wrong PIN gets the lock message instead of the ordinary failure.
        click(splash, email, "9999", R.id.addAccountSigninButton);
        assertAlert("Error", "Too many failed sign-in attempts.");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.run();
        // Confirming the lock alert closes the sign-in screen.
        assertTrue(splash.isFinishing());

        splash = Host.launch();
        click(splash, email, "1234", R.id.addAccountSigninButton);
        // After relaunching, even the correct PIN is refused, because the lock still holds.
        assertAlert("Error", "Too many failed attempts. Your account is locked for 15 minutes.");
        assertEquals(null, shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void forgottenPinIsReplacedByATemporaryPinThatSignsIn() throws Exception {
        String email = email();
        Host.server().addProgramAccount(0, null, 1, email, "1234");
        Activity splash = Host.launch();
        // Recovery needs only the identifier, so the PIN is left empty.
        click(splash, email, "", R.id.lost_password);
        assertAlert("Recover PIN", "A temporary PIN has been sent to your e-mail address.");

        // The server records the temporary PIN on the member, which lets the test sign in with it.
        String temporaryPin = Host.server().member(email).getString("TemporaryPin");
        click(splash, email, temporaryPin, R.id.addAccountSigninButton);
        assertEquals(TioClientDashboard.class, Host.next(splash).getClass());
    }

    @Test
    public void mistypedIdentifierAndPinAreRefusedOnTheScreen() throws Exception {
        Activity splash = Host.launch();
        // Both fields are wrong, so both errors must be set at once and no alert is shown, meaning
        // nothing reached the server.
        click(splash, "not-an-address", "12", R.id.addAccountSigninButton);

        assertEquals("Enter a valid e-mail address.", error(splash, R.id.signinUsernameField));
        assertEquals("Enter your 4-digit PIN.", error(splash, R.id.signinPinField));
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
        // Recovery accepts only an e-mail address, so a phone number is refused with an alert.
        click(splash, "5551234567", "", R.id.lost_password);
        assertAlert("Recover Passcode", "Enter a valid e-mail address to recover your PIN.");
    }

    @Test
    public void serverRefusalsShowTheirMessages() throws Exception {
        String suspended = email();
        Host.server().suspendMember(Host.server().addProgramAccount(0, null, 1, suspended, "1234"));
        // A ten-digit number starting with 7 that varies per run: if nanoTime % 1000000000 is
        // 123456789, the result is 7123456789.
        String autoEnrolled = String.valueOf(7000000000L + System.nanoTime() % 1000000000L);
        Host.server().addProgramAccount(37, "Phone Pay", 2, autoEnrolled, "0000");
        Activity splash = Host.launch();

        click(splash, suspended, "1234", R.id.addAccountSigninButton);
        assertAlert("Error", "This account has been suspended.");
        // A fresh address that was never added, so the server finds no account.
        click(splash, email(), "1234", R.id.addAccountSigninButton);
        assertAlert("Error", "No account was found with these details.");
        click(splash, autoEnrolled, "0000", R.id.addAccountSigninButton);
        assertAlert("Error", "This account has not been set up, please use this phone number in Create Account to create your Multi Biller account");
        // Recovering the PIN for an address the server does not know fails with its own message.
        click(splash, email(), "", R.id.lost_password);
        assertAlert("Error", "Your PIN could not be recovered. Please try again later.");
        // None of the refusals opened another screen.
        assertEquals(null, shadowOf(splash).getNextStartedActivity());
    }

    private static String email() {
        // nanoTime makes each call's address differ, so every test gets its own member.
        return "signin-" + System.nanoTime() + "@example.com";
    }

    /** The member types the identifier and PIN on the sign-in screen and taps a button. */
    private static void click(Activity splash, String identifier, String pin, int button) throws Exception {
        ((EditText) splash.findViewById(R.id.signinUsernameField)).setText(identifier);
        ((EditText) splash.findViewById(R.id.signinPinField)).setText(pin);
        splash.findViewById(button).performClick();
        // Host.run lets the sign-in or recovery request finish before the caller checks the alert.
        Host.run();
    }

    private static void assertAlert(String title, String message) {
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        assertEquals(title, shadowOf(alert).getTitle().toString());
        assertEquals(message, shadowOf(alert).getMessage().toString());
        // Dismissing matters because the next assertAlert checks isShowing, which fails if no new
        // alert has replaced this one.
        alert.dismiss();
    }
}
