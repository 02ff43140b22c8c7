/*
 * Checks page 0's rating prompt against the system clock. A first start shows no dialog; after the
 * clock moves 73 hours forward, a newly built MainActivity shows a dialog with the expected title
 * and message. instrumentedPackages has Robolectric instrument the prompt library's package, so
 * its clock calls read the shadowed clock.
 */
package com.brarafen.funnysmsringtones;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

/** Page 0 asks for a rating once the prompt's delay has passed; the host's clock is the one it reads. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "guy4444.smartrate")
public class RatePromptTest {

    @Test
    public void pageZeroAsksForARatingOnlyOnceTheDelayHasPassed() {
        Robolectric.buildActivity(MainActivity.class).setup();
        // With no time passed, page 0 must not prompt at all.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // 73 hours is a value past the delay. A fresh activity is built afterwards, since the
        // first one's setup has already run.
        ShadowSystemClock.advanceBy(Duration.ofHours(73));
        Robolectric.buildActivity(MainActivity.class).setup();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Rate this app", shadowOf(prompt).getTitle().toString());
        assertEquals("Tell others what you think of it", shadowOf(prompt).getMessage().toString());
    }
}
