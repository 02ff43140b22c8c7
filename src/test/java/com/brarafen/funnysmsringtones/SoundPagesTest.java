/*
 * Drives the two sound pages inside a real MainActivity through taps, the loop toggle, the stop
 * and help buttons, the long-press popup and refreshAdapter. Each MediaPlayer the app creates is
 * captured in order, and its shadow state shows what played, whether it loops and whether it was
 * released. Loop and favourite state is read straight from the "shared preferences" file that
 * MyMediaPlayer also reads.
 */
package com.brarafen.funnysmsringtones;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.ToggleButton;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.ArrayList;
import java.util.List;

/** Fragment1 (page 0) and Fragment1b (page 1) as MainActivity hosts them. */
@RunWith(RobolectricTestRunner.class)
public class SoundPagesTest {

    private final List<MediaPlayer> players = new ArrayList<>();
    private MainActivity main;
    private SharedPreferences settings;

    @Before
    public void setUp() {
        // Gives every source a 10,000 ms duration and no preparation delay, so the shadow players
        // can be created and started.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10_000, 0));
        // Players are collected in creation order, so lastPlayer is the one the latest tap made.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settings = main.getSharedPreferences("shared preferences", 0);
    }

    private MediaPlayer lastPlayer() {
        return players.get(players.size() - 1);
    }

    private View pageView(int page, int id) {
        return Pages.page(main, page).requireView().findViewById(id);
    }

    @Test
    public void tapOnACellPlaysItsSoundOnce() {
        Pages.tapCell(main, 0, 4);

        // Cell 4 holds sound5: positions on page 0 start at sound1.
        assertEquals(R.raw.sound5, shadowOf(lastPlayer()).getSourceResId());
        assertEquals(State.STARTED, shadowOf(lastPlayer()).getState());
        // The flag defaults to false, so a plain tap plays once.
        assertFalse(lastPlayer().isLooping());
    }

    @Test
    public void loopToggleFlipsTheStoredFlagStopsTheSoundAndLoopsTheNextOne() {
        Pages.tapCell(main, 0, 0);
        MediaPlayer first = lastPlayer();
        ToggleButton toggle = (ToggleButton) pageView(0, R.id.toggle);

        toggle.performClick();
        assertTrue(settings.getBoolean("looping", false));
        assertEquals("Looping on", Pages.toastText());
        // Turning looping on must also stop and release the playing sound; END is the state after
        // release.
        assertEquals(State.END, shadowOf(first).getState());

        Pages.tapCell(main, 0, 1);
        assertEquals(R.raw.sound2, shadowOf(lastPlayer()).getSourceResId());
        // The flag is read at each play, so the next sound loops.
        assertTrue(lastPlayer().isLooping());

        toggle.performClick();
        assertFalse(settings.getBoolean("looping", true));
        assertFalse(toggle.isChecked());
        assertEquals("Looping off", Pages.toastText());
    }

    @Test
    public void eachPageReadsTheLoopFlagBackOnResumeWithoutFlippingIt() {
        // The flag is written straight to preferences, and showing the page resumes it, which is
        // when it reads the flag into its toggle.
        settings.edit().putBoolean("looping", true).commit();
        Pages.showPage(main, 1);
        assertTrue(((ToggleButton) pageView(1, R.id.toggle)).isChecked());

        settings.edit().putBoolean("looping", false).commit();
        Pages.showPage(main, 0);
        ToggleButton toggle = (ToggleButton) pageView(0, R.id.toggle);
        assertFalse(toggle.isChecked());
        // Setting the toggle from the stored flag must not itself flip the flag.
        assertFalse(settings.getBoolean("looping", true));

        // the refresh swallowed only its own change: the next tap flips the flag
        toggle.performClick();
        assertTrue(settings.getBoolean("looping", false));
    }

    @Test
    public void stopButtonStopsTheSound() {
        Pages.tapCell(main, 0, 2);
        pageView(0, R.id.stopBtn).performClick();
        // The stop button releases the player, which leaves it in END.
        assertEquals(State.END, shadowOf(lastPlayer()).getState());
    }

    @Test
    public void helpButtonShowsTheAboutBox() {
        pageView(0, R.id.help).performClick();
        AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Funny SMS Ringtones", shadowOf(about).getTitle().toString());
        // The message is the version line, a newline and the publisher line, as AboutBox joins
        // them.
        assertEquals("Version 1.0\nBrarafen", shadowOf(about).getMessage().toString());
    }

    @Test
    public void longPressAddsTheSoundToFavouritesOnce() {
        Pages.showPage(main, 1);
        for (String toast : new String[]{"Sound 75 is added to favourites", "Sound 75 is already a favourite"}) {
            // Cell 2 on page 1 holds sound 75. The first pass through the favourites item adds it;
            // the second only reports it is already there.
            Pages.longPressCell(main, 1, 2);
            PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
            assertTrue(menu.getMenu().performIdentifierAction(R.id.removefav, 0));
            assertEquals(toast, Pages.toastText());
        }
        String favourites = settings.getString("favorite list", "");
        // The favourites list is stored as a JSON array, with the new item's title and file name
        // as its first fields.
        assertTrue(favourites, favourites.startsWith("[{\"soundTitle\":\"Sound 75\",\"fileName\":\"sound75\""));
        // The file name appears once, so the second pass did not add a duplicate.
        assertEquals(favourites.indexOf("sound75"), favourites.lastIndexOf("sound75"));
        // A per-sound flag keyed by the file name marks it as a favourite.
        assertTrue(settings.getBoolean("sound75", false));
        // Long presses must not play anything.
        assertTrue(players.isEmpty());
    }

    @Test
    public void refreshAdapterRefillsEachPageWithItsOwnSounds() {
        ((Fragment1) Pages.page(main, 0)).refreshAdapter();
        Pages.showPage(main, 1);
        ((Fragment1b) Pages.page(main, 1)).refreshAdapter();

        // After a refresh, each page must still hold 72 sounds starting at its own first sound
        // (sound1 and sound73), with the no-favourites text hidden.
        for (int page = 0; page < 2; page++) {
            Pages.tapCell(main, page, 0);
            assertEquals(page == 0 ? R.raw.sound1 : R.raw.sound73, shadowOf(lastPlayer()).getSourceResId());
            assertEquals(72, ((RecyclerView) pageView(page, R.id.recyclerview_id)).getAdapter().getItemCount());
            assertEquals(View.GONE, pageView(page, R.id.no_favorites_text).getVisibility());
        }
    }
}
