/*
 * Launches the player over a c/music folder that holds two tagged MP3s, a text file and a
 * subfolder, then runs its steps in name order on shared screens. The steps cover browsing the
 * Files tab into and out of folders, adding MP3s with and without ID3 tags, the notices for other
 * files and full-version features, a folder that disappeared, expanding, playing and removing on
 * the Playlist tab, FastTrack taking the same file twice, and selection in a long list. Each step
 * begins where the step before it left the screens and the model.
 */
package fi.bridarex.j2me.mp3player.ui;

import static fi.bridarex.j2me.mp3player.ui.Harness.*;
import static org.junit.Assert.*;

import fi.bridarex.j2me.mp3player.Mp3Player;
import fi.bridarex.j2me.mp3player.PlaylistManager;
import fi.bridarex.j2me.mp3player.Settings;
import fi.bridarex.j2me.mp3player.mp3data.Mp3Track;
import fi.bridarex.j2me.uiutils.SoftKeyCanvas;

import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The Files tab (browse, add, notices, errors) and the Playlist tab (expand, play, remove). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FilesAndPlaylistTest {

	static FileBrowser files;
	static PlaylistManager model;

	@BeforeClass
	public static void start() throws Exception {
		prepare();
		// The chars of the album name become one byte each in the tag, so C3 and A9 form the UTF-8
		// bytes of é.
		Files.write(music.resolve("first_song.mp3"), mp3(40, "Alpha", "Artist A", "Album \u00c3\u00a9", "2001"));
		Files.write(music.resolve("second.mp3"), mp3(40, "Beta", "Artist B", "Album B", "2002"));
		Files.write(music.resolve("readme.txt"), "hello".getBytes());
		// The folder gone is listed first and only deleted later, so that opening it fails.
		Files.createDirectory(music.resolve("gone"));
		launch();
		files = (FileBrowser) tab(2);
		model = ((PlaylistScreen) tab(1)).model;
		// The Playlist tab's selection (row 1, Default) picks the list that adds go to.
		keys(RIGHT, DOWN, RIGHT);
	}

	@Test
	public void a_browseRootsFoldersAndBack() throws Exception {
		open("c/");
		open("music/");
		// The listing fills in over time, so each check waits until loading has ended and an
		// expected entry has appeared.
		waitFor(() -> !files.loading && files.entries.contains("second.mp3"));
		assertTrue(files.entries.contains(".."));
		// The right soft key goes up to c/.
		keys(SOFT_RIGHT);
		waitFor(() -> !files.loading && files.entries.contains("music/"));
		assertTrue(files.currentPath.endsWith("/c/"));
		open("..");
		waitFor(() -> !files.loading && files.entries.contains("c/"));
		open("c/");
		// Ends inside c/music/ for the steps that follow.
		open("music/");
	}

	@Test
	public void b_addOneMp3WithAndWithoutId3Tags() throws Exception {
		// useId3Tags is read when a file is added, so the first track keeps its tag and the second
		// gets none.
		Settings.useId3Tags = true;
		open("first_song.mp3");
		waitFor(() -> "Added 1 file to Default".equals(dialog()));
		keys(SOFT_LEFT);
		Settings.useId3Tags = false;
		open("second.mp3");
		waitFor(() -> "Added 1 file to Default".equals(dialog()));
		keys(SOFT_LEFT);
		assertFalse(SoftKeyCanvas.hasScreens());

		// Default's header is row 1, so its tracks sit at rows 2 and 3.
		Mp3Track tagged = model.getTrackAt(2), plain = model.getTrackAt(3);
		assertEquals("Alpha", tagged.getTitle());
		assertEquals("Artist A Alpha", tagged.getDisplayName());
		// the album's UTF-8 bytes C3 A9 decode to one char
		assertEquals("Album \u00e9", tagged.getTag().album);
		assertNull(plain.getTag());
		// With tags off the title comes from the file name.
		assertEquals("second", plain.getTitle());
		assertTrue(plain.getPath().endsWith("/c/music/second.mp3"));
	}

	@Test
	public void c_otherFilesAndFullVersionNotices() throws Exception {
		open("readme.txt");
		// A file that is not an MP3 is not added and brings a notice that mentions mpeg.
		assertTrue(dialog().startsWith("Only MP3 is available on demo version"));
		assertTrue(dialog().contains("mpeg"));
		keys(SOFT_LEFT);
		menu("Add All");
		assertTrue(dialog().startsWith("Available in full version"));
		keys(SOFT_LEFT);
		menu("Add to new list");
		assertTrue(dialog().startsWith("Available in full version"));
		keys(SOFT_LEFT);
		assertFalse(SoftKeyCanvas.hasScreens());
	}

	@Test
	public void d_aFolderThatCannotBeListedGoesBackToItsParent() throws Exception {
		// The entry stays in the listing that is already shown, so opening it fails.
		Files.delete(music.resolve("gone"));
		open("gone/");
		waitFor(() -> "Can't open directory".equals(dialog()));
		// Closing the error returns the browser to the parent folder, c/music/.
		keys(SOFT_LEFT);
		waitFor(() -> !files.loading && files.entries.contains("second.mp3"));
		assertTrue(files.currentPath.endsWith("/c/music/"));
	}

	@Test
	public void e_playlistTabShowsTheTrialNoticeAndExpandsAndCollapses() throws Exception {
		// LEFT from Files reaches the Playlist tab, which first shows a notice.
		keys(LEFT);
		assertTrue(dialog().startsWith("Saving playlists is only available in full version"));
		keys(SOFT_LEFT);
		assertEquals(4, model.getItemCount());
		// FIRE on the selected Default header hides its two tracks, and FIRE again shows them.
		keys(FIRE);
		assertEquals(2, model.getItemCount());
		keys(FIRE);
		assertEquals(4, model.getItemCount());
		assertEquals("Alpha", model.getTrackAt(2).getTitle());
	}

	@Test
	public void f_fireOnATrackPlaysIt() throws Exception {
		// DOWN moves to row 2 and FIRE plays it (state 0).
		keys(DOWN, FIRE);
		waitFor(() -> Mp3Player.player.getState() == 0);
		assertSame(model.getTrackAt(2), Mp3Player.player.getCurrentTrack());
	}

	@Test
	public void g_removeAndAddPlaylist() throws Exception {
		// DOWN to row 3, then the right soft key removes that track from Default.
		keys(DOWN, SOFT_RIGHT);
		assertEquals(3, model.getItemCount());
		assertEquals(1, model.getPlaylistAt(1).size());
		// The left soft key's add-list command is a full-version feature here.
		keys(SOFT_LEFT);
		assertTrue(dialog().startsWith("Available in full version"));
		keys(SOFT_LEFT);
		assertFalse(SoftKeyCanvas.hasScreens());
	}

	@Test
	public void h_fastTrackTakesATrackTwiceWithDuplicatesOff() throws Exception {
		Settings.allowDuplicates = false;
		// Moving the selection up to row 0 makes adds go to FastTrack, which takes the same file
		// twice even with duplicates off.
		while (((PlaylistScreen) tab(1)).getSelectedIndex() > 0)
			keys(UP);
		keys(RIGHT);
		for (int i = 0; i < 2; i++) {
			open("second.mp3");
			waitFor(() -> "Added 1 file to FastTrack".equals(dialog()));
			keys(SOFT_LEFT);
		}
		// each row under its header is a track of that list
		assertEquals(2, model.getPlaylistAt(0).size());
		// Two headers, two FastTrack rows and one Default row make 5.
		assertEquals(5, model.getItemCount());
	}

	@Test
	public void i_selectionSetInAListLongerThanTheScreen() throws Exception {
		PlaylistScreen rows = (PlaylistScreen) tab(1);
		// Twenty more tracks make the list longer than the screen.
		for (int i = 0; i < 20; i++)
			model.addTrack(new Mp3Track("file:///c/music/s" + i + ".mp3", null, 0));
		for (int i = 0; i < model.getItemCount(); i++) {
			rows.setSelectedIndex(i);
			assertEquals(i, rows.getSelectedIndex());
			// cursor is the row within the visible window, so it must stay between 0 and
			// visibleRows - 1 wherever the selection is set.
			assertTrue(rows.cursor >= 0 && rows.cursor < rows.visibleRows);
		}
	}
}
