package com.zenderio.mobile.android.tioclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.widget.EditText;

import androidx.test.platform.app.InstrumentationRegistry;

import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Steps a member takes across the member screens, with the lifecycle Android gives them: the
 * screen that starts another is paused, a finished screen is destroyed and its result handed back
 * to the screen that started it, which then resumes.
 */
public final class MemberScreens {

    private MemberScreens() {
    }

    /** Opens the screen that {@code from} started last; {@code from} goes to the background. */
    public static Activity open(Activity from) throws Exception {
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(from);
        return Host.next(from);
    }

    /** The finished {@code child} closes and {@code parent} gets its result and resumes. */
    public static void close(Activity child, Activity parent) throws Exception {
        assertTrue(child.isFinishing());
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnPause(child);
        instrumentation.callActivityOnStop(child);
        instrumentation.callActivityOnDestroy(child);
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        instrumentation.callActivityOnResume(parent);
        Host.run();
    }

    /** Types each text into the field with the id before it: id, text, id, text... */
    public static void type(Activity screen, Object... idsAndTexts) {
        for (int i = 0; i < idsAndTexts.length; i += 2) {
            ((EditText) screen.findViewById((Integer) idsAndTexts[i])).setText((String) idsAndTexts[i + 1]);
        }
    }

    /** Taps the view and runs what follows. */
    public static void tap(Activity screen, int id) throws Exception {
        screen.findViewById(id).performClick();
        Host.run();
    }

    /** The alert on screen has this title and message; it is closed with its first button. */
    public static void answerAlert(String title, String message) throws Exception {
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        assertEquals(title, String.valueOf(shadowOf(alert).getTitle()));
        assertEquals(message, String.valueOf(shadowOf(alert).getMessage()));
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.run();
    }

    /** The error shown on the field. */
    public static String error(Activity screen, int id) {
        CharSequence error = ((EditText) screen.findViewById(id)).getError();
        return error == null ? null : error.toString();
    }
}
