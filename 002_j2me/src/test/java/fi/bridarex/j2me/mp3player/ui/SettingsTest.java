/*
 * UI tests on one running player that toggle five options in the Settings dialog and read them
 * back after a restart, check that a Settings box only two rows high scrolls to the selected row,
 * and check that a new list and its tracks are read back after a restart. They share the player
 * started in startPlayer, so each test begins on whatever screen the one before it left.
 */
package fi.bridarex.j2me.mp3player.ui;

import static fi.bridarex.j2me.mp3player.ui.Harness.*;
import static org.junit.Assert.*;

import fi.bridarex.j2me.mp3player.Playlist;
import fi.bridarex.j2me.mp3player.Settings;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class SettingsTest {

	@BeforeClass
	public static void startPlayer() throws Exception {
		start();
	}

	@Test
	public void fiveOptionsAreKeptAfterARestart() throws Exception {
		showPage(0);
		command("Settings");
		SettingsScreen settings = (SettingsScreen) dialog();
		// FIRE toggles the selected row and DOWN moves to the next one, so five rows are toggled,
		// and the last one, ID3 tags, raises a notice.
		keys(FIRE, DOWN, FIRE, DOWN, FIRE, DOWN, FIRE, DOWN, FIRE);
		assertTrue(((MessageAlert) dialog()).text.startsWith("Enabling ID3 tags"));
		// Closing the notice returns to the Settings dialog, and random is still false, so the
		// toggles are not written to Settings while the dialog is open.
		keys(SOFT_LEFT);
		assertSame(settings, dialog());
		assertFalse(Settings.random);
		keys(SOFT_RIGHT);
		assertNull(dialog());
		// After the restart all five options hold their toggled values.
		restart();
		assertTrue(Settings.random && Settings.repeat && !Settings.allowDuplicates && Settings.showNames && Settings.useId3Tags);
	}

	/** A Settings box two rows high scrolls so the selected row is drawn inside it. */
	@Test
	public void shortSettingsBoxShowsTheSelectedRow() throws Exception {
		SettingsScreen settings = new SettingsScreen(146, 40, tabs());
		tabs().showDialog(settings);
		// Four DOWN presses select the fifth row, well past the two rows the box can show.
		keys(DOWN, DOWN, DOWN, DOWN);
		tabs().dismissDialog();
		Image box = Image.createImage(133, 27);
		settings.paintContent(box.getGraphics());
		int[] pixel = new int[1];
		// One pixel near the bottom right of the painted content is expected to carry the colour
		// drawn for the selected row, which shows that the content scrolled.
		box.getRGB(pixel, 0, 1, 130, 20, 1, 1);
		assertEquals(0xA7BFD4, pixel[0] & 0xffffff);
	}

	@Test
	public void listsAndTheirTracksComeBackFromTheStore() throws Exception {
		selectRow("Default");
		openFolders("c/", "music/");
		command("Add to new list");
		// The new-list dialog can appear before its name field exists, so the wait covers both.
		waitFor(() -> dialog() instanceof NewPlaylistDialog && ((NewPlaylistDialog) dialog()).nameField != null);
		// The digit keys type the name that the confirmation reports as Pop, and the two files
		// added are those in c/music/.
		digits("76667");
		keys(SOFT_LEFT);
		assertEquals("Added 2 files to Pop", confirmMessage());
		selectRow("Default");
		keys(FIRE);
		// The queue size taken here is the count that the restart must reproduce.
		int rows = manager().getQueueSize();
		restart();
		assertEquals(rows, manager().getQueueSize());
		selectRow("Pop");
		Playlist pop = manager().getPlaylist(playlistTab().getSelectedIndex());
		assertEquals(2, pop.size());
		assertTrue(manager().isEnabled(pop));
		// The row after Pop's header holds Pop's first track.
		assertTrue(manager().getTrack(playlistTab().getSelectedIndex() + 1).getPath().startsWith("file:///c/music/"));
		assertTrue(manager().isEnabled(manager().getPlaylist(1)));
	}
}
