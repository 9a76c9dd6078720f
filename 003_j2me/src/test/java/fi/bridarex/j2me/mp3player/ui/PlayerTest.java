/*
 * Launches the player with a log server stub on a free local port that serves as the HTTP proxy,
 * adds five files to Default and then runs its steps in name order on the Player tab. Each step
 * starts where the last one left playback and focus. The tests expect state 0 while a track plays,
 * 2 when it is paused and 1 when it is stopped. Uploaded logs are read back from the file the stub
 * writes.
 */
package fi.bridarex.j2me.mp3player.ui;

import static fi.bridarex.j2me.mp3player.ui.Harness.*;
import static org.junit.Assert.*;

import fi.bridarex.j2me.logger.Logger;
import fi.bridarex.j2me.mp3player.Mp3Player;
import fi.bridarex.j2me.mp3player.PlaylistManager;
import fi.bridarex.j2me.mp3player.Settings;
import fi.bridarex.j2me.stubs.LogServer;
import fi.bridarex.j2me.uiutils.components.TextWrapper;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/**
 * The Player tab's buttons, volume, seek and display, the next track at the end of one, the
 * media-error dialog's Send Logs, the log viewer, pauseApp and destroyApp. Rows of the Playlist
 * tab: 0 FastTrack, 1 Default, 2 one, 3 two, 4 short, 5 three, 6 bad.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayerTest {

	static PlayerScreen screen;
	static PlaylistManager model;
	static Path received;

	@BeforeClass
	public static void start() throws Exception {
		prepare();
		Files.write(music.resolve("one.mp3"), mp3(400, "One", "Art", "Alb", "1999"));
		Files.write(music.resolve("two.mp3"), mp3(400));
		Files.write(music.resolve("short.mp3"), mp3(40));
		Files.write(music.resolve("three.mp3"), mp3(400));
		// 300 zero bytes hold no frame header, so this track fails to play and the f_ step gets
		// its media error from it.
		Files.write(music.resolve("bad.mp3"), new byte[300]);
		received = Files.createTempFile("logs", ".txt");
		int port;
		// Binding port 0 gets a free port, which is released again for the stub.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		LogServer.main(new String[] { String.valueOf(port), received.toString() });
		// With the stub as the HTTP proxy, the log upload reaches it.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
		launch();
		screen = Mp3Player.instance.getPlayerScreen();
		model = ((PlaylistScreen) tab(1)).model;
		// Set before the adds, so the tracks keep their tags and the Player tab can show One and
		// 1999.
		Settings.useId3Tags = true;
		// Goes to Files with Default selected, since adds go into the selected list.
		keys(RIGHT, DOWN, RIGHT);
		open("c/");
		open("music/");
		for (String name : new String[] { "one.mp3", "two.mp3", "short.mp3", "three.mp3", "bad.mp3" }) {
			open(name);
			waitFor(() -> "Added 1 file to Default".equals(dialog()));
			keys(SOFT_LEFT);
		}
		// LEFT to Playlist, close its trial notice, then LEFT to Player.
		keys(LEFT, SOFT_LEFT, LEFT);
		assertTrue(selected(0));
	}

	static void waitForTrack(int row) throws Exception {
		// The track must be playing and must be the same object as the one at that row.
		waitFor(() -> Mp3Player.player.getState() == 0 && Mp3Player.player.getCurrentTrack() == model.getTrackAt(row));
	}

	static String received() {
		try {
			return new String(Files.readAllBytes(received));
		} catch (java.io.IOException e) {
			throw new RuntimeException(e);
		}
	}

	/** Waits for the Logger's alert and presses its Done command. */
	static void dismissAlert() throws Exception {
		waitFor(() -> Mp3Player.display.getCurrent() instanceof Alert);
		MIDletBridge.getMIDletAccess().getDisplayAccess().commandAction(Alert.DISMISS_COMMAND, Mp3Player.display.getCurrent());
		sync();
	}

	static Player media() throws Exception {
		// The media player held in the private field player, which is null once playback is
		// stopped.
		return (Player) field(Mp3Player.player, "player");
	}

	/** Square tabs drawn from corner pieces that let the fill colour show through. */
	@Test
	public void a0_tabsWithTransparentCornersAreDrawn() {
		TabRenderer renderer = new TabRenderer();
		Image clear = Image.createRGBImage(new int[36], 6, 6, true);
		renderer.topLeft = renderer.topRight = renderer.bottomLeft = renderer.bottomRight = clear;
		renderer.middleLeft = renderer.middleRight = renderer.topMiddle = renderer.bottomMiddle = clear;
		// CORNER_RADIUS is static, so the finally block puts it back for the other tests.
		TabRenderer.CORNER_RADIUS = 0;
		try {
			// Passes if both images are built without an exception.
			renderer.createActiveImage(Image.createImage(58, 15));
			renderer.createPassiveImage(Image.createImage(58, 15));
		} finally {
			TabRenderer.CORNER_RADIUS = 12;
		}
	}

	@Test
	public void a_nextPlayPauseStopAndPrevious() throws Exception {
		// FIRE starts row 2. DOWN then FIRE pauses it, FIRE on the same button resumes it, and the
		// next DOWN and FIRE stop it and drop the media player.
		keys(FIRE);
		waitForTrack(2);
		keys(DOWN, FIRE);
		assertEquals(2, Mp3Player.player.getState());
		keys(FIRE);
		waitForTrack(2);
		keys(DOWN, FIRE);
		assertEquals(1, Mp3Player.player.getState());
		assertNull(media());
		// Two UP presses reach the button that plays row 3, and three DOWN presses reach the one
		// that goes back to row 2.
		keys(UP, UP, FIRE);
		waitForTrack(3);
		keys(DOWN, DOWN, DOWN, FIRE);
		waitForTrack(2);
	}

	@Test
	public void b_volume() throws Exception {
		// Each RIGHT or LEFT press moves the volume by 5, here from 50 to 55 and then to 45, and
		// the media player's VolumeControl follows it.
		keys(DOWN, RIGHT);
		assertEquals(55, Settings.volume);
		assertEquals(55, ((VolumeControl) media().getControl("VolumeControl")).getLevel());
		keys(LEFT, LEFT);
		assertEquals(45, Settings.volume);
	}

	@Test
	public void c_seekFiveSecondsEachWay() throws Exception {
		int before = Mp3Player.player.getPosition();
		// RIGHT jumps 5 s ahead, both in the player's position and in the media time, which is in
		// microseconds, with 1 s of tolerance.
		keys(DOWN, RIGHT);
		assertEquals(before + 5, Mp3Player.player.getPosition(), 1);
		assertEquals(before + 5, media().getMediaTime() / 1000000, 1);
		keys(LEFT);
		assertEquals(before, Mp3Player.player.getPosition(), 1);
	}

	@Test
	public void d_timesProgressAndTrackText() throws Exception {
		keys(RIGHT);
		TextWrapper text = screen.textLines;
		assertEquals("0:10", text.getLine(0));
		assertEquals("One", text.getLine(1));
		assertEquals("1999", text.getLine(4));
		int position = Mp3Player.player.getPosition();
		// The position stays under 10 s, so both strings are 0:0 followed by one digit.
		assertEquals("0:0" + position, Mp3Player.player.getPositionString());
		assertEquals("0:0" + (10 - position), Mp3Player.player.getRemainingString());
		Image progress = Mp3Player.player.getVisualization();
		int[] pixel = new int[2];
		progress.getRGB(pixel, 0, 1, 0, 0, 1, 1);
		progress.getRGB(pixel, 1, 1, progress.getWidth() - 1, 0, 1, 1);
		// The left and right ends of the progress image are expected in different colours.
		assertEquals(0xAAAAAA, pixel[0] & 0xFFFFFF);
		assertEquals(0xDDDDDD, pixel[1] & 0xFFFFFF);
		Image shot = Image.createImage(176, 220);
		// Painting the whole display into an image passes if it throws nothing.
		MIDletBridge.getMIDletAccess().getDisplayAccess().paint(shot.getGraphics());
	}

	@Test
	public void e_theNextTrackFollowsAtTheEndAndAfterASeekPastIt() throws Exception {
		// +5 s within the last 5 s of "one" ends it
		waitFor(() -> Mp3Player.player.getPosition() >= 6);
		// The old media player is kept so the test can check that it was closed.
		Player ended = media();
		keys(RIGHT);
		waitForTrack(3);
		assertEquals(Player.CLOSED, ended.getState());
		// Five UP presses and FIRE play short at row 4, which lasts about 1 s and ends by itself,
		// so three at row 5 follows.
		keys(UP, UP, UP, UP, UP, FIRE);
		waitForTrack(4);
		waitForTrack(5);
	}

	@Test
	public void f_mediaErrorDialogSendsLogs() throws Exception {
		keys(FIRE);
		// The next row, bad, cannot play, so the player stops with bad as its current track.
		waitFor(() -> Mp3Player.player.getState() == 1);
		assertSame(model.getTrackAt(6), Mp3Player.player.getCurrentTrack());
		keys(DOWN, FIRE);
		waitFor(() -> dialog() != null);
		assertTrue(dialog().startsWith("Make sure you have sounds enabled"));
		// Send Logs posts the logs to the stub, and the Logger shows an alert when it is done.
		keys(SOFT_LEFT);
		waitFor(() -> received().contains("Logs from App"));
		dismissAlert();
		assertTrue(Mp3Player.display.getCurrent() instanceof MainScreen);
		// The right soft key then closes the dialog.
		keys(SOFT_RIGHT);
		assertNull(dialog());
	}

	@Test
	public void g_logViewerFromTheSecretCodeScrollsAndSends() throws Exception {
		// This key sequence on the main screen opens the log viewer, which is the Logger itself
		// shown on the display.
		keys('7', '6', '6', '7', '8', '3', '7');
		assertSame(Logger.getInstance(), Mp3Player.display.getCurrent());
		int first = (Integer) field(Logger.getInstance(), "firstVisible");
		keys(UP);
		assertEquals(first - 1, field(Logger.getInstance(), "firstVisible"));
		keys(DOWN);
		assertEquals(first, field(Logger.getInstance(), "firstVisible"));
		// Counts the uploads so far, so that the send from the '5' key can be told apart from the
		// earlier one.
		int sent = received().split("Logs from App").length;
		keys('5');
		waitFor(() -> received().split("Logs from App").length > sent);
		dismissAlert();
		assertSame(Logger.getInstance(), Mp3Player.display.getCurrent());
		// Clear empties the shown and stored lines and stays open
		keys(SOFT_LEFT);
		assertSame(Logger.getInstance(), Mp3Player.display.getCurrent());
		assertEquals(0, field(Logger.getInstance(), "firstVisible"));
		assertEquals(0, ((Vector<?>) field(Logger.getInstance(), "entries")).size());
		// Clearing also deletes the logStore record store.
		assertFalse(Arrays.asList(RecordStore.listRecordStores()).contains("logStore"));
		// The '1' key closes the viewer and returns to the main screen.
		keys('1');
		assertTrue(Mp3Player.display.getCurrent() instanceof MainScreen);
	}

	@Test
	public void h_pauseAppPausesStartAppResumesAndDestroyAppReleases() throws Exception {
		// Plays row 2 again from the Player tab.
		keys(UP, RIGHT, DOWN, FIRE);
		waitForTrack(2);
		MIDletBridge.getMIDletAccess().pauseApp();
		// pauseApp pauses the track and keeps the media player prefetched rather than closing it.
		assertEquals(2, Mp3Player.player.getState());
		Player paused = media();
		assertEquals(Player.PREFETCHED, paused.getState());
		// a resume shows the same screen, and Play goes on with the paused player
		MainScreen main = screen();
		MIDletBridge.getMIDletAccess().startApp();
		sync();
		assertSame(main, Mp3Player.display.getCurrent());
		// Play resumes the same media object and opens no new one.
		keys(LEFT, DOWN, FIRE);
		waitForTrack(2);
		assertSame(paused, media());
		// pauseApp on a track paused by the Player tab keeps its position
		keys(FIRE);
		int at = Mp3Player.player.getPosition();
		MIDletBridge.getMIDletAccess().pauseApp();
		assertEquals(2, Mp3Player.player.getState());
		assertEquals(at, Mp3Player.player.getPosition());
		// destroyApp stops playback and releases the media player.
		MIDletBridge.getMIDletAccess().destroyApp(true);
		assertEquals(1, Mp3Player.player.getState());
		assertNull(media());
	}
}
