package fi.bridarex.j2me.mp3player.ui;

import static fi.bridarex.j2me.mp3player.ui.Harness.*;
import static org.junit.Assert.*;

import fi.bridarex.j2me.mp3player.Playlist;
import fi.bridarex.j2me.mp3player.Settings;
import fi.bridarex.j2me.mp3player.mp3data.Track;

import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;

public class FilesTest {

	@BeforeClass
	public static void startPlayer() throws Exception {
		start();
	}

	static Playlist list(String name) {
		for (int i = 0; i < manager().getQueueSize(); i++) {
			if (manager().getPlaylist(i) != null && manager().getPlaylist(i).getName().equals(name)) {
				return manager().getPlaylist(i);
			}
		}
		return null;
	}

	@Test
	public void browseOpenAndBack() throws Exception {
		openFolders();
		assertEquals("[c/]", filesTab().entries.toString());
		openFolders("c/", "music/");
		assertEquals("file:///c/music/", filesTab().currentPath);
		assertTrue(filesTab().entries.contains("a.mp3") && filesTab().entries.contains("b.mp3"));
		assertEquals("..", filesTab().entries.elementAt(0));
		command("Back");
		waitFor(() -> !filesTab().loading);
		assertEquals("file:///c/", filesTab().currentPath);
		assertTrue(filesTab().entries.contains("music/"));
		selectFile("..");
		keys(FIRE);
		waitFor(() -> !filesTab().loading);
		assertEquals("[c/]", filesTab().entries.toString());
	}

	@Test
	public void addOneFileToTheSelectedList() throws Exception {
		selectRow("Default");
		openFolders("c/", "music/");
		int size = list("Default").size();
		selectFile("a.mp3");
		keys(FIRE);
		assertEquals("Added 1 file to Default", confirmMessage());
		assertEquals(size + 1, list("Default").size());
		assertEquals("file:///c/music/a.mp3", ((Track) list("Default").get(size)).getPath());
		assertTrue(manager().isEnabled(list("Default")));
		assertNull(dialog());
	}

	@Test
	public void addAllFiles() throws Exception {
		selectRow("Default");
		openFolders("c/", "music/");
		int size = list("Default").size();
		command("Add All");
		assertEquals("Added 2 files to Default", confirmMessage());
		assertEquals(size + 2, list("Default").size());
	}

	@Test
	public void addToNewListFillsThatList() throws Exception {
		selectRow("Default");
		openFolders("c/", "music/");
		command("Add to new list");
		waitFor(() -> dialog() instanceof NewPlaylistDialog && ((NewPlaylistDialog) dialog()).nameField != null);
		digits("77766622255");
		assertEquals("Rock", ((NewPlaylistDialog) dialog()).getName());
		keys(SOFT_LEFT);
		assertEquals("Added 2 files to Rock", confirmMessage());
		assertEquals(2, list("Rock").size());
		assertEquals("Rock", manager().getActivePlaylist().getName());
	}

	@Test
	public void otherFilesGetTheSupportedTypes() throws Exception {
		openFolders("c/", "bad/");
		selectFile("notes.txt");
		keys(FIRE);
		String text = confirmMessage();
		assertTrue(text, text.startsWith("This phone supports only following files:") && text.contains("mpeg"));
		assertNull(dialog());
	}

	@Test
	public void folderThatCannotBeListedGoesBackToItsParent() throws Exception {
		Files.createDirectories(root.resolve("gone"));
		openFolders("c/");
		Files.delete(root.resolve("gone"));
		selectFile("gone/");
		keys(FIRE);
		assertEquals("Can't open directory", confirmMessage());
		waitFor(() -> !filesTab().loading);
		assertEquals("file:///c/", filesTab().currentPath);
		assertFalse(filesTab().entries.contains("gone/"));
		assertTrue(filesTab().entries.contains("music/"));
	}

	@Test
	public void duplicatesAreSkippedWhenNotAllowed() throws Exception {
		Settings.allowDuplicates = false;
		openFolders("c/", "music/");
		command("Add to new list");
		waitFor(() -> dialog() instanceof NewPlaylistDialog && ((NewPlaylistDialog) dialog()).nameField != null);
		digits("3887");
		keys(SOFT_LEFT);
		assertEquals("Added 2 files to Dup", confirmMessage());
		selectFile("a.mp3");
		keys(FIRE);
		Thread.sleep(300);
		assertNull(dialog());
		command("Add All");
		assertEquals("Added 0 files to Dup", confirmMessage());
		assertEquals(2, list("Dup").size());
		Settings.allowDuplicates = true;
	}
}
