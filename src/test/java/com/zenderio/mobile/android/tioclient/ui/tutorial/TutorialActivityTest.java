package com.zenderio.mobile.android.tioclient.ui.tutorial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.zenderio.mobile.android.tioclient.Host;
import com.zenderio.mobile.android.tioclient.library.R;

import java.util.ArrayList;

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
        int pages = tutorial.getResources().getInteger(R.integer.tutorial_pages);
        assertEquals(pages, pager.getAdapter().getCount());
        for (int page = 0; page < pages; page++) {
            assertEquals(page, pager.getCurrentItem());
            assertTrue(shownTexts(pager).contains((page + 1) + ". " + heading(page)));
            pager.arrowScroll(View.FOCUS_RIGHT);
            Host.run();
        }
        assertEquals(pages - 1, pager.getCurrentItem());
    }

    private static String heading(int page) {
        return new String[] { "Add your bills", "Pay in a few taps", "Keep track" }[page];
    }

    /** The texts of the page the pager shows: the child laid out at its scroll position. */
    private static ArrayList<String> shownTexts(ViewPager pager) {
        pager.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        pager.layout(0, 0, 480, 800);
        ArrayList<String> texts = new ArrayList<String>();
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (page.getLeft() == pager.getCurrentItem() * pager.getWidth()) {
                ArrayList<View> found = new ArrayList<View>();
                page.findViewsWithText(found, ".", View.FIND_VIEWS_WITH_TEXT);
                for (View v : found) texts.add(((TextView) v).getText().toString());
            }
        }
        return texts;
    }
}
