/*
 * Drives the Files tab of the running MIDlet with Harness key presses and checks browsing up and
 * down, adding one or all files to the list chosen on the Playlist tab or to a new list, the
 * messages for unsupported files and folders that cannot be listed, ID3 reading that leaves no
 * file handle open, and skipping of duplicates. Every test shares one emulator started once, so
 * lists keep tracks added by earlier tests, and most size checks compare against a count taken
 * just before acting. Tests that change a Settings flag set it back at their end.
 */
package fi.bridarex.j2me.mp3player.ui;

import static fi.bridarex.j2me.mp3player.ui.Harness.*;
import static org.junit.Assert.*;

import fi.bridarex.j2me.mp3player.Playlist;
import fi.bridarex.j2me.mp3player.Settings;
import fi.bridarex.j2me.mp3player.mp3data.Track;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

import org.junit.BeforeClass;
import org.junit.Test;

public class FilesTest {

	@BeforeClass
	public static void startPlayer() throws Exception {
		// Creates the c/ folders and files, then launches the MIDlet once for the whole class.
		start();
	}

	/**
	 * Finds a list without moving the selection: it walks every row of the queue, skips rows where
	 * getPlaylist gives null, and returns the first list with that name, or null if none matches.
	 */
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
		// With no names this only returns to the root listing, which holds the single entry c/.
		openFolders();
		assertEquals("[c/]", filesTab().entries.toString());
		openFolders("c/", "music/");
		assertEquals("file:///c/music/", filesTab().currentPath);
		assertTrue(filesTab().entries.contains("a.mp3") && filesTab().entries.contains("b.mp3"));
		// Inside a folder the first entry is "..", ahead of the files.
		assertEquals("..", filesTab().entries.elementAt(0));
		// Back moves up one level; the listing reloads in the background, so the test waits for
		// loading to clear before reading currentPath.
		command("Back");
		waitFor(() -> !filesTab().loading);
		assertEquals("file:///c/", filesTab().currentPath);
		assertTrue(filesTab().entries.contains("music/"));
		selectFile("..");
		// FIRE on ".." also moves up, here from c/ to the root.
		keys(FIRE);
		waitFor(() -> !filesTab().loading);
		assertEquals("[c/]", filesTab().entries.toString());
	}

	@Test
	public void addOneFileToTheSelectedList() throws Exception {
		// File adds go to the list selected on the Playlist tab, which the message names.
		selectRow("Default");
		openFolders("c/", "music/");
		int size = list("Default").size();
		selectFile("a.mp3");
		keys(FIRE);
		assertEquals("Added 1 file to Default", confirmMessage());
		assertEquals(size + 1, list("Default").size());
		assertEquals("file:///c/music/a.mp3", ((Track) list("Default").get(size)).getPath());
		// Adding a file also enables the target list, so its tracks show as rows.
		assertTrue(manager().isEnabled(list("Default")));
		// confirmMessage closed the message with Ok, so no dialog is left.
		assertNull(dialog());
	}

	@Test
	public void addAllFiles() throws Exception {
		selectRow("Default");
		openFolders("c/", "music/");
		int size = list("Default").size();
		// music/ holds exactly a.mp3 and b.mp3, so Add All adds 2 whatever the list held before.
		command("Add All");
		assertEquals("Added 2 files to Default", confirmMessage());
		assertEquals(size + 2, list("Default").size());
	}

	@Test
	public void addToNewListFillsThatList() throws Exception {
		selectRow("Default");
		openFolders("c/", "music/");
		command("Add to new list");
		// The dialog builds its name field after it shows, so typing before nameField exists would
		// be lost.
		waitFor(() -> dialog() instanceof NewPlaylistDialog && ((NewPlaylistDialog) dialog()).nameField != null);
		// These keypad digits type "Rock" in multi-tap, as the next line checks.
		digits("77766622255");
		assertEquals("Rock", ((NewPlaylistDialog) dialog()).getName());
		keys(SOFT_LEFT);
		assertEquals("Added 2 files to Rock", confirmMessage());
		assertEquals(2, list("Rock").size());
		// Adding to a new list makes that list the active one.
		assertEquals("Rock", manager().getActivePlaylist().getName());
	}

	@Test
	public void otherFilesGetTheSupportedTypes() throws Exception {
		openFolders("c/", "bad/");
		selectFile("notes.txt");
		keys(FIRE);
		String text = confirmMessage();
		// notes.txt is not an MP3, so FIRE gives a message listing the supported content types,
		// which include an mpeg type.
		assertTrue(text, text.startsWith("This phone supports only following files:") && text.contains("mpeg"));
		assertNull(dialog());
	}

	@Test
	public void folderThatCannotBeListedGoesBackToItsParent() throws Exception {
		Files.createDirectories(root.resolve("gone"));
		openFolders("c/");
		// The folder is listed first and then deleted, so "gone/" is still shown but fails when
		// opened.
		Files.delete(root.resolve("gone"));
		selectFile("gone/");
		keys(FIRE);
		assertEquals("Can't open directory", confirmMessage());
		waitFor(() -> !filesTab().loading);
		// After the error the tab relists the parent, which no longer contains the deleted folder.
		assertEquals("file:///c/", filesTab().currentPath);
		assertFalse(filesTab().entries.contains("gone/"));
		assertTrue(filesTab().entries.contains("music/"));
	}

	/** With Use ID3 Tags on, adding a file without a tag and one with a tag leaves no file open. */
	@Test
	public void addingWithId3TagsLeavesNoFileOpen() throws Exception {
		// 115 frames of 417 bytes each, as Harness.mp3 writes them, followed by a 128-byte block
		// starting with "TAG" at offset 417 * 115, the ID3v1 tag place; u.mp3 below has no tag.
		byte[] tagged = Arrays.copyOf(mp3(115), 417 * 115 + 128);
		System.arraycopy("TAG".getBytes(), 0, tagged, 417 * 115, 3);
		Files.createDirectories(root.resolve("tags"));
		Files.write(root.resolve("tags/t.mp3"), tagged);
		Files.write(root.resolve("tags/u.mp3"), mp3(115));
		selectRow("Default");
		openFolders("c/", "tags/");
		FileConnection probe = (FileConnection) Connector.open("file:///c/");
		// Reads, by reflection, the emulator's own list of open file connections; the count taken
		// here includes the probe itself.
		List<?> open = (List<?>) field(field(probe, "notifyClosed"), "openConnection");
		int connections = open.size();
		// The flag is on only while adding, since tags are read when a file is added.
		Settings.useId3Tags = true;
		for (String name : new String[] { "t.mp3", "u.mp3" }) {
			selectFile(name);
			keys(FIRE);
			confirmMessage();
		}
		Settings.useId3Tags = false;
		// Zero descriptors into /tags/ means both files were closed after their tags were checked.
		assertEquals(0, openFiles("/tags/"));
		assertEquals(connections, open.size());
		probe.close();
	}

	static int openFiles(String folder) {
		int n = 0;
		// Lists the process's descriptors under the Linux /proc file system and counts those whose
		// link target contains the folder; a descriptor that closes between listing and reading
		// throws IOException and is skipped.
		for (String fd : new File("/proc/self/fd").list()) {
			try {
				n += Files.readSymbolicLink(Paths.get("/proc/self/fd", fd)).toString().contains(folder) ? 1 : 0;
			} catch (IOException e) {
			}
		}
		return n;
	}

	@Test
	public void duplicatesAreSkippedWhenNotAllowed() throws Exception {
		Settings.allowDuplicates = false;
		openFolders("c/", "music/");
		command("Add to new list");
		waitFor(() -> dialog() instanceof NewPlaylistDialog && ((NewPlaylistDialog) dialog()).nameField != null);
		// These digits type the list name "Dup", which the message below confirms.
		digits("3887");
		keys(SOFT_LEFT);
		assertEquals("Added 2 files to Dup", confirmMessage());
		selectFile("a.mp3");
		keys(FIRE);
		// No message is expected for a skipped duplicate, so the test gives one time to appear
		// before checking that none did.
		Thread.sleep(300);
		assertNull(dialog());
		command("Add All");
		// Both files are already in Dup, so Add All adds none and the list stays at 2.
		assertEquals("Added 0 files to Dup", confirmMessage());
		assertEquals(2, list("Dup").size());
		// FastTrack takes a track twice, one row each
		selectRow("FastTrack");
		openFolders("c/", "music/");
		int size = list("FastTrack").size();
		selectFile("a.mp3");
		keys(FIRE);
		confirmMessage();
		// A second FIRE on the same file adds it again, since FastTrack accepts repeats even with
		// duplicates off.
		keys(FIRE);
		confirmMessage();
		assertEquals(size + 2, list("FastTrack").size());
		Settings.allowDuplicates = true;
	}
}
