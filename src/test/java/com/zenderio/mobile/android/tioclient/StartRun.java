/*
 * Drives one Robolectric run that brings the app to its first screen and then dumps that screen
 * for inspection. The app is either launched plainly or signed in as a given member through Host.
 * The decor view is measured and laid out at the display's full pixel size before drawing, because
 * a view tree that was never laid out draws nothing. The picture goes to a PNG. A depth-first walk
 * of the visible text views writes their texts to a companion file, after the activity class name
 * and the current session id.
 */
package com.zenderio.mobile.android.tioclient;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenderio.mobile.android.tioclient.utilities.AuthenticationManagerImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the replacement server and the app from its manifest's launch intent, then writes a
 * picture of the screen and the texts on it to target/start/. Run by Start, not by surefire.
 * System properties: start.qualifiers picks the device (e.g. "xlarge" for a tablet);
 * start.member ("e-mail:PIN") gives the server that member, who signs in on the sign-in screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartRun {

    @Test
    public void start() throws Exception {
        String qualifiers = System.getProperty("start.qualifiers", "");
        if (!qualifiers.isEmpty()) RuntimeEnvironment.setQualifiers(qualifiers);
        // An unset property splits into one empty element, and an identifier with a second colon
        // gives three parts, so both fall back to a plain launch; only exactly two parts sign in.
        String[] member = System.getProperty("start.member", "").split(":");
        Activity activity = member.length == 2 ? Host.signIn(member[0], member[1]) : Host.launch();
        File dir = new File("target/start");
        dir.mkdirs();
        View root = activity.getWindow().getDecorView();
        DisplayMetrics screen = activity.getResources().getDisplayMetrics();
        int width = screen.widthPixels, height = screen.heightPixels;
        // EXACTLY specs force the root to the display size whatever its layout params ask for, so
        // the bitmap created below matches the measured tree pixel for pixel.
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File(dir, "screen.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        try (PrintWriter texts = new PrintWriter(new File(dir, "screen.txt"))) {
            texts.println(activity.getClass().getName());
            texts.println("session " + AuthenticationManagerImpl.getInstance(activity).retrieveSessionId());
            write(root, texts);
        }
        System.out.println("Screen: " + activity.getClass().getSimpleName() + "; picture and texts in " + dir.getAbsolutePath());
    }

    private static void write(View view, PrintWriter texts) {
        // An invisible or gone view is skipped together with all its children, so hidden texts
        // never reach the file.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty text falls back to its hint in brackets, so an empty field with the hint
            // PIN is written as [PIN]; a view with neither writes nothing.
            if (text.getText().length() > 0) texts.println(text.getText());
            else if (text.getHint() != null) texts.println("[" + text.getHint() + "]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) write(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
