/*
 * Launches the real player once and runs its steps in name order, each one starting on the screens
 * the step before it left. The steps cover the tab titles and default lists, switching tabs with
 * LEFT and RIGHT, the Sleep and About screens from the options menu, the exit prompt, settings
 * kept across a real restart, and Next under shuffle with no tracks. The e_ step ends the first
 * instance through the exit prompt, sets the static Settings to the opposite values and launches a
 * second instance, so the values it checks can only come from storage.
 */
package fi.bridarex.j2me.mp3player;

import static fi.bridarex.j2me.mp3player.ui.Harness.*;
import static org.junit.Assert.*;

import fi.bridarex.j2me.mp3player.ui.AboutScreen;
import fi.bridarex.j2me.mp3player.ui.SettingsScreen;
import fi.bridarex.j2me.mp3player.ui.SleepTimerScreen;
import fi.bridarex.j2me.uiutils.SoftKeyCanvas;

import org.junit.BeforeClass;
import org.microemu.MIDletBridge;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Start, tabs and menus, the Player tab's popups, settings across a restart. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AppTest {

	@BeforeClass
	public static void start() throws Exception {
		prepare();
		launch();
	}

	@Test
	public void a_startShowsThreeTabsAndTheDefaultLists() throws Exception {
		assertEquals("Player", field(tab(0), "title"));
		assertEquals("Playlist", field(tab(1), "title"));
		assertEquals("Files", field(tab(2), "title"));
		assertTrue(selected(0));
		PlaylistManager model = Mp3Player.instance.model;
		assertEquals("FastTrack", model.getPlaylistAt(0).getName());
		assertEquals("Default", model.getPlaylistAt(1).getName());
		// Nothing plays at start (state 1).
		assertEquals(1, Mp3Player.player.getState());
	}

	@Test
	public void b_leftAndRightSwitchTabs() throws Exception {
		keys(RIGHT);
		assertTrue(selected(1));
		keys(RIGHT, RIGHT);
		assertTrue(selected(2));
		keys(LEFT, LEFT);
		assertTrue(selected(0));
	}

	@Test
	public void c_sleepAndAboutFromTheOptionsMenu() throws Exception {
		// The left soft key opens the options menu, and DOWN then FIRE pick its second entry,
		// Sleep.
		keys(SOFT_LEFT, DOWN, FIRE);
		assertTrue(SoftKeyCanvas.currentScreen() instanceof SleepTimerScreen);
		// Confirming Sleep here shows a full-version notice and starts no timer.
		keys(SOFT_LEFT);
		assertTrue(dialog().startsWith("Available in full version"));
		keys(SOFT_LEFT);
		assertFalse(SoftKeyCanvas.hasScreens());

		keys(SOFT_LEFT, DOWN, DOWN, FIRE);
		assertTrue(SoftKeyCanvas.currentScreen() instanceof AboutScreen);
		keys(SOFT_LEFT);
		assertTrue(dialog().startsWith("Go to www.vendor.example"));
		// The first right soft press closes the notice and the second closes the About screen.
		keys(SOFT_RIGHT, SOFT_RIGHT);
		assertFalse(SoftKeyCanvas.hasScreens());
	}

	@Test
	public void d_exitAsksFirstAndNoStays() throws Exception {
		keys(SOFT_RIGHT);
		assertEquals("Sure you want to exit?", dialog());
		// Answering No closes the prompt and leaves the player running.
		keys(SOFT_RIGHT);
		assertFalse(SoftKeyCanvas.hasScreens());
	}

	@Test
	public void e_settingsAreKeptAfterARestart() throws Exception {
		keys(SOFT_LEFT, FIRE);
		assertTrue(SoftKeyCanvas.currentScreen() instanceof SettingsScreen);
		keys(FIRE, DOWN, FIRE, DOWN, FIRE, DOWN, FIRE, DOWN, FIRE);
		assertTrue(dialog().startsWith("Enabling ID3 tags"));
		// These presses close the ID3 notice and then the Settings screen.
		keys(SOFT_LEFT, SOFT_RIGHT);
		assertFalse(SoftKeyCanvas.hasScreens());
		Mp3Player first = Mp3Player.instance;
		// Opens the exit prompt again, and the left soft key, pressed without the usual release
		// and sync, answers yes and ends this instance.
		keys(SOFT_RIGHT);
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(SOFT_LEFT);
		// Waits until the emulator holds no context for the first instance.
		waitFor(() -> MIDletBridge.getMIDletContext(first) == null);
		// Static Settings outlive the instance inside this JVM, so they are set opposite to the
		// saved values, and only a load from storage can bring those values back.
		Settings.shuffle = Settings.repeat = Settings.showNames = Settings.useId3Tags = false;
		Settings.allowDuplicates = true;
		Settings.selectedIds.removeAllElements();
		launch();
		assertNotSame(first, Mp3Player.instance);
		assertTrue(Settings.shuffle && Settings.repeat && Settings.showNames && Settings.useId3Tags);
		assertFalse(Settings.allowDuplicates);
	}

	@Test
	public void f_shuffleWithNoTrackInTheEnabledListsPlaysNothing() throws Exception {
		// No closes the exit dialog left on the static screen stack; then Default enabled and
		// empty, shuffle on from the restart, and Next. A hang fails sync in 5 s.
		keys(SOFT_RIGHT, RIGHT, DOWN, FIRE, LEFT, FIRE);
		assertEquals(1, Mp3Player.player.getState());
		assertNull(Mp3Player.player.getCurrentTrack());
	}
}
