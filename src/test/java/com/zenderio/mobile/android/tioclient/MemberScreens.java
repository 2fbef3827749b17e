package com.zenderio.mobile.android.tioclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.EditText;

import org.robolectric.shadows.ShadowAlertDialog;

/** Steps a member takes on the member screens. */
public final class MemberScreens {

    private MemberScreens() {
    }

    /** The alert on screen has this title and message; it is closed with its first button. */
    public static void answerAlert(String title, String message) throws Exception {
        // Fails with a NullPointerException when no alert has been shown yet.
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        // String.valueOf turns a missing title or message into "null", so a dialog without one
        // fails the compare instead of throwing.
        assertEquals(title, String.valueOf(shadowOf(alert).getTitle()));
        assertEquals(message, String.valueOf(shadowOf(alert).getMessage()));
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.run();
    }

    /** The error shown on the field. */
    public static String error(Activity screen, int id) {
        // The id must name an EditText on this screen. The result is null when no error is set.
        CharSequence error = ((EditText) screen.findViewById(id)).getError();
        return error == null ? null : error.toString();
    }
}
