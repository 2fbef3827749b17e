package com.zenderio.mobile.android.tioclient;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;

/** The start: runs the app in Robolectric from its manifest (see StartRun). */
public final class Start {
    public static void main(String[] args) throws Exception {
        Result result = JUnitCore.runClasses(StartRun.class);
        result.getFailures().forEach(f -> System.err.println(f.getTrace()));
        // Each failure's trace goes to stderr first. Exit status 1 on any failure lets a calling
        // script tell a failed start from a good one.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
