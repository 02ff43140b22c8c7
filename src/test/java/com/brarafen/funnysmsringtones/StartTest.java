/*
 * Walks the app's start-up path through real activity instances, taking each next screen from the
 * intent the previous one started rather than building it directly. The first test runs the
 * launcher, the one-time notice, a reload and the main screen, then launches again to check that
 * the notice is skipped. The second test checks the main screen's pager and that switching pages
 * dismisses a long-press popup. Preferences live in the Robolectric application, so what the
 * notice writes is still there for the second launch within the same test.
 */
package com.brarafen.funnysmsringtones;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.PopupMenu;

import org.robolectric.RuntimeEnvironment;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

/**
 * The start as a user sees it: the launcher from the manifest, the legal notice on the first run,
 * then MainActivity's three pages. It prints what the screens show (the README's start command).
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * The application context here shares its SharedPreferences with the activities the test
     * starts, which lets the test read what they wrote.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /** Starts the activity that an intent names and returns it, set up and shown. */
    private static Activity start(Intent intent) throws ClassNotFoundException {
        // The intent must name a component: the class is loaded by name, and asSubclass throws
        // ClassCastException if it is not an Activity.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() takes the activity through create, start and resume, so anything it shows or
        // starts in those steps has happened by the time it is returned.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void firstRunShowsNoticeThenMainScreenAndLaterRunsSkipIt() throws Exception {
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity load = start(launcher);
        assertEquals(LoadActivity.class, load.getClass());
        // The load screen forwards and finishes itself, so the only way on is the intent it
        // started.
        assertTrue(load.isFinishing());

        // getNextStartedActivity removes and returns the oldest intent the activity started; on a
        // fresh install that intent must lead to the notice.
        Activity notice = start(shadowOf(load).getNextStartedActivity());
        assertEquals(LegalNotice.class, notice.getClass());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("Notice: " + shadowOf(dialog).getTitle());
        System.out.println(shadowOf(dialog).getMessage());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The click's work is queued on the paused main looper, so it has to be run before the
        // stored flag is checked.
        shadowOf(Looper.getMainLooper()).idle();
        // The default is true, so this passes only if the notice actually wrote false under
        // isFirstRun.
        assertFalse(context.getSharedPreferences("localPreferences", 0).getBoolean("isFirstRun", true));

        Activity reload = start(shadowOf(notice).getNextStartedActivity());
        // The screen started after the notice forwards again, and that second hop is the main
        // screen.
        MainActivity main = (MainActivity) start(shadowOf(reload).getNextStartedActivity());
        ViewPager pager = main.findViewById(R.id.viewpager);
        for (int page = 0; page < pager.getAdapter().getCount(); page++) {
            System.out.println("Page " + page + ": " + pager.getAdapter().getPageTitle(page));
        }
        assertEquals("Timer", pager.getAdapter().getPageTitle(2));

        // Same launcher intent as before, but isFirstRun is now false, so the load screen goes
        // straight to MainActivity.
        Activity secondRun = start(launcher);
        assertEquals(MainActivity.class.getName(), shadowOf(secondRun).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void mainScreenShowsThreePagesAndAPageChangeClosesTheLongPressMenu() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = main.findViewById(R.id.viewpager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(0, main.TabPosition());
        assertTrue(main.getSupportFragmentManager().getFragments().get(0) instanceof Fragment1);

        Pages.longPressCell(main, 0, 0);
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        assertNotNull(menu);
        assertTrue(shadowOf(menu).isShowing());

        // Without smooth scrolling the page change is reported at once, so the menu's state can be
        // checked without idling.
        pager.setCurrentItem(2, false);
        assertEquals(2, main.TabPosition());
        assertFalse(shadowOf(menu).isShowing());
    }
}
