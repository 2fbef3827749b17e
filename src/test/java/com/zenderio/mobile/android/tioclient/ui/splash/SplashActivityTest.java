package com.zenderio.mobile.android.tioclient.ui.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.zenderio.mobile.android.tioclient.Host;
import com.zenderio.mobile.android.tioclient.library.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void appStartsOnTheSignInScreen() throws Exception {
        Activity splash = Host.launch();

        assertEquals(SplashActivity.class, splash.getClass());
        assertTrue(splash.findViewById(R.id.signinUsernameField) instanceof EditText);
        assertTrue(splash.findViewById(R.id.signinPinField) instanceof EditText);
        for (int id : new int[] { R.id.addAccountSigninButton, R.id.create_account_button, R.id.lost_password }) {
            View control = splash.findViewById(id);
            assertTrue(control.isShown() && control.isClickable());
        }
    }
}
