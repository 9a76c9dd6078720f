/*
 * Starts the player once for the whole class over a file tree holding two MP3 files, a text file
 * and an empty folder, and keeps the Playlist the Files tab holds. Each test first empties that
 * queue, then drives keys through Harness and waits for the background listing to settle before it
 * asserts. Some tests reach private state by reflection: the canvas command Vector, and the
 * connection list of the file connection implementation. The add tests also check the process's
 * open file descriptors, to see that no connection or file is left open.
 */
package fi.bridarex.j2me.mp3player.ui;

import static fi.bridarex.j2me.mp3player.ui.Harness.*;
import static org.junit.Assert.*;

import fi.bridarex.j2me.mp3player.Playlist;
import fi.bridarex.j2me.mp3player.mp3data.Track;

import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Start, tabs, soft keys and dialogs, and the Files tab. */
public class FilesTabTest {

	static Playlist playlist;

	@BeforeClass
	public static void startPlayer() throws Exception {
		start();
		// a_song.mp3 gets title, artist and album; b.mp3 gets null for all three fields.
		mp3("music/a_song.mp3", 40, "Song Title", "The Artist", "The Album");
		mp3("music/b.mp3", 40, null, null, null);
		Files.write(root.resolve("music/notes.txt"), "hello".getBytes());
		Files.createDirectories(root.resolve("music/sub"));
		launch();
		assertEquals(0, currentTab());
		// The same Playlist object is used across all tests, so it is emptied in place rather than
		// replaced.
		playlist = files().playlist;
	}

	@Before
	public void emptyQueue() {
		// Removes items one by one so the Files tab keeps the same list instance.
		while (!playlist.isEmpty()) {
			playlist.removeAt(0);
		}
	}

	@Test
	public void arrowsSwitchTabsAndTheirCommands() throws Exception {
		showTab(0);
		// This is the live field, so the later assertions see the commands change as tabs switch
		// without fetching it again.
		Vector commands = (Vector) get(tabs(), "commands");
		assertEquals(Arrays.asList(MenuCommands.exitCommand), commands);
		press(RIGHT);
		assertEquals(1, currentTab());
		assertTrue(commands.isEmpty());
		press(RIGHT);
		assertEquals(2, currentTab());
		press(LEFT);
		press(LEFT);
		assertEquals(0, currentTab());
		assertEquals(Arrays.asList(MenuCommands.exitCommand), commands);
	}

	@Test
	public void browsesRootsAndFoldersAndGoesBack() throws Exception {
		cd();
		assertTrue(files().entries.contains("c/"));
		cd("c/", "music/");
		assertEquals("c/music/", files().currentPath);
		// Sorted because the test does not rely on the listing order.
		assertEquals(Arrays.asList("..", "a_song.mp3", "b.mp3", "notes.txt", "sub/"), sorted(files().entries));
		select("sub/");
		press(FIRE);
		waitFor(() -> !files().loading);
		assertEquals(Arrays.asList(".."), files().entries);
		press(FIRE); // ".."
		// Waits for more than ".." so the listing checked is the music folder's, not the empty sub
		// folder's.
		waitFor(() -> !files().loading && files().entries.size() > 1);
		assertEquals("c/music/", files().currentPath);
		press(SOFT_RIGHT); // Back
		waitFor(() -> !files().loading);
		assertEquals("c/", files().currentPath);
	}

	@Test
	public void aFolderThatCannotBeListedShowsAndBackLeavesIt() throws Exception {
		Files.createDirectories(root.resolve("gone"));
		cd("c/");
		select("gone/");
		// The folder is deleted after it is listed, so FIRE opens a path that can no longer be
		// listed.
		Files.delete(root.resolve("gone"));
		press(FIRE);
		waitFor(() -> !files().loading);
		assertEquals("c/gone/", files().currentPath);
		press(SOFT_RIGHT); // Back
		waitFor(() -> !files().loading);
		assertEquals("c/", files().currentPath);
	}

	@Test
	public void heldDownKeyRepeatsUntilReleased() throws Exception {
		cd("c/", "music/");
		select("..");
		// Holding DOWN for about 1.1 s should move at least two rows, and no further movement may
		// happen after release.
		key("keyPressed", DOWN);
		Thread.sleep(1100);
		key("keyReleased", DOWN);
		int moved = files().selectedIndex;
		assertTrue("moved " + moved, moved >= 2);
		Thread.sleep(500);
		assertEquals(moved, files().selectedIndex);
	}

	@Test
	public void fireOnMp3AddsItWithItsTagAndOkClosesTheDialog() throws Exception {
		cd("c/", "music/");
		select("a_song.mp3");
		press(FIRE);
		waitFor(() -> dialog() != null);
		assertEquals("Added 1 file to Default", dialog());
		Track track = (Track) playlist.get(0);
		assertEquals("c/music/a_song.mp3", track.getPath());
		assertEquals("Song Title", track.getTag().title);
		assertEquals("The Artist", track.getTag().artist);
		assertEquals("The Album", track.getTag().album);
		// Track equality uses path and list id only, so a tagless Track with the same path
		// matches.
		assertTrue(playlist.contains(new Track("c/music/a_song.mp3", null, 0)));
		press(SOFT_LEFT); // Ok
		assertNull(dialog());
	}

	@Test
	public void optionsMenuAddsAllAndShowsTheFullVersionNotice() throws Exception {
		cd("c/", "music/");
		// A probe connection gives reflective access to the implementation's list of open
		// connections; its size before and after shows that none were left open.
		FileConnection probe = (FileConnection) Connector.open("file:///c/");
		List connections = (List) get(get(probe, "notifyClosed"), "openConnection");
		probe.close();
		int before = connections.size();
		press(SOFT_LEFT); // Options
		press(FIRE); // Add All
		waitFor(() -> dialog() != null);
		assertEquals("Added 2 files to Default", dialog());
		assertEquals(2, playlist.size());
		press(SOFT_LEFT);
		press(SOFT_LEFT);
		press(DOWN);
		// Ok closes the first dialog, Options reopens the menu, and DOWN picks its second item.
		press(SOFT_LEFT); // Add to new list
		assertTrue(dialog().startsWith("Available in full version"));
		assertEquals(2, playlist.size());
		press(SOFT_LEFT);
		assertNull(dialog());
		assertEquals(before, connections.size());
		assertEquals("[]", openFiles(root.resolve("music").toRealPath()).toString());
	}

	@Test
	public void fireOnOtherFileOnlyLogs() throws Exception {
		cd("c/", "music/");
		select("notes.txt");
		press(FIRE);
		Thread.sleep(200);
		assertNull(dialog());
		assertTrue(playlist.isEmpty());
		RecordStore log = RecordStore.openRecordStore("logStore", false);
		// The newest log record is the one with id getNextRecordID() - 1.
		assertEquals("Don't know what to do with file", new String(log.getRecord(log.getNextRecordID() - 1)));
		log.closeRecordStore();
	}

	/** The files under dir that this JVM holds open. */
	static List<Path> openFiles(Path dir) throws IOException {
		List<Path> open = new ArrayList<>();
		// Each entry in /proc/self/fd is a symbolic link to a file this process has open, so this
		// runs only on Linux.
		try (DirectoryStream<Path> fds = Files.newDirectoryStream(Paths.get("/proc/self/fd"))) {
			for (Path fd : fds) {
				try {
					Path file = Files.readSymbolicLink(fd);
					if (file.startsWith(dir)) {
						open.add(file);
					}
				} catch (IOException e) {
					// closed meanwhile
				}
			}
		}
		return open;
	}

	/**
	 * Returns a sorted copy in natural order and leaves v unchanged.
	 */
	static Vector sorted(Vector v) {
		Object[] a = v.toArray();
		Arrays.sort(a);
		return new Vector(Arrays.asList(a));
	}
}
