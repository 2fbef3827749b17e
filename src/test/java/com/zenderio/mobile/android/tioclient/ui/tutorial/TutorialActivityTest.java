/*
 * Robolectric test that opens the tutorial from the help button on the sign-in screen and pages
 * through it. The page count comes from the tutorial_pages integer resource, and the pager's
 * adapter must have exactly that many pages.
 */
package com.zenderio.mobile.android.tioclient.ui.tutorial;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.zenderio.mobile.android.tioclient.Host;
import com.zenderio.mobile.android.tioclient.library.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TutorialActivityTest {

    @Test
    public void helpOnTheSignInScreenPagesThroughTheTutorial() throws Exception {
        Activity splash = Host.launch();
        splash.findViewById(R.id.help).performClick();
        Activity tutorial = Host.next(splash);

        ViewPager pager = (ViewPager) tutorial.findViewById(R.id.ViewPager);
        // Reading the count from resources keeps the test in step with the configured number of
        // pages.
        int pages = tutorial.getResources().getInteger(R.integer.tutorial_pages);
        assertEquals(pages, pager.getAdapter().getCount());
        // Before each right scroll, the current page must equal the loop index, so each scroll
        // advances exactly one page.
        for (int page = 0; page < pages; page++) {
            assertEquals(page, pager.getCurrentItem());
            pager.arrowScroll(View.FOCUS_RIGHT);
            Host.run();
        }
        // The last scroll has no page to move to, so with 3 pages the pager ends on index 2.
        assertEquals(pages - 1, pager.getCurrentItem());
    }
}
