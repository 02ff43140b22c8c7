/*
 * Helpers shared by the sound-page tests. They find a page's fragment by class, switch pages, read
 * the latest toast and replay a finger press on a grid cell as a down and an up spaced in
 * simulated time. Each step drains the main looper, so layout, callbacks and delayed gesture
 * messages have run before the caller asserts.
 */
package com.brarafen.funnysmsringtones;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Shows MainActivity's pages, touches a sound page's grid the way a finger does, and reads toasts. */
final class Pages {

    /**
     * The index matches the pager position: 0 and 1 are the two sound pages, 2 is the timer page.
     */
    private static final Class<?>[] PAGE_CLASSES = {Fragment1.class, Fragment1b.class, Fragment5.class};

    private Pages() {
    }

    /**
     * Only fragments already created are found. The pager creates the current page and its
     * neighbours, so page 2 must be shown before it can be fetched from page 0.
     */
    static Fragment page(MainActivity main, int page) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (PAGE_CLASSES[page].isInstance(fragment)) {
                return fragment;
            }
        }
        throw new AssertionError("page " + page + " is not created");
    }

    static void showPage(MainActivity main, int page) {
        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(page, false);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text of the latest toast, a StyleableToast's too. */
    static String toastText() {
        // Throws if no toast has been shown, or if the toast's view is not a TextView.
        return ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
    }

    static void tapCell(MainActivity main, int page, int position) {
        // With no hold, the up comes 50 ms after the down, well inside the long-press timeout, so
        // the detector sees a tap.
        touch(main, page, position, 0);
    }

    static void longPressCell(MainActivity main, int page, int position) {
        // Holding for the full timeout lets the detector's delayed long-press message run before
        // the up.
        touch(main, page, position, ViewConfiguration.getLongPressTimeout());
    }

    private static void touch(MainActivity main, int page, int position, long holdMillis) {
        // Draining first ensures the grid is laid out and its cells have positions.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView grid = page(main, page).requireView().findViewById(R.id.recyclerview_id);
        // Returns null for a cell that is not laid out, so the later coordinate reads would throw.
        View cell = grid.getLayoutManager().findViewByPosition(position);
        // A cell's left and top are relative to the grid, which is the frame dispatchTouchEvent
        // expects; the centre avoids the cell's edges.
        float x = cell.getLeft() + cell.getWidth() / 2f;
        float y = cell.getTop() + cell.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Moving the looper clock by hold plus 50 ms runs every message due by then. With a 500 ms
        // timeout, for example, the up comes at 550 ms, after the long-press callback.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(holdMillis + 50));
        long up = SystemClock.uptimeMillis();
        // The up keeps the original down time, so the detector treats both events as one gesture.
        grid.dispatchTouchEvent(MotionEvent.obtain(down, up, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
