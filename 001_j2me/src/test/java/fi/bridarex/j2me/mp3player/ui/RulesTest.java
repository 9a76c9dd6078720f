/*
 * Checks the playlist cursor, track equality and naming, ID3v1 parsing, text wrapping, char
 * replacing and settings storage on the classes directly; the MIDlet is launched only so fonts and
 * record stores work.
 */
package fi.bridarex.j2me.mp3player.ui;

import static org.junit.Assert.*;

import fi.bridarex.j2me.mp3player.Playlist;
import fi.bridarex.j2me.mp3player.Settings;
import fi.bridarex.j2me.mp3player.mp3data.TagInfo;
import fi.bridarex.j2me.mp3player.mp3data.Track;
import fi.bridarex.j2me.uiutils.components.TextPanel;
import fi.bridarex.j2me.utils.StringUtils;

import javax.microedition.lcdui.Font;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules the player rests on; fonts and RMS need the emulator running. */
public class RulesTest {

	@BeforeClass
	public static void startPlayer() throws Exception {
		Harness.start();
		Harness.launch();
	}

	@Test
	public void playlistStaysPutAtTheEnds() {
		// The cursor starts before the first track; at either end next and previous return null
		// without moving, as does select with an index out of range.
		Playlist p = new Playlist();
		assertNull(p.next());
		Track a = new Track("c/a.mp3", null, 0), b = new Track("c/b.mp3", null, 0);
		p.add(a);
		p.add(b);
		assertNull(p.previous());
		assertSame(a, p.next());
		assertSame(b, p.next());
		assertNull(p.next());
		assertSame(a, p.previous());
		assertNull(p.previous());
		assertNull(p.select(2));
		assertNull(p.select(-1));
		// After those nulls the cursor is still on a, so next gives b.
		assertSame(b, p.next());
		assertSame(a, p.select(0));
	}

	@Test
	public void tracksAreEqualBySameFileInSameList() {
		Track t = new Track("c/music/my_song.MP3", new byte[125], 0);
		// Equality and hash use the path and the third argument only; the tag bytes given to t do
		// not count.
		assertEquals(t, new Track("c/music/my_song.MP3", null, 0));
		assertEquals(t.hashCode(), new Track("c/music/my_song.MP3", null, 0).hashCode());
		assertNotEquals(t, new Track("c/music/my_song.MP3", null, 1));
		assertNotEquals(t, new Track("c/my_song.MP3", null, 0));
		Playlist p = new Playlist();
		p.add(t);
		assertTrue(p.contains(new Track("c/music/my_song.MP3", null, 0)));
		assertFalse(p.contains(new Track("c/music/other.mp3", null, 0)));
		assertEquals("my_song.MP3", t.getFileName());
		// getName drops the extension and turns underscores into spaces.
		assertEquals("my song", t.getName());
	}

	@Test(timeout = 2000)
	public void replaceCharWithTheSameCharReturns() {
		// The timeout fails the test instead of hanging if replacing a char with itself loops.
		assertEquals("my_song", StringUtils.replaceChar("my_song", '_', '_'));
	}

	@Test
	public void id3v1FieldsAreReadAsLatin1UpToTheirEnd() throws Exception {
		byte[] body = new byte[125];
		// The body holds title, artist and album at 0, 30 and 60, 30 bytes each; trailing spaces
		// or zero padding end a field, and one that fills all 30 bytes is kept whole.
		put(body, 0, "Tit\u00e9le  ");
		put(body, 30, "ABCDEFGHIJKLMNOPQRSTUVWXYZ1234");
		put(body, 60, "Album");
		put(body, 90, "1999Comment");
		TagInfo tag = new TagInfo(body);
		assertEquals("Tit\u00e9le", tag.title);
		assertEquals("ABCDEFGHIJKLMNOPQRSTUVWXYZ1234", tag.artist);
		assertEquals("Album", tag.album);
		assertNull(new Track("c/x.mp3", null, 0).getTag());
	}

	@Test
	public void textPanelWrapsAtBreakCharsNewlinesAndWidth() {
		Font font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		// In a monospace font the width fits 11 chars, so the 12-letter word splits as 11 + 1;
		// spaces and the newline also end lines.
		TextPanel panel = new TextPanel("hello world, again\nabcdefghijkl", font, font.stringWidth("hello world"));
		assertArrayEquals(new String[] { "hello", "world,", "again", "abcdefghijk", "l" }, get(panel));
	}

	@Test
	public void settingsAreSavedAndLoaded() throws Exception {
		Settings.volume = 70;
		Settings.save();
		Settings.volume = 10;
		Settings.load();
		assertEquals(70, Settings.volume);
	}

	static String[] get(TextPanel panel) {
		String[] lines = new String[panel.getLineCount()];
		for (int i = 0; i < lines.length; i++) {
			lines[i] = panel.getLine(i);
		}
		return lines;
	}

	static void put(byte[] body, int offset, String s) throws Exception {
		byte[] b = s.getBytes("ISO-8859-1");
		System.arraycopy(b, 0, body, offset, b.length);
	}
}
