/*
 * Walks the account-creation screens from the sign-in screen and checks the member record the test
 * server keeps. Each step screen is reached with Host.next from the creation screen, filled,
 * submitted, and closed with Host.back so its result goes back to that screen. The helpers
 * enterIdentifier, enterDetails, enterPin and enterSecurityAnswer follow that pattern and must be
 * called in that order. Other tests add accounts in other programs first, and follow the migration
 * path of greeting, sign-in or PIN-sending screens before the details step. Fresh identifiers come
 * from email() and phone() so tests don't collide on the server.
 */
package com.zenderio.mobile.android.tioclient.ui.createaccount;

import static com.zenderio.mobile.android.tioclient.Host.click;
import static com.zenderio.mobile.android.tioclient.Host.type;
import static com.zenderio.mobile.android.tioclient.MemberScreens.answerAlert;
import static com.zenderio.mobile.android.tioclient.MemberScreens.error;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zenderio.mobile.android.tioclient.Host;
import com.zenderio.mobile.android.tioclient.library.R;
import com.zenderio.mobile.android.tioclient.ui.SigninActivity;
import com.zenderio.mobile.android.tioclient.ui.TioClientDashboard;
import com.zenderio.mobile.android.tioclient.ui.migrateAccount.MigrateAccountActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Every test ends either on TioClientDashboard with identifiers tied to one MemberId, or with the
 * creation screen refusing or finishing.
 */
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
        // Both PIN fields get the same value, so the PIN check passes.
        enterPin(create, "2468");
        enterSecurityAnswer(create);

        assertEquals(TioClientDashboard.class, Host.next(splash).getClass());
        JSONObject member = Host.server().member(email);
        // The stored member carries the PIN from enterPin and the last name Hopper that
        // enterDetails always types.
        assertEquals("2468", member.getString("Pin"));
        assertEquals("Hopper", member.getString("LastName"));
        // No question is chosen in the helpers, so PET is what the security-question screen
        // submits without a choice.
        assertEquals("PET", member.getString("SecurityQuestionCode"));
        // Looking the member up by phone must give the same MemberId as by e-mail: both
        // identifiers belong to one account.
        assertEquals(member.getString("MemberId"), Host.server().member(phone).getString("MemberId"));
    }

    @Test
    public void autoEnrolledPhoneIsMigratedWithATemporaryPin() throws Exception {
        String phone = phone();
        String email = email();
        Host.server().addProgramAccount(2, "Auto Pay Phone", 2, phone, "0000");
        Activity splash = Host.launch();
        Activity create = startCreateAccount(splash);
        // A phone already registered in another program sends the flow to the program list instead
        // of the details screen.
        enterIdentifier(create, phone);

        Activity programs = Host.next(create);
        assertEquals(MigrateAccountActivity.class, programs.getClass());
        Host.back(programs);
        Activity greeting = Host.next(create);
        click(greeting, R.id.DoneButton);
        Activity sendPin = Host.next(greeting);
        // Backing out of the send-PIN screen must return to the greeting without finishing it,
        // which the assertion below checks.
        sendPin.onBackPressed();
        Host.back(sendPin);
        assertFalse(greeting.isFinishing());
        click(greeting, R.id.DoneButton);
        sendPin = Host.next(greeting);
        // Sending the PIN is what has the server issue the TemporaryPin read below.
        click(sendPin, R.id.SendPinButton);
        Host.back(sendPin);

        Activity signIn = Host.next(create);
        assertEquals(SigninActivity.class, signIn.getClass());
        // the account screen under it is made anew from its saved state
        create = Host.recreate(create);
        type(signIn, R.id.signinPinField, Host.server().member(phone).getString("TemporaryPin"));
        click(signIn, R.id.submitButton);
        Host.back(signIn);
        // The phone is already known from the identifier step, so only the e-mail is given here.
        enterDetails(create, "Grace", null, email);
        enterPin(create, "8642");
        enterSecurityAnswer(create);

        assertEquals(TioClientDashboard.class, Host.next(splash).getClass());
        JSONObject member = Host.server().member(email);
        assertEquals("8642", member.getString("Pin"));
        assertEquals("Grace", member.getString("FirstName"));
        assertEquals(member.getString("MemberId"), Host.server().member(phone).getString("MemberId"));
    }

    @Test
    public void memberOfAnotherProgramSigningInIsLedThroughMigration() throws Exception {
        String email = email();
        Host.server().addProgramAccount(5, "Sample Power App", 1, email, "1357");
        Activity splash = Host.launch();
        // Signing in with another program's credentials lands on account creation, not the
        // dashboard.
        Host.enter(splash, email, "1357");
        Activity create = Host.next(splash);

        Activity greeting = Host.next(create);
        assertEquals(MigrationGreeting.class, greeting.getClass());
        click(greeting, R.id.DoneButton);
        Host.back(greeting);
        Activity signIn = Host.next(create);
        Host.back(signIn);
        String phone = phone();
        enterDetails(create, "Ada", phone, null);
        // No enterPin step here: the program PIN 1357 is kept, as the Pin assertion below shows.
        enterSecurityAnswer(create);

        assertEquals(TioClientDashboard.class, Host.next(splash).getClass());
        JSONObject member = Host.server().member(email);
        assertEquals("1357", member.getString("Pin"));
        assertEquals(member.getString("MemberId"), Host.server().member(phone).getString("MemberId"));
    }

    @Test
    public void memberWithAccountsInTwoProgramsPicksOneFromTheList() throws Exception {
        String email = email();
        Host.server().addProgramAccount(5, "Sample Power App", 1, email, "1357");
        String waterId = Host.server().addProgramAccount(6, "Water Co", 1, email, "2468");
        Activity splash = Host.launch();
        Activity create = startCreateAccount(splash);
        enterIdentifier(create, email);

        Activity programs = Host.next(create);
        ListView list = (ListView) programs.findViewById(R.id.alternate_account_list);
        // Row 1 of the program list must be Water Co; picking it ties the new account to that
        // program.
        assertEquals("Water Co", ((TextView) row(list, 1).findViewById(android.R.id.text1)).getText().toString());
        list.performItemClick(row(list, 1), 1, list.getItemIdAtPosition(1));
        Host.back(programs);
        Activity greeting = Host.next(create);
        click(greeting, R.id.DoneButton);
        Host.back(greeting);
        Activity signIn = Host.next(create);
        // The PIN is Water Co's 2468, not the 1357 of the other program.
        type(signIn, R.id.signinPinField, "2468");
        click(signIn, R.id.submitButton);
        Host.back(signIn);
        enterDetails(create, "Ada", phone(), null);
        enterSecurityAnswer(create);

        assertEquals(TioClientDashboard.class, Host.next(splash).getClass());
        // The member ends up with the MemberId of the chosen Water Co account.
        assertEquals(waterId, Host.server().member(email).getString("MemberId"));
    }

    @Test
    public void migratingMemberRecoversTheProgramPinAndSignsInWithIt() throws Exception {
        String email = email();
        Host.server().addProgramAccount(5, "Sample Power App", 1, email, "1357");
        Activity splash = Host.launch();
        Activity create = startCreateAccount(splash);
        enterIdentifier(create, email);
        // The program list is closed straight away, moving on to the greeting.
        Host.back(Host.next(create));
        Activity greeting = Host.next(create);
        click(greeting, R.id.DoneButton);
        Host.back(greeting);

        Activity signIn = Host.next(create);
        // the screen turns before the reply comes
        signIn.findViewById(R.id.altActionButton).performClick();
        signIn = Host.recreate(signIn);
        Host.run();
        answerAlert("Recover PIN", "A temporary PIN has been sent to your e-mail address.");
        Host.back(signIn);

        // Signing in again from the start with the temporary PIN must lead back through migration
        // to the dashboard.
        Host.enter(splash, email, Host.server().member(email).getString("TemporaryPin"));
        create = Host.next(splash);
        greeting = Host.next(create);
        click(greeting, R.id.DoneButton);
        Host.back(greeting);
        Host.back(Host.next(create));
        enterDetails(create, "Ada", phone(), null);
        enterSecurityAnswer(create);
        assertEquals(TioClientDashboard.class, Host.next(splash).getClass());
    }

    @Test
    public void mistakesOnTheFormsAreRefusedWithTheirMessages() throws Exception {
        Activity splash = Host.launch();
        Activity create = startCreateAccount(splash);

        Activity identifier = Host.next(create);
        // abc has no @ part, so the e-mail error is expected.
        type(identifier, R.id.createAccountEmailField, "abc");
        click(identifier, R.id.submitButton);
        assertEquals("Enter a valid e-mail address.", error(identifier, R.id.createAccountEmailField));
        type(identifier, R.id.createAccountEmailField, email());
        click(identifier, R.id.submitButton);
        Host.back(identifier);

        Activity details = Host.next(create);
        type(details, R.id.createAccountFirstNameField, "", R.id.createAccountLastNameField, "Hopper",
                R.id.createAccountZipCode, "90210", R.id.createAccountPhoneNumber, "555-12");
        click(details, R.id.submitButton);
        assertEquals("Enter your first name.", error(details, R.id.createAccountFirstNameField));
        assertEquals("Enter a valid phone number.", error(details, R.id.createAccountPhoneNumber));
        assertFalse(details.isFinishing());
        type(details, R.id.createAccountFirstNameField, "Grace", R.id.createAccountPhoneNumber, phone());
        click(details, R.id.submitButton);
        Host.back(details);

        Activity pin = Host.next(create);
        // 1234 and 1243 differ, so the mismatch error goes on the repeat field.
        type(pin, R.id.createAccountPINField, "1234", R.id.createAccountPINRepeatField, "1243");
        click(pin, R.id.submitButton);
        assertEquals("The PINs do not match.", error(pin, R.id.createAccountPINRepeatField));
        // Matching PINs with a letter fail the 4-digit rule instead, on the first PIN field.
        type(pin, R.id.createAccountPINField, "12a4", R.id.createAccountPINRepeatField, "12a4");
        click(pin, R.id.submitButton);
        assertEquals("The PIN must be 4 digits.", error(pin, R.id.createAccountPINField));
        assertFalse(pin.isFinishing());
    }

    @Test
    public void anIdentifierAlreadyRegisteredEndsAccountCreation() throws Exception {
        String email = email();
        Host.server().addProgramAccount(0, null, 1, email, "1234");
        Activity splash = Host.launch();
        Activity create = startCreateAccount(splash);

        Activity identifier = Host.next(create);
        type(identifier, R.id.createAccountEmailField, email);
        click(identifier, R.id.submitButton);
        // An e-mail that is already registered ends with this alert, and closing the identifier
        // screen finishes account creation.
        answerAlert("Account Exists", "An account already exists for this e-mail address. Please sign in instead.");
        Host.back(identifier);

        assertTrue(create.isFinishing());
    }

    /** The list's row at this position, laid out as the screen shows it. */
    private static View row(ListView list, int position) {
        // measure(0, 0) passes unspecified specs, and the layout at 480 by 800 is what creates the
        // child rows; getChildAt assumes row 0 is the first one shown.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        return list.getChildAt(position);
    }

    private static String email() {
        // nanoTime keeps each call's e-mail different from earlier ones.
        return "new-" + System.nanoTime() + "@example.com";
    }

    private static String phone() {
        // Gives a ten-digit number from 6000000000 to 6999999999: nanoTime 12345678901234 leaves
        // 678901234 after % 1000000000, giving 6678901234.
        return String.valueOf(6000000000L + System.nanoTime() % 1000000000L);
    }

    /** Taps "Create account" on the sign-in screen; returns the account-creation screen. */
    private static Activity startCreateAccount(Activity splash) throws Exception {
        click(splash, R.id.create_account_button);
        return Host.next(splash);
    }

    private static void enterIdentifier(Activity create, String identifier) throws Exception {
        Activity screen = Host.next(create);
        type(screen, R.id.createAccountEmailField, identifier);
        click(screen, R.id.submitButton);
        Host.back(screen);
    }

    /** Fills the personal details; the phone or the e-mail not given is the one already known. */
    private static void enterDetails(Activity create, String firstName, String phone, String email) throws Exception {
        Activity screen = Host.next(create);
        type(screen, R.id.createAccountFirstNameField, firstName, R.id.createAccountLastNameField, "Hopper",
                R.id.createAccountZipCode, "90210");
        if (phone != null) type(screen, R.id.createAccountPhoneNumber, phone);
        // Null for phone or e-mail means that field is left as the screen filled it.
        if (email != null) type(screen, R.id.createAccountEmail, email);
        click(screen, R.id.submitButton);
        Host.back(screen);
    }

    private static void enterPin(Activity create, String pin) throws Exception {
        Activity screen = Host.next(create);
        type(screen, R.id.createAccountPINField, pin, R.id.createAccountPINRepeatField, pin);
        click(screen, R.id.submitButton);
        Host.back(screen);
    }

    private static void enterSecurityAnswer(Activity create) throws Exception {
        Activity screen = Host.next(create);
        type(screen, R.id.createAccountSecurityQuestionAnswer, "Rex", R.id.createAccountSecurityQuestionAnswerRepeat, "Rex");
        click(screen, R.id.submitButton);
        Host.back(screen);
    }
}
