/*
 * Plays two short tracks through the Player tab and checks the move to the next track at the end,
 * the four buttons, the volume and progress rows, the shown times, progress image and sleep
 * countdown, wrapping of a long name, and the lines taken from an ID3 tag. The class setup adds
 * b.mp3 and then a.mp3 to Default, so Next from b.mp3 gives a.mp3. Playback is stopped after each
 * test, so each one starts from the stopped state.
 */
package fi.bridarex.j2me.mp3player.ui;

import static fi.bridarex.j2me.mp3player.ui.Harness.*;
import static org.junit.Assert.*;

import fi.bridarex.j2me.mp3player.Mp3Player;
import fi.bridarex.j2me.mp3player.Settings;
import fi.bridarex.j2me.mp3player.mp3data.Track;

import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

public class PlayerTest {

	/** Default holds b.mp3 (3 s), then a.mp3 (12 s). */
	@BeforeClass
	public static void startWithTwoTracks() throws Exception {
		start();
		selectRow("Default");
		openFolders("c/", "music/");
		selectFile("b.mp3");
		keys(FIRE);
		confirmMessage();
		selectFile("a.mp3");
		keys(FIRE);
		confirmMessage();
	}

	@After
	public void stop() {
		Mp3Player.player.stop();
	}

	/** Moves the Player tab's selection to a row: 0-3 buttons, 4 volume, 5 progress. */
	static void row(int n) throws InterruptedException {
		showPage(0);
		// Steps the selection with DOWN or UP until it reaches row n.
		while (playerTab().selectedIndex < n) {
			keys(DOWN);
		}
		while (playerTab().selectedIndex > n) {
			keys(UP);
		}
	}

	static String playing() {
		// Throws if no track is current.
		return Mp3Player.player.getCurrentTrack().getFileName();
	}

	@Test
	public void nextTrackStartsAtTheEndOfATrack() throws Exception {
		play("b.mp3");
		// Keeps the first track's media player to check after the change.
		Player old = (Player) field(Mp3Player.player, "player");
		waitFor(() -> playing().equals("a.mp3") && Mp3Player.player.getDuration() == 12);
		assertEquals(0, Mp3Player.player.getState());
		// When b.mp3 ends and a.mp3 starts, the old media player is closed.
		assertEquals(Player.CLOSED, old.getState());
	}

	@Test
	public void buttonsNextPauseResumePreviousStop() throws Exception {
		play("b.mp3");
		row(0);
		keys(FIRE);
		// Row 0 is Next: from b.mp3 it plays a.mp3.
		assertEquals("a.mp3", playing());
		row(1);
		keys(FIRE);
		assertEquals(2, Mp3Player.player.getState());
		long time = Mp3Player.player.getPosition();
		Thread.sleep(1100);
		// While paused the position stays the same over more than a second.
		assertEquals(time, Mp3Player.player.getPosition());
		keys(FIRE);
		waitFor(() -> Mp3Player.player.getState() == 0);
		row(3);
		keys(FIRE);
		// Row 3 is Previous, back to b.mp3; row 2 below is Stop.
		assertEquals("b.mp3", playing());
		row(2);
		keys(FIRE);
		assertEquals(1, Mp3Player.player.getState());
	}

	@Test
	public void volumeRowStepsByFive() throws Exception {
		play("a.mp3");
		row(4);
		int volume = Settings.volume;
		keys(RIGHT);
		VolumeControl control = (VolumeControl) field(Mp3Player.player, "volumeControl");
		// One RIGHT adds 5 to the level set on the VolumeControl.
		assertEquals(volume + 5, control.getLevel());
		keys(LEFT, LEFT);
		// Two LEFT presses go 5 below the start, and the level is also kept in Settings.volume.
		assertEquals(volume - 5, Settings.volume);
		assertEquals(volume - 5, control.getLevel());
		// On this row LEFT and RIGHT change the volume instead of switching tabs.
		assertEquals(0, page());
	}

	@Test
	public void progressRowSeeksFiveSeconds() throws Exception {
		play("a.mp3");
		row(5);
		keys(RIGHT);
		// Positions here are in whole seconds: RIGHT seeks 5 forward, LEFT 5 back to 0.
		assertEquals(5, Mp3Player.player.getPosition());
		keys(LEFT);
		assertEquals(0, Mp3Player.player.getPosition());
		assertEquals(0, page());
	}

	@Test
	public void screenShowsTimesProgressTrackAndSleepCountdown() throws Exception {
		play("a.mp3");
		Thread.sleep(1100);
		assertEquals("0:12", Mp3Player.player.getDurationText());
		assertEquals("0:01", Mp3Player.player.getPositionText());
		// After about 1 s of the 12 s track, 0:01 has played and 0:11 remains.
		assertEquals("0:11", Mp3Player.player.getRemainingText());
		// The first info line is the file name without ".mp3".
		assertEquals("a", Mp3Player.player.getTrackInfo().getLine(0));
		int[] pixel = new int[1];
		Mp3Player.player.getProgressImage().getRGB(pixel, 0, 1, 0, 0, 1, 1);
		// The top-left pixel of the progress image is the colour 0xaaaaaa; the mask drops the
		// alpha byte.
		assertEquals(0xaaaaaa, pixel[0] & 0xffffff);
		command("Sleep");
		// RIGHT moves the sleep choice to 5 minutes and the left soft key confirms it.
		keys(RIGHT, SOFT_LEFT);
		assertNull(dialog());
		assertEquals(5, Mp3Player.sleepTimer.minutes);
		// Some time passes after the timer starts, so the countdown may read 0:04:5x as well as
		// 0:05:00.
		assertTrue(Mp3Player.sleepTimer.getRemainingText().matches("0:0(4:5\\d|5:00)"));
		Image screen = Image.createImage(176, 190);
		// Paints the tab with the countdown on into a 176x190 image; the test fails only if
		// painting throws.
		playerTab().paintContent(screen.getGraphics());
		Mp3Player.sleepTimer.cancel();
	}

	@Test
	public void longTrackNameWrapsWithinTheTextWidth() throws Exception {
		java.nio.file.Files.write(root.resolve("music/abcdefghijklmnopqrstuvwxyz.mp3"), mp3(115));
		selectRow("Default");
		openFolders("c/", "music/");
		selectFile("abcdefghijklmnopqrstuvwxyz.mp3");
		keys(FIRE);
		confirmMessage();
		play("abcdefghijklmnopqrstuvwxyz.mp3");
		String line = Mp3Player.player.getTrackInfo().getLine(0);
		// Each wrapped line fits within trackInfoWidth in the small font.
		assertTrue(line, fi.bridarex.j2me.uiutils.Fonts.smallFont.stringWidth(line) <= PlayerTab.trackInfoWidth);
	}

	@Test
	public void id3TagGivesArtistTitleAndAlbum() throws Exception {
		byte[] sound = mp3(115);
		byte[] tag = new byte[128];
		System.arraycopy("TAG".getBytes(), 0, tag, 0, 3);
		// ID3v1 fields: the title starts at byte 3, the artist at 33 and the album at 63;
		// ISO-8859-1 keeps "Café" to 4 bytes.
		System.arraycopy("Caf\u00e9".getBytes("ISO-8859-1"), 0, tag, 3, 4);
		System.arraycopy("Artist".getBytes(), 0, tag, 33, 6);
		System.arraycopy("Album".getBytes(), 0, tag, 63, 5);
		byte[] file = new byte[sound.length + 128];
		System.arraycopy(sound, 0, file, 0, sound.length);
		System.arraycopy(tag, 0, file, sound.length, 128);
		java.nio.file.Files.write(root.resolve("music/tagged.mp3"), file);
		// Tags are read when a track is added, so the flag is needed only around adding.
		Settings.useId3Tags = true;
		selectRow("Default");
		openFolders("c/", "music/");
		selectFile("tagged.mp3");
		keys(FIRE);
		confirmMessage();
		Settings.useId3Tags = false;
		play("tagged.mp3");
		// The info lines are artist, title and album, in that order.
		assertEquals("Artist", Mp3Player.player.getTrackInfo().getLine(0));
		assertEquals("Caf\u00e9", Mp3Player.player.getTrackInfo().getLine(1));
		assertEquals("Album", Mp3Player.player.getTrackInfo().getLine(2));
		// A 125-byte buffer, fewer than a 128-byte tag, gives "x", the file name without ".mp3".
		assertEquals("x", new Track("file:///c/x.mp3", new byte[125], 0).getDisplayName());
	}
}
