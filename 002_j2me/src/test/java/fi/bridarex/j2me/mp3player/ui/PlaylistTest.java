/*
 * Checks the Playlist tab: folding and unfolding lists, playing a track, removing a track, naming
 * a new list by multi-tap with Clear, and deleting lists, and that changes reach the
 * "mp3testStore" record store under the list's id. The class setup adds a.mp3 and b.mp3 to Default
 * once, and every test shares that state. FIRE on a list header toggles whether its tracks show as
 * rows after it.
 */
package fi.bridarex.j2me.mp3player.ui;

import static fi.bridarex.j2me.mp3player.ui.Harness.*;
import static org.junit.Assert.*;

import fi.bridarex.j2me.mp3player.Mp3Player;
import fi.bridarex.j2me.mp3player.Playlist;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

public class PlaylistTest {

	@BeforeClass
	public static void startWithTwoTracks() throws Exception {
		start();
		selectRow("Default");
		openFolders("c/", "music/");
		command("Add All");
		confirmMessage();
	}

	/** Types a list name in the new-list dialog and adds it. */
	static void addList(String keypad) throws Exception {
		// New lists are added from the Default row.
		selectRow("Default");
		command("Add Playlist");
		waitFor(() -> dialog() instanceof NewPlaylistDialog && ((NewPlaylistDialog) dialog()).nameField != null);
		digits(keypad);
		keys(SOFT_LEFT);
		// Accepting a name closes the dialog.
		assertNull(dialog());
	}

	static Playlist list(String name) throws InterruptedException {
		// Unlike the lookup in FilesTest, this moves the selection to the list's row and leaves it
		// there, so later key presses act on that list.
		selectRow(name);
		return manager().getPlaylist(playlistTab().getSelectedIndex());
	}

	@Test
	public void expandAndCollapse() throws Exception {
		Playlist list = list("Default");
		int size = manager().getQueueSize();
		keys(FIRE);
		assertFalse(manager().isEnabled(list));
		// Folding Default removes its two track rows from the queue.
		assertEquals(size - 2, manager().getQueueSize());
		keys(FIRE);
		assertTrue(manager().isEnabled(list));
		assertEquals(size, manager().getQueueSize());
		// After unfolding, the list's first track is the row just below its header.
		assertSame(list.get(0), manager().getTrack(playlistTab().getSelectedIndex() + 1));
	}

	@Test
	public void playATrackShowsThePlayerTab() throws Exception {
		play("b.mp3");
		assertEquals(0, page());
		assertEquals("file:///c/music/b.mp3", Mp3Player.player.getCurrentTrack().getPath());
		Mp3Player.player.stop();
	}

	@Test
	public void removeATrack() throws Exception {
		Playlist list = list("Default");
		selectRow("a.mp3");
		command("Remove");
		assertEquals(1, list.size());
		assertEquals("b.mp3", ((fi.bridarex.j2me.mp3player.mp3data.Track) list.get(0)).getFileName());
		Playlist saved = Playlist.deserialize(RecordStore.openRecordStore("mp3testStore", false).getRecord(list.getId()));
		// Removing a track also rewrites the list's record, whose id is the list's id.
		assertEquals(1, saved.size());
	}

	@Test
	public void addPlaylistWithMultiTapAndClear() throws Exception {
		selectRow("Default");
		command("Add Playlist");
		waitFor(() -> dialog() instanceof NewPlaylistDialog && ((NewPlaylistDialog) dialog()).nameField != null);
		digits("529999");
		// The pause between the two digit runs lets the same key start a new letter instead of
		// cycling the last one; the result is "Jazza".
		Thread.sleep(700);
		digits("99992");
		assertEquals("Jazza", ((NewPlaylistDialog) dialog()).getName());
		// Key code -8 clears the last letter, leaving "Jazz".
		keys(-8);
		keys(SOFT_LEFT);
		assertNull(dialog());
		// A new list becomes the active one.
		Playlist jazz = manager().getActivePlaylist();
		assertEquals("Jazz", jazz.getName());
		assertEquals("Jazz", Playlist.deserialize(RecordStore.openRecordStore("mp3testStore", false).getRecord(jazz.getId())).getName());
	}

	/** FastTrack folded with tracks in it: the first own list still gets Delete. */
	@Test
	public void deleteOfferedWhileFastTrackIsFolded() throws Exception {
		selectRow("FastTrack");
		openFolders("c/", "music/");
		command("Add All");
		confirmMessage();
		// These digits name the list "Pop", the row selected below.
		addList("76667");
		list("Default");
		keys(FIRE);
		list("FastTrack");
		// Folds Default and FastTrack, so Pop is the first own list while FastTrack is folded with
		// tracks in it.
		keys(FIRE);
		int size = manager().getQueueSize();
		selectRow("Pop");
		command("Delete");
		// Delete removes just the Pop header row.
		assertEquals(size - 1, manager().getQueueSize());
		list("Default");
		// Unfolds Default again for the tests that follow.
		keys(FIRE);
	}

	@Test
	public void deleteAList() throws Exception {
		addList("6665553");
		Playlist old = list("Old");
		int size = manager().getQueueSize();
		command("Delete");
		assertEquals(size - 1, manager().getQueueSize());
		// Delete removes the list from the manager and deletes its record, so reading that id
		// throws InvalidRecordIDException.
		assertNull(manager().findPlaylistById(old.getId()));
		try {
			RecordStore.openRecordStore("mp3testStore", false).getRecord(old.getId());
			fail("record kept");
		} catch (javax.microedition.rms.InvalidRecordIDException e) {
		}
	}
}
