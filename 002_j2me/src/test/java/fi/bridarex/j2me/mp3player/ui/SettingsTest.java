package fi.bridarex.j2me.mp3player.ui;

import static fi.bridarex.j2me.mp3player.ui.Harness.*;
import static org.junit.Assert.*;

import fi.bridarex.j2me.mp3player.Playlist;
import fi.bridarex.j2me.mp3player.Settings;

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
		keys(FIRE, DOWN, FIRE, DOWN, FIRE, DOWN, FIRE, DOWN, FIRE);
		assertTrue(((MessageAlert) dialog()).text.startsWith("Enabling ID3 tags"));
		keys(SOFT_LEFT);
		assertSame(settings, dialog());
		assertFalse(Settings.random);
		keys(SOFT_RIGHT);
		assertNull(dialog());
		restart();
		assertTrue(Settings.random && Settings.repeat && !Settings.allowDuplicates && Settings.showNames && Settings.fullScreen);
	}

	@Test
	public void listsAndTheirTracksComeBackFromTheStore() throws Exception {
		selectRow("Default");
		openFolders("c/", "music/");
		command("Add to new list");
		waitFor(() -> dialog() instanceof NewPlaylistDialog && ((NewPlaylistDialog) dialog()).nameField != null);
		digits("76667");
		keys(SOFT_LEFT);
		assertEquals("Added 2 files to Pop", confirmMessage());
		selectRow("Default");
		keys(FIRE);
		int rows = manager().getQueueSize();
		restart();
		assertEquals(rows, manager().getQueueSize());
		selectRow("Pop");
		Playlist pop = manager().getPlaylist(playlistTab().getSelectedIndex());
		assertEquals(2, pop.size());
		assertTrue(manager().isEnabled(pop));
		assertTrue(manager().getTrack(playlistTab().getSelectedIndex() + 1).getPath().startsWith("file:///c/music/"));
		assertTrue(manager().isEnabled(manager().getPlaylist(1)));
	}
}
