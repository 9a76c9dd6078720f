/*
 * Checks the playlist manager's queue order, list 0 first, repeat, random, duplicate and selection
 * rules on the MIDlet's own manager, plus a checksum and multi-tap text input. The manager is
 * never reset, so lists and tracks pile up across tests; rows are found through queue.indexOf
 * rather than fixed numbers, and @Before only turns random and repeat off.
 */
package fi.bridarex.j2me.mp3player;

import static fi.bridarex.j2me.mp3player.ui.Harness.*;
import static org.junit.Assert.*;

import fi.bridarex.j2me.mp3player.mp3data.Track;
import fi.bridarex.j2me.uiutils.components.TextField;
import fi.bridarex.j2me.uiutils.input.InputHelper;
import fi.bridarex.j2me.utils.HttpPoster;

import javax.microedition.lcdui.Font;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The rules the player rests on, checked on the running MIDlet's own playlist manager. */
public class RulesTest {
	PlaylistManager m;

	@BeforeClass
	public static void startPlayer() throws Exception {
		start();
	}

	@Before
	public void lists() {
		m = Mp3Player.instance.playlistManager;
		Settings.random = Settings.repeat = false;
	}

	/** Adds tracks to a list the way the Files tab does: select the list, then add. */
	void add(int listIndex, String... names) {
		Playlist list = (Playlist) m.playlists.elementAt(listIndex);
		// Scrolls the view to the list's own row in the queue, the row before its tracks, so
		// addTrack puts the tracks into that list.
		m.view.setScrollPosition(m.queue.indexOf(list));
		for (String name : names) {
			m.addTrack(new Track("file:///c/music/" + name, null, list.getId()));
		}
	}

	String next() {
		Track t = m.getNextTrack();
		return t == null ? null : t.getFileName();
	}

	@Test
	public void fastTrackFirstThenInOrderBackAndContinuousWraps() {
		m.addPlaylist(new Playlist("Order"));
		add(m.playlists.size() - 1, "1.mp3", "2.mp3");
		add(0, "f.mp3");
		// Current is the Order list's own row, yet f.mp3 in list 0 comes first and is taken out of
		// that list.
		m.setCurrentIndex(m.queue.indexOf(m.playlists.lastElement()));
		assertEquals("f.mp3", next());
		assertEquals("1.mp3", next());
		assertTrue(((Playlist) m.playlists.elementAt(0)).isEmpty());
		assertEquals("2.mp3", next());
		assertEquals("1.mp3", m.getPreviousTrack().getFileName());
		assertEquals("2.mp3", next());
		assertNull(next());
		Settings.repeat = true;
		int first = 0;
		// With repeat on, the end wraps to the first queue row that holds a track; getTrack gives
		// null on list rows.
		while (m.getTrack(first) == null) {
			first++;
		}
		assertSame(m.getTrack(first), m.getNextTrack());
	}

	/** Adding or removing a track, or deleting a list, above the playing track. */
	@Test
	public void changesAboveThePlayingTrackKeepNextInOrder() {
		m.addPlaylist(new Playlist("Mid"));
		m.addPlaylist(new Playlist("Below"));
		add(1, "w.mp3");
		add(m.playlists.size() - 1, "x.mp3", "y.mp3", "v.mp3", "u.mp3");
		// Plus one is the list's first track, x.mp3, so x is current and y is next.
		m.setCurrentIndex(m.queue.indexOf(m.playlists.lastElement()) + 1);
		add(1, "z.mp3");
		assertEquals("y.mp3", next());
		m.view.setScrollPosition(m.queue.indexOf(m.playlists.elementAt(1)) + 1);
		// Removes list 1's first track, a row above the current one.
		m.removeTrack(m.view.getSelectedIndex());
		assertEquals("v.mp3", next());
		// Second to last is the Mid list, also above the playing list.
		m.removePlaylist((Playlist) m.playlists.elementAt(m.playlists.size() - 2));
		assertEquals("u.mp3", next());
	}

	@Test(timeout = 3000)
	public void checksumOfBytesSummingToZeroEnds() {
		// 1 and -1 sum to zero; the timeout fails the test if the checksum loops on that.
		HttpPoster.checksum(new byte[] { 1 }, new byte[] { -1 });
	}

	@Test
	public void randomPicksOnlyTracks() {
		add(1, "r.mp3");
		Settings.random = true;
		// Twenty draws each way must never return a list row as a track.
		for (int i = 0; i < 20; i++) {
			assertNotNull(m.getNextTrack());
			assertNotNull(m.getPreviousTrack());
		}
	}

	@Test
	public void duplicatesOnlyWhenAllowed() {
		Playlist list = (Playlist) m.playlists.elementAt(1);
		int size = list.size();
		Settings.allowDuplicates = false;
		add(1, "d.mp3", "d.mp3");
		assertEquals(size + 1, list.size());
		Settings.allowDuplicates = true;
		add(1, "d.mp3");
		assertEquals(size + 2, list.size());
	}

	@Test
	public void newListIsSelectedAlsoInAQueueLongerThanTheScreen() {
		for (int i = 0; i < 20; i++) {
			// Twenty more tracks make the queue longer than the screen, so scrolling must keep the
			// selection on every row.
			add(1, "s" + i + ".mp3");
		}
		for (int pos = 0; pos < m.getQueueSize(); pos++) {
			m.view.setScrollPosition(pos);
			assertEquals(pos, m.view.getSelectedIndex());
		}
		m.addPlaylist(new Playlist("Last"));
		assertEquals("Last", m.getActivePlaylist().getName());
	}

	@Test
	public void multiTapCyclesLettersAndStartsAnewAfterAPause() throws Exception {
		TextField field = new TextField("", 0, 0, 100, 0, Font.getDefaultFont());
		for (int i = 0; i < 3; i++) {
			InputHelper.handleKey(2, field, true);
		}
		assertEquals("C", field.getText());
		for (int i = 0; i < 4; i++) {
			InputHelper.handleKey(2, field, true);
		}
		assertEquals("A", field.getText());
		Thread.sleep(700);
		InputHelper.handleKey(2, field, true);
		// After the 700 ms pause a new A starts; key 0 adds a space, and with the last argument
		// false each 3 adds the digit itself, giving "AA 33".
		InputHelper.handleKey(0, field, true);
		InputHelper.handleKey(3, field, false);
		InputHelper.handleKey(3, field, false);
		assertEquals("AA 33", field.getText());
	}
}
