/*
 * Drives the Playlist and Player tabs of the running MIDlet with key presses and checks the
 * playback controller's state, times, track info and progress image. Setup writes three MP3 files
 * of 417-byte frames, 240 for one (240 × 26.12 ms ≈ 6.27 s) and 40 for the others (≈ 1.04 s), and
 * adds them through the Files tab. All tests share that emulator and playlist, and each begins
 * with playAt to choose its own track.
 */
package fi.bridarex.j2me.mp3player.ui;

import static fi.bridarex.j2me.mp3player.ui.Harness.*;
import static org.junit.Assert.*;

import fi.bridarex.j2me.mp3player.Mp3Player;
import fi.bridarex.j2me.mp3player.PlaybackController;
import fi.bridarex.j2me.mp3player.Playlist;
import fi.bridarex.j2me.uiutils.components.TextPanel;

import java.nio.file.Files;
import java.nio.file.Path;

import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

import org.junit.BeforeClass;
import org.junit.Test;

/** The Playlist and Player tabs, on three tracks added through the Files tab. */
public class PlayerTabTest {

	static Playlist playlist;
	static PlaybackController playback;

	@BeforeClass
	public static void startPlayer() throws Exception {
		start();
		mp3("one.mp3", 240, "One Title", "One Artist", "One Album"); // 6.3 s
		mp3("two.mp3", 40, null, null, null); // 1.0 s
		mp3("three.mp3", 40, "", "", ""); // a blank tag
		launch();
		playlist = files().playlist;
		playback = Mp3Player.playback;
		cd("c/");
		for (String name : new String[] { "one.mp3", "two.mp3", "three.mp3" }) {
			select(name);
			press(FIRE);
			// Each added file opens a dialog; SOFT_LEFT dismisses it before the next file is
			// selected.
			waitFor(() -> dialog() != null);
			press(SOFT_LEFT);
		}
		assertEquals(3, playlist.size());
	}

	/** FIRE on the Playlist tab's row, then back to the Player tab. */
	static void playAt(int row) throws Exception {
		showTab(1);
		PlaylistTab tab = (PlaylistTab) page(1);
		while (tab.selectedIndex > row) {
			press(UP);
		}
		while (tab.selectedIndex < row) {
			press(DOWN);
		}
		press(FIRE);
		showTab(0);
	}

	/** FIRE on one of the Player tab's buttons: 0 next, 1 play/pause, 2 stop, 3 previous. */
	static void button(int index) throws Exception {
		Palette palette = (Palette) page(0);
		// Index 4 is the volume slider, reached the same way.
		while (palette.selectedIndex > index) {
			press(UP);
		}
		while (palette.selectedIndex < index) {
			press(DOWN);
		}
		press(FIRE);
	}

	@Test
	public void playlistTabFirePlaysTheSelectedTrack() throws Exception {
		playAt(2);
		assertSame(playlist.get(2), playback.getCurrentTrack());
		assertEquals(PlaybackController.PLAYING, playback.getState());
	}

	@Test
	public void playPauseResumeAndStop() throws Exception {
		playAt(0);
		Thread.sleep(1100);
		button(1);
		assertEquals(PlaybackController.PAUSED, playback.getState());
		int paused = playback.getElapsedSeconds();
		assertEquals(1, paused);
		Thread.sleep(1000);
		assertEquals(paused, playback.getElapsedSeconds());
		button(1);
		assertEquals(PlaybackController.PLAYING, playback.getState());
		Thread.sleep(1000);
		// 1.1 s of play before the pause plus 1.0 s after it is 2.1 s, read as 2; the paused
		// second is not counted.
		assertEquals(2, playback.getElapsedSeconds());
		// Kept before Stop so the check below sees that Stop closed this very Player.
		Player stopped = (Player) get(playback, "player");
		button(2);
		assertEquals(PlaybackController.STOPPED, playback.getState());
		assertEquals(Player.CLOSED, stopped.getState());
		assertEquals("0:00", playback.getElapsedString());
		// Play after Stop starts the same track, row 0, again rather than moving on.
		button(1);
		assertEquals(PlaybackController.PLAYING, playback.getState());
		assertSame(playlist.get(0), playback.getCurrentTrack());
	}

	@Test
	public void nextAndPrevious() throws Exception {
		playAt(0);
		button(1); // paused
		Player paused = (Player) get(playback, "player");
		button(0);
		assertSame(playlist.get(1), playback.getCurrentTrack());
		assertEquals(Player.CLOSED, paused.getState());
		button(3);
		assertSame(playlist.get(0), playback.getCurrentTrack());
		assertEquals(PlaybackController.PLAYING, playback.getState());
	}

	@Test
	public void nextOnTheLastTrackPlaysOn() throws Exception {
		playAt(2);
		// Next on the last row keeps the same track and its Player running instead of stopping.
		button(0);
		assertSame(playlist.get(2), playback.getCurrentTrack());
		assertEquals(PlaybackController.PLAYING, playback.getState());
		assertEquals(Player.STARTED, ((Player) get(playback, "player")).getState());
	}

	@Test
	public void volumeSliderStepsTheVolumeControl() throws Exception {
		playAt(0);
		int volume = PlaybackController.getVolume();
		button(4);
		// With the slider selected, RIGHT and LEFT step the volume by 5 and do not switch tabs, so
		// the tab stays 0.
		press(RIGHT);
		assertEquals(volume + 5, PlaybackController.getVolume());
		press(LEFT);
		press(LEFT);
		assertEquals(volume - 5, PlaybackController.getVolume());
		assertEquals(volume - 5, ((VolumeControl) get(playback, "volumeControl")).getLevel());
		assertEquals(0, currentTab());
	}

	@Test
	public void showsTimesProgressAndTrackInfoWhilePlaying() throws Exception {
		playAt(0);
		TextPanel info = playback.getTrackInfo();
		assertEquals("One Artist", info.getLine(0));
		assertEquals("One Title", info.getLine(1));
		assertEquals("One Album", info.getLine(2));
		// 240 frames of 26.12 ms make 6.27 s, shown as 0:06; after 1.1 s, about 5.2 s remains,
		// shown as 0:05.
		assertEquals("0:06", playback.getDurationString());
		assertNotNull(get(tabs(), "repaintTimer"));
		Thread.sleep(1100);
		assertEquals("0:01", playback.getElapsedString());
		assertEquals("0:05", playback.getRemainingString());
		Image progress = playback.getVisualizerImage();
		int[] pixel = new int[2];
		// Pixels are sampled at a tenth and at half the image width; with 1.1 of 6.27 s played
		// (about 17 %), the first lies inside the played share and the second beyond it, so their
		// colours differ.
		progress.getRGB(pixel, 0, 2, progress.getWidth() / 10, 7, 2, 1);
		assertEquals(0x7491B4, pixel[0] & 0xFFFFFF);
		progress.getRGB(pixel, 0, 2, progress.getWidth() / 2, 7, 2, 1);
		assertEquals(0xdddddd, pixel[0] & 0xFFFFFF);
		playAt(1);
		// Without usable tag text, even with the blank tag of three.mp3, the first line is the
		// file name without its extension.
		assertEquals("two", playback.getTrackInfo().getLine(0));
		playAt(2);
		assertEquals("three", playback.getTrackInfo().getLine(0));
	}

	@Test
	public void playsTheNextTrackAtTheEndOfATrack() throws Exception {
		playAt(1);
		// two.mp3 lasts about 1.04 s, well inside waitFor's 5 s limit, so the track's end itself
		// must start the next one.
		waitFor(() -> playback.getCurrentTrack() == playlist.get(2));
		assertEquals(PlaybackController.PLAYING, playback.getState());
	}

	@Test
	public void nextTrackPlaysAfterAFileThatFailsToOpen() throws Exception {
		playAt(0);
		Path two = root.resolve("two.mp3");
		byte[] frames = Files.readAllBytes(two);
		// Non-MP3 bytes make the Player fail to open; the finally block restores the frames so the
		// file plays again afterwards.
		Files.write(two, "no sound here".getBytes());
		try {
			playAt(1);
			assertEquals(PlaybackController.STOPPED, playback.getState());
		} finally {
			Files.write(two, frames);
		}
		playAt(2);
		assertEquals(PlaybackController.PLAYING, playback.getState());
		playback.stop();
		assertEquals(PlaybackController.STOPPED, playback.getState());
	}
}
