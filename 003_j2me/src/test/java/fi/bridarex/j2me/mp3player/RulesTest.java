/*
 * Checks the running player's model and helpers directly: track order under continuous play,
 * repeat, shuffle and FastTrack, the current row that stays on its track while rows are added and
 * removed, MPEG-2.5 duration, saving and loading Settings, ID3v1 parsing with the file name as
 * fallback, line wrapping and file URL escaping. The three tracks that start adds to Default are
 * shared by the queue tests, which change Settings and the model in place.
 */
package fi.bridarex.j2me.mp3player;

import static fi.bridarex.j2me.mp3player.ui.Harness.*;
import static org.junit.Assert.*;

import fi.bridarex.j2me.mp3player.mp3data.Id3Tag;
import fi.bridarex.j2me.mp3player.mp3data.Mp3Track;
import fi.bridarex.j2me.uiutils.Fonts;
import fi.bridarex.j2me.uiutils.components.TextWrapper;
import fi.bridarex.j2me.utils.PathUtils;

import java.nio.file.Files;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules the player rests on: queue order, settings records, ID3v1 tags, file URLs. */
public class RulesTest {

	static PlaylistManager model;
	static Mp3Track a, b, c;

	@BeforeClass
	public static void start() throws Exception {
		prepare();
		launch();
		model = Mp3Player.instance.model;
		// Rows: 0 FastTrack, 1 Default, 2 a, 3 b, 4 c.
		model.screen.setSelectedIndex(1);
		// With Default (row 1) selected, each addTrack goes into Default, which gives rows 2 to 4.
		for (String name : new String[] { "a", "b", "c" })
			model.addTrack(new Mp3Track("file:///c/music/" + name + ".mp3", null, 0));
		a = model.getTrackAt(2);
		b = model.getTrackAt(3);
		c = model.getTrackAt(4);
	}

	@Test
	public void queueOrderWithContinuousRandomAndFastTrack() {
		Settings.repeat = false;
		// Without repeat, next after b is c, and next after the last row is null.
		model.setCurrentTrack(3);
		assertSame(c, model.skipToNextTrack());
		assertNull(model.skipToNextTrack());
		Settings.repeat = true;
		// With repeat, next after the last row, c, wraps round to a.
		model.setCurrentTrack(4);
		assertSame(a, model.skipToNextTrack());
		// previous: near the start of a track the row before it, headers skipped
		model.setCurrentTrack(3);
		assertSame(a, model.previousTrack());

		// Ten shuffled draws must each be one of the three tracks, never a header or null.
		Settings.shuffle = true;
		for (int i = 0; i < 10; i++)
			assertTrue(Arrays.asList(a, b, c).contains(model.skipToNextTrack()));
		Settings.shuffle = false;

		model.screen.setSelectedIndex(0);
		// With FastTrack (row 0) selected, x and y go into FastTrack.
		Mp3Track x = new Mp3Track("file:///c/music/x.mp3", null, -10), y = new Mp3Track("file:///c/music/y.mp3", null, -10);
		model.addTrack(x);
		model.addTrack(y);
		model.setCurrentTrack(4);
		// From c, the FastTrack tracks play first in the order they were added and then play wraps
		// to a, and the count back at 5 shows that x and y were taken off as they played.
		assertSame(x, model.skipToNextTrack());
		assertSame(y, model.skipToNextTrack());
		assertSame(a, model.skipToNextTrack());
		assertEquals(5, model.getItemCount());
	}

	@Test
	public void theCurrentRowFollowsATrackAddedOrRemovedAboveIt() {
		model.setCurrentTrack(3);
		model.screen.setSelectedIndex(0);
		// the first add shows FastTrack, the second goes into the shown list
		for (int i = 0; i < 2; i++)
			model.addTrack(new Mp3Track("file:///c/music/z" + i + ".mp3", null, -10));
		// Two rows went in above b, yet currentTrackIndex still points at b.
		assertSame(b, model.getTrackAt(model.currentTrackIndex));
		model.screen.setSelectedIndex(1);
		// Two rows come out again, and b must stay current.
		model.takeTrack(1);
		model.takeTrack(1);
		assertSame(b, model.getTrackAt(model.currentTrackIndex));
	}

	@Test
	public void mpeg25FramesPlay576SamplesEach() throws Exception {
		// 200 frames of MPEG-2.5 layer III, 11025 Hz, 208 bytes: 10.4 s
		byte[] f = new byte[208 * 200];
		// Each 208-byte frame starts with the same four header bytes, and its body stays zero.
		for (int i = 0; i < f.length; i += 208) {
			f[i] = (byte) 0xFF; f[i + 1] = (byte) 0xE3; f[i + 2] = 0x40; f[i + 3] = (byte) 0xC0;
		}
		Files.write(music.resolve("low.mp3"), f);
		Mp3Player.player.open(new Mp3Track("file:///c/music/low.mp3", null, 0));
		// The 10.4 s is shown as 0:10.
		assertEquals("0:10", Mp3Player.player.getDurationString());
		Mp3Player.player.stop();
	}

	@Test
	public void settingsAreSavedAndLoaded() throws Exception {
		Settings.volume = 35;
		// addId stores the record while volume is 35, and the later 90 stays only in memory, as
		// the load that returns 35 shows.
		Settings.addId(7);
		Settings.volume = 90;
		Settings.selectedIds.removeAllElements();
		Settings.load();
		assertEquals(35, Settings.volume);
		assertTrue(Settings.selectedIds.contains(Integer.valueOf(7)));
		// removeId stores the record again, so the reloaded ids no longer hold 7.
		Settings.removeId(7);
		Settings.selectedIds.removeAllElements();
		Settings.load();
		assertFalse(Settings.selectedIds.contains(Integer.valueOf(7)));
	}

	@Test
	public void id3v1TagFieldsAreTrimmedAndTheFileNameIsTheFallback() {
		// The tag is laid out without its TAG marker: title, artist and album sit in 30-byte
		// fields at 0, 30 and 60, and the year at 90.
		byte[] tag = new byte[125];
		String[] fields = { "Title ", "Artist", "Album", "1999" };
		for (int i = 0; i < fields.length; i++)
			System.arraycopy(fields[i].getBytes(), 0, tag, 30 * i, fields[i].length());
		tag[124] = 5;
		Id3Tag parsed = new Id3Tag(tag);
		// The trailing space of "Title " is trimmed away.
		assertEquals("Title", parsed.title);
		assertEquals("Artist", parsed.artist);
		assertEquals("Album", parsed.album);
		assertEquals("1999", parsed.year);
		// The display name joins artist and title, a tag of zero bytes falls back to the file name
		// without its extension, and with no tag underscores in the name become spaces.
		assertEquals("Artist Title", new Mp3Track("file:///c/x.mp3", tag, 0).getDisplayName());
		assertEquals("x", new Mp3Track("file:///c/x.mp3", new byte[125], 0).getDisplayName());
		assertEquals("my song", new Mp3Track("file:///c/my_song.mp3", null, 0).getTitle());
	}

	@Test(timeout = 5000)
	public void textWrapperBreaksOnceAtCrLfAndStopsOnATextThatFits() {
		// CR LF counts as a single break, which gives two lines rather than three.
		TextWrapper text = new TextWrapper("one\r\ntwo", Fonts.plainFont, 100);
		assertEquals(2, text.getLineCount());
		assertEquals("two", text.getLine(1));
		// narrower than four i's, so it fits its own width
		assertEquals(1, new TextWrapper("I'll", Fonts.plainFont, Fonts.plainFont.stringWidth("I'll")).getLineCount());
	}

	@Test
	public void pathUtilsEscapesWhatAFileUrlCannotHold() {
		// ä becomes its two UTF-8 bytes C3 and A9, each one escaped, while an existing %20 is kept
		// as it is.
		assertEquals("file:///c/my%20music/%C3%A4%20b.mp3", PathUtils.convertPath("file:///c/my music/\u00e4 b.mp3"));
		assertEquals("file:///c/a%20b.mp3", PathUtils.convertPath("file:///c/a%20b.mp3"));
		assertEquals("a b c", PathUtils.replace("a_b_c", '_', ' '));
	}
}
