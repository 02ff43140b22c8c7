/*
 * Drives the timer fragment only through the views of page 2, with Robolectric's main looper
 * paused so time passes only when idle is called. Every MediaPlayer the app creates is recorded in
 * creation order, and every source reports a 500 ms length, so a played sound ends by itself after
 * half a second of virtual time. The tests then read the countdown text, the start/pause label,
 * the play icon's drawable and the recorded players' states. They check the countdown's
 * arithmetic, pausing and resetting, the end-of-time sound, repeat mode and the preview button.
 */
package com.brarafen.funnysmsringtones;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Fragment5, the timer on MainActivity's page 2. */
@RunWith(RobolectricTestRunner.class)
public class TimerTest {

    /**
     * Filled by the create listener; index 0 is the first player made in a test and the last entry
     * is the newest.
     */
    private final List<MediaPlayer> players = new ArrayList<>();
    private View page;

    @Before
    public void setUp() {
        // MediaInfo(500, 0) gives every source a 500 ms duration and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Pages.showPage(main, 2);
        // requireView throws if the fragment has no view yet, which is why page 2 is shown first.
        page = Pages.page(main, 2).requireView();
    }

    private static void idle(long millis) {
        // idleFor advances the virtual clock and runs every task that falls due in that span; a
        // zero span runs only tasks already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private void set(String minutes, String seconds) {
        ((EditText) page.findViewById(R.id.edit_text_input)).setText(minutes);
        ((EditText) page.findViewById(R.id.edit_text_input_seconds)).setText(seconds);
        click(R.id.button_set);
    }

    private void click(int id) {
        page.findViewById(id).performClick();
        // Clicks often post their effects, so running due tasks right after keeps each check in
        // step with the click.
        idle(0);
    }

    private void idleUntilPlayers(int count) {
        // Polls in 100 ms steps for up to 50 steps (5 s of virtual time) and stops early once
        // enough players exist; the assert then fails on too few or too many.
        for (int step = 0; step < 50 && players.size() < count; step++) {
            idle(100);
        }
        assertEquals(count, players.size());
    }

    private String countdown() {
        return ((TextView) page.findViewById(R.id.text_view_countdown)).getText().toString();
    }

    private String startPauseText() {
        return ((Button) page.findViewById(R.id.button_start_pause)).getText().toString();
    }

    private int playIcon() {
        // getCreatedFromResId gives the drawable resource the button's image was loaded from, so
        // it can be compared with R.drawable ids.
        return shadowOf(((ImageButton) page.findViewById(R.id.mPlayBtn)).getDrawable()).getCreatedFromResId();
    }

    private ShadowMediaPlayer lastPlayer() {
        // Throws IndexOutOfBoundsException if no player has been created yet.
        return shadowOf(players.get(players.size() - 1));
    }

    @Test
    public void setRejectsAnEmptyOrZeroTimeAndShowsMinutesAndSeconds() {
        // Both blank fields and explicit zeros count as no time, and the display stays at 00:00.
        for (String[] nothing : new String[][]{{"", ""}, {"0", "00"}}) {
            set(nothing[0], nothing[1]);
            assertEquals("Please set a time", Pages.toastText());
            assertEquals("00:00", countdown());
        }
        set("1", "5");
        assertEquals("01:05", countdown());
        set("", "90");
        assertEquals("01:30", countdown());
    }

    @Test
    public void startCountsDownPauseHoldsStartResumesAndResetRestores() {
        set("1", "5");
        click(R.id.button_start_pause);
        assertEquals("Pause", startPauseText());
        idle(3000);
        // 65 s set, 3 s run: 62 s left, shown as 01:02.
        assertEquals("01:02", countdown());

        click(R.id.button_start_pause);
        assertEquals("Start", startPauseText());
        idle(5000);
        // Five paused seconds change nothing.
        assertEquals("01:02", countdown());
        assertEquals(View.VISIBLE, page.findViewById(R.id.button_reset).getVisibility());

        click(R.id.button_start_pause);
        idle(2000);
        // After resuming, 62 − 2 = 60 s, shown as 01:00.
        assertEquals("01:00", countdown());

        click(R.id.button_start_pause);
        click(R.id.button_reset);
        // Reset goes back to the 65 s that was set, not to the paused value.
        assertEquals("01:05", countdown());
        // No sound is played unless the countdown reaches zero.
        assertTrue(players.isEmpty());
    }

    @Test
    public void theEndShowsTheAnimationAndPlaysTheChosenSound() {
        ((Spinner) page.findViewById(R.id.play_dropdown)).setSelection(3);
        set("", "2");
        click(R.id.button_start_pause);
        // Two seconds end the countdown, and the extra 100 ms lets the end-of-time work run.
        idle(2100);

        assertEquals(View.VISIBLE, page.findViewById(R.id.animation_view).getVisibility());
        assertEquals(R.raw.sound3, lastPlayer().getSourceResId());
        assertEquals(State.STARTED, lastPlayer().getState());
        assertEquals(R.drawable.stop2, playIcon());
        assertEquals("2", countdown());

        // without Repeat the timer waits when the sound ends
        idle(3000);
        // Three more seconds is well past the 500 ms sound, and still no second player is made.
        assertEquals(1, players.size());
        assertEquals(R.drawable.play, playIcon());
    }

    @Test
    public void randomIsTheFirstEntryAndPlaysAnotherSoundOfTheApp() {
        assertEquals("Random", ((Spinner) page.findViewById(R.id.play_dropdown)).getSelectedItem());
        set("", "1");
        click(R.id.button_start_pause);
        idle(1100);

        int sound = lastPlayer().getSourceResId();
        assertNotEquals(0, sound);
        // The pattern covers sound1 to sound144: one digit 1–9, two digits 10–99, then 100–139 and
        // 140–144.
        assertTrue(page.getResources().getResourceEntryName(sound).matches("sound([1-9]|[1-9][0-9]|1[0-3][0-9]|14[0-4])"));
    }

    @Test
    public void repeatStartsTheCountdownAgainWhenTheSoundEndsUntilStartPauseStopsIt() {
        ((SwitchCompat) page.findViewById(R.id.repeat_switch_compat)).setChecked(true);
        assertEquals("The timer will repeat", Pages.toastText());
        set("", "1");
        click(R.id.button_start_pause);
        // The first player appears when the one-second countdown first reaches zero.
        idleUntilPlayers(1);
        assertEquals(View.VISIBLE, page.findViewById(R.id.animation_view).getVisibility());
        idleUntilPlayers(2);
        // A second player means the countdown ran again after the first sound ended, and the first
        // player has been released.
        assertEquals(State.END, shadowOf(players.get(0)).getState());

        click(R.id.button_start_pause);
        assertEquals(State.END, lastPlayer().getState());
        // After Start/Pause stops the cycle, five more seconds bring no new player.
        idle(5000);
        assertEquals(2, players.size());
        assertEquals("Start", startPauseText());
    }

    @Test
    public void playButtonPreviewsTheChosenSoundAndASecondTapStopsIt() {
        ((Spinner) page.findViewById(R.id.play_dropdown)).setSelection(5);
        // The spinner reports a new selection through a posted callback, so it must run before the
        // button reads the choice.
        idle(0);
        click(R.id.mPlayBtn);
        assertEquals(R.raw.sound5, lastPlayer().getSourceResId());
        assertEquals(State.STARTED, lastPlayer().getState());
        assertEquals(R.drawable.stop2, playIcon());

        click(R.id.mPlayBtn);
        // A second tap releases the preview player rather than pausing it.
        assertEquals(State.END, lastPlayer().getState());
        assertEquals(R.drawable.play, playIcon());
    }
}
