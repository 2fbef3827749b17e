package com.zenderio.mobile.android.tioclient.ui.createaccount;

import static com.zenderio.mobile.android.tioclient.MemberScreens.close;
import static com.zenderio.mobile.android.tioclient.MemberScreens.open;
import static com.zenderio.mobile.android.tioclient.MemberScreens.tap;
import static com.zenderio.mobile.android.tioclient.MemberScreens.type;
import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.zenderio.mobile.android.tioclient.Host;
import com.zenderio.mobile.android.tioclient.library.R;
import com.zenderio.mobile.android.tioclient.ui.SigninActivity;
import com.zenderio.mobile.android.tioclient.ui.TioClientDashboard;
import com.zenderio.mobile.android.tioclient.ui.migrateAccount.MigrateAccountActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CreateAccountTest {

    @Test
    public void newMemberCreatesAnAccountAndLandsOnTheDashboard() throws Exception {
        String email = email();
        String phone = phone();
        Activity splash = Host.launch();
        Activity create = startCreateAccount(splash);
        enterIdentifier(create, email);
        enterDetails(create, "Ada", phone, null);
        enterPin(create, "2468");
        enterSecurityAnswer(create);

        close(create, splash);
        assertEquals(TioClientDashboard.class, Host.next(splash).getClass());
        JSONObject member = Host.server().member(email);
        assertEquals("2468", member.getString("Pin"));
        assertEquals("Hopper", member.getString("LastName"));
        assertEquals("PET", member.getString("SecurityQuestionCode"));
        assertEquals(member.getString("MemberId"), Host.server().member(phone).getString("MemberId"));
    }

    @Test
    public void autoEnrolledPhoneIsMigratedWithATemporaryPin() throws Exception {
        String phone = phone();
        String email = email();
        Host.server().addProgramAccount(2, "Auto Pay Phone", 2, phone, "0000");
        Activity splash = Host.launch();
        Activity create = startCreateAccount(splash);
        enterIdentifier(create, phone);

        Activity programs = open(create);
        assertEquals(MigrateAccountActivity.class, programs.getClass());
        close(programs, create);
        Activity greeting = open(create);
        tap(greeting, R.id.DoneButton);
        Activity sendPin = open(greeting);
        tap(sendPin, R.id.SendPinButton);
        close(sendPin, greeting);
        close(greeting, create);

        Activity signIn = open(create);
        assertEquals(SigninActivity.class, signIn.getClass());
        type(signIn, R.id.signinPinField, Host.server().member(phone).getString("TemporaryPin"));
        tap(signIn, R.id.submitButton);
        close(signIn, create);
        enterDetails(create, "Grace", null, email);
        enterPin(create, "8642");
        enterSecurityAnswer(create);

        close(create, splash);
        assertEquals(TioClientDashboard.class, Host.next(splash).getClass());
        JSONObject member = Host.server().member(email);
        assertEquals("8642", member.getString("Pin"));
        assertEquals("Grace", member.getString("FirstName"));
        assertEquals(member.getString("MemberId"), Host.server().member(phone).getString("MemberId"));
    }

    private static String email() {
        return "new-" + System.nanoTime() + "@example.com";
    }

    private static String phone() {
        return String.valueOf(6000000000L + System.nanoTime() % 1000000000L);
    }

    /** Taps "Create account" on the sign-in screen; returns the account-creation screen. */
    private static Activity startCreateAccount(Activity splash) throws Exception {
        tap(splash, R.id.create_account_button);
        return open(splash);
    }

    private static void enterIdentifier(Activity create, String identifier) throws Exception {
        Activity screen = open(create);
        type(screen, R.id.createAccountEmailField, identifier);
        tap(screen, R.id.submitButton);
        close(screen, create);
    }

    /** Fills the personal details; the phone or the e-mail not given is the one already known. */
    private static void enterDetails(Activity create, String firstName, String phone, String email) throws Exception {
        Activity screen = open(create);
        type(screen, R.id.createAccountFirstNameField, firstName, R.id.createAccountLastNameField, "Hopper",
                R.id.createAccountZipCode, "90210");
        if (phone != null) type(screen, R.id.createAccountPhoneNumber, phone);
        if (email != null) type(screen, R.id.createAccountEmail, email);
        tap(screen, R.id.submitButton);
        close(screen, create);
    }

    private static void enterPin(Activity create, String pin) throws Exception {
        Activity screen = open(create);
        type(screen, R.id.createAccountPINField, pin, R.id.createAccountPINRepeatField, pin);
        tap(screen, R.id.submitButton);
        close(screen, create);
    }

    private static void enterSecurityAnswer(Activity create) throws Exception {
        Activity screen = open(create);
        type(screen, R.id.createAccountSecurityQuestionAnswer, "Rex", R.id.createAccountSecurityQuestionAnswerRepeat, "Rex");
        tap(screen, R.id.submitButton);
        close(screen, create);
    }
}
