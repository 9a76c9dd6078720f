/*
 * Checks the MIDlet's state after start, tab wrap-around, the Options menu, the About and Exit
 * dialogs, one text-wrapping case, tab drawing with transparent corners, random play with no
 * tracks, and pause, resume and destroy through MicroEmulator's MIDletAccess. The exit and destroy
 * tests stop the MIDlet, so a relaunch runs before any test that finds it stopped. In these tests
 * player state 0 follows play, 1 follows stop and 2 follows pause.
 */
package fi.bridarex.j2me.mp3player.ui;

import static fi.bridarex.j2me.mp3player.ui.Harness.*;
import static org.junit.Assert.*;

import fi.bridarex.j2me.mp3player.Mp3Player;
import fi.bridarex.j2me.mp3player.Settings;
import fi.bridarex.j2me.uiutils.Fonts;
import fi.bridarex.j2me.uiutils.components.ItemList;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

public class LifecycleTest {

	@BeforeClass
	public static void startPlayer() throws Exception {
		start();
	}

	@Before
	public void relaunch() throws Exception {
		// launch resets the Settings statics and dialog stack, so a relaunched MIDlet starts as
		// after a fresh VM.
		if (!running()) {
			launch();
		}
	}

	@Test
	public void startShowsThePlayerTabAndTheLists() throws Exception {
		assertEquals(0, page());
		assertEquals(220, tabs().getHeight());
		assertSame(Mp3Player.instance, Mp3Player.midlet);
		// Nothing plays at start, so the player is in state 1 and the sleep timer is off.
		assertEquals(1, Mp3Player.player.getState());
		assertEquals(0, Mp3Player.sleepTimer.minutes);
		// FastTrack is the first row and Default the second.
		assertEquals("FastTrack", rowName(0));
		assertEquals("Default", rowName(1));
		assertEquals("Exit", ((Command) field(tabs(), "defaultCommand")).getLabel());
	}

	@Test
	public void tabsWrapAroundBothWays() throws Exception {
		showPage(0);
		// LEFT from the first tab wraps to the last of the three.
		keys(LEFT);
		assertEquals(2, page());
		// The Files tab has no right soft-key command; its first menu item is Open.
		assertNull(field(tabs(), "defaultCommand"));
		assertEquals("Open", ((Command) ((java.util.Vector) field(tabs(), "menuItems")).elementAt(0)).getLabel());
		keys(RIGHT);
		assertEquals(0, page());
		assertEquals("Exit", ((Command) field(tabs(), "defaultCommand")).getLabel());
		// Two RIGHT presses from the first tab reach the third, index 2.
		keys(RIGHT, RIGHT);
		assertEquals(2, page());
	}

	@Test
	public void optionsMenuOpensSelectsAndCloses() throws Exception {
		showPage(0);
		keys(SOFT_LEFT, DOWN);
		// The left soft key opens the menu at depth 1, and the right soft key closes it without a
		// dialog.
		assertEquals(1, field(tabs(), "menuDepth"));
		keys(SOFT_RIGHT);
		assertEquals(0, field(tabs(), "menuDepth"));
		assertNull(dialog());
		// Two DOWN presses and FIRE pick the About item; choosing an item also closes the menu.
		keys(SOFT_LEFT, DOWN, DOWN, FIRE);
		assertEquals(0, field(tabs(), "menuDepth"));
		assertTrue(dialog() instanceof AboutScreen);
		keys(SOFT_RIGHT);
		assertNull(dialog());
	}

	/** Moving from a file to ".." swaps Add for Open, and the menu box has the rows it lists. */
	@Test
	public void menuShrinksWhenACommandGoes() throws Exception {
		openFolders("c/", "music/");
		selectFile("a.mp3");
		selectFile("..");
		keys(SOFT_LEFT);
		int rows = ((java.util.Vector) field(tabs(), "menuItems")).size();
		// The menu box is one default-font line high per command in it.
		assertEquals(rows * Font.getDefaultFont().getHeight(), field(tabs(), "menuHeight"));
		keys(SOFT_RIGHT);
	}

	@Test
	public void aboutShowsTheVersionAndScrolls() throws Exception {
		showPage(0);
		command("About");
		AboutScreen about = (AboutScreen) dialog();
		// The second line of the About text is the version in parentheses.
		assertEquals("(1.0)", about.aboutText.getLine(1));
		keys(DOWN);
		// DOWN scrolls the About text by one.
		assertEquals(1, about.scrollOffset);
		keys(SOFT_RIGHT);
		assertNull(dialog());
	}

	/** Text that fits its width but is longer than the width in letters i, e.g. quote marks. */
	@Test(timeout = 5000)
	public void textOfNarrowCharactersWrapsToOneLine() {
		// Twenty apostrophes in a width of 50 pixels must fit on one line; the timeout fails the
		// test if wrapping does not finish within 5 s.
		ItemList text = new ItemList("''''''''''''''''''''", Fonts.largeFont, 50);
		assertEquals(1, text.getLineCount());
	}

	/** Square tabs drawn from corner pieces that let the fill colour show through. */
	@Test
	public void tabsWithTransparentCornersAreDrawn() {
		TabRenderer renderer = new TabRenderer();
		// A 6x6 image of zero pixels with alpha processing on is fully transparent.
		Image clear = Image.createRGBImage(new int[36], 6, 6, true);
		renderer.upLeftImage = renderer.upRightImage = renderer.bottomLeftImage = renderer.bottomRightImage = clear;
		renderer.middleLeftImage = renderer.middleRightImage = renderer.upMiddleImage = renderer.bottomMiddleImage = clear;
		// cornerRadius is static and shared by every renderer, so the finally block puts it back
		// to 12 even if drawing throws.
		TabRenderer.cornerRadius = 0;
		try {
			renderer.drawInactiveTab(Image.createImage(58, 15));
			renderer.drawActiveTab(Image.createImage(58, 15));
		} finally {
			TabRenderer.cornerRadius = 12;
		}
	}

	@Test
	public void exitAsksFirst() throws Exception {
		showPage(0);
		command("Exit");
		assertEquals("Sure you want to exit?", ((MessageAlert) dialog()).text);
		// The right soft key cancels, leaving the MIDlet running; the left one confirms and stops
		// it.
		keys(SOFT_RIGHT);
		assertNull(dialog());
		assertTrue(running());
		command("Exit");
		keys(SOFT_LEFT);
		assertFalse(running());
	}

	/** Random with an enabled but empty list: Play and Next find no track to draw, and keys still answer. */
	@Test
	public void randomPlayWithNoTrackInTheListsPlaysNothing() throws Exception {
		selectRow("Default");
		keys(FIRE);
		// FIRE on the Default header enables it; a queue of 2 rows means the two list headers and
		// no track.
		assertTrue(manager().isEnabled(manager().getPlaylist(1)));
		assertEquals(2, manager().getQueueSize());
		Settings.random = true;
		showPage(0);
		// Presses FIRE on two neighbouring Player tab buttons, the Play and Next of the comment
		// above, with random on.
		keys(DOWN, FIRE, UP, FIRE);
		Settings.random = false;
		assertEquals(1, Mp3Player.player.getState());
		assertNull(Mp3Player.player.getCurrentTrack());
	}

	@Test
	public void pauseKeepsTheTrackAndDestroyStopsIt() throws Exception {
		selectRow("Default");
		openFolders("c/", "music/");
		selectFile("a.mp3");
		keys(FIRE);
		confirmMessage();
		play("a.mp3");
		MainTabs screen = tabs();
		MIDletAccess access = MIDletBridge.getMIDletAccess();
		// Pausing the app pauses playback but keeps the track.
		access.pauseApp();
		assertEquals(2, Mp3Player.player.getState());
		access.startApp();
		// Resuming shows the same screen object and the same track.
		assertSame(screen, tabs());
		assertEquals("a.mp3", Mp3Player.player.getCurrentTrack().getFileName());
		keys(DOWN, FIRE);
		waitFor(() -> Mp3Player.player.getState() == 0);
		// destroyApp stops playback and ends the MIDlet; the next test relaunches it.
		access.destroyApp(true);
		assertEquals(1, Mp3Player.player.getState());
		assertFalse(running());
	}
}
