/*
 * Runs the real MIDlet through the log viewer, pause and resume, and Exit, on one track of 200
 * frames (about 5.2 s). The tests run in name order and share one session: each leaves playback as
 * the next expects, b_ and d_ leave it paused, and e_ quits the MIDlet, so a new test must sort
 * before e_.
 */
package fi.bridarex.j2me.mp3player.ui;

import static fi.bridarex.j2me.mp3player.ui.Harness.*;
import static org.junit.Assert.*;

import fi.bridarex.j2me.logger.Logger;
import fi.bridarex.j2me.mp3player.Mp3Player;
import fi.bridarex.j2me.mp3player.PlaybackController;
import fi.bridarex.j2me.mp3player.Settings;
import fi.bridarex.j2me.stubs.LogServer;

import java.io.DataInputStream;
import java.io.ByteArrayInputStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import javax.microedition.lcdui.Alert;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The log viewer, Send Logs and Clear, pauseApp and resume, and Exit; Exit ends the MIDlet, so it runs last. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LifecycleTest {

	static PlaybackController playback;

	@BeforeClass
	public static void startPlayer() throws Exception {
		start();
		mp3("one.mp3", 200, null, null, null);
		launch();
		playback = Mp3Player.playback;
		cd("c/");
		select("one.mp3");
		// FIRE adds the file to the playlist and opens a dialog; SOFT_LEFT closes it so later keys
		// reach the tabs again.
		press(FIRE);
		waitFor(() -> dialog() != null);
		press(SOFT_LEFT);
		showTab(0);
	}

	@Test
	public void a_secretCodeShowsTheLogViewerWhoseKey5SendsTheLogs() throws Exception {
		Path received = Files.createTempFile("logserver", ".log");
		int port;
		// Binding port 0 finds a free port; the socket is closed again so LogServer can bind that
		// same port.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		LogServer.main(new String[] { String.valueOf(port), received.toString() });
		// The proxy settings route the viewer's HTTP upload to the local LogServer, which writes
		// it into received.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
		PlayerTabs tabs = tabs();
		for (char key : "7667837".toCharArray()) {
			press(key);
		}
		waitFor(() -> Mp3Player.display.getCurrent() instanceof Logger);
		Logger.getLogger().info("viewer test line");
		press('5');
		waitFor(() -> Mp3Player.display.getCurrent() instanceof Alert);
		assertEquals("Logs sent", ((Alert) Mp3Player.display.getCurrent()).getString());
		String log = new String(Files.readAllBytes(received), "UTF-8");
		assertTrue(log, log.contains("viewer test line"));
		// Called on the logger directly, since the Alert may still be the current screen and press
		// would send the key there.
		Logger.getLogger().keyPressed('1');
		waitFor(() -> Mp3Player.display.getCurrent() == tabs);
	}

	@Test
	public void b_pauseAppPausesPlayback() throws Exception {
		button1();
		assertEquals(PlaybackController.PLAYING, playback.getState());
		call(Mp3Player.instance, Mp3Player.class, "pauseApp");
		assertEquals(PlaybackController.PAUSED, playback.getState());
	}

	@Test
	public void c_logViewerClearEmptiesTheLogAndStaysOpen() throws Exception {
		PlayerTabs tabs = tabs();
		for (char key : "7667837".toCharArray()) {
			press(key);
		}
		waitFor(() -> Mp3Player.display.getCurrent() instanceof Logger);
		Logger logger = Logger.getLogger();
		press(DOWN);
		assertEquals(1, get(logger, "firstVisible"));
		press(SOFT_LEFT); // Clear
		boolean[] done = new boolean[1];
		Mp3Player.display.callSerially(() -> done[0] = true);
		waitFor(() -> done[0]); // a screen change the key queued is done by now
		assertSame(logger, Mp3Player.display.getCurrent());
		assertEquals(0, get(logger, "firstVisible"));
		assertEquals("[]", get(logger, "entries").toString());
		// Clear also deletes the record store named logStore, not only the entries in memory.
		assertFalse(Arrays.toString(RecordStore.listRecordStores()).contains("logStore"));
		press(SOFT_RIGHT); // Back
		waitFor(() -> Mp3Player.display.getCurrent() == tabs);
	}

	@Test
	public void d_startAppAfterPauseResumesTheSameSession() throws Exception {
		PlayerTabs tabs = tabs();
		button1();
		// 1.1 s of play adds one whole second to the elapsed time checked at the end.
		Thread.sleep(1100);
		call(Mp3Player.instance, Mp3Player.class, "pauseApp");
		call(Mp3Player.instance, Mp3Player.class, "startApp");
		// startApp after pauseApp must reuse the built screen and controller, not build new ones.
		assertSame(tabs, get(Mp3Player.instance, "mainCanvas"));
		assertSame(playback, Mp3Player.playback);
		button1();
		assertEquals(PlaybackController.PLAYING, playback.getState());
		assertSame(files().playlist.get(0), playback.getCurrentTrack());
		button1(); // paused again for Exit's test
		// Elapsed time survives the pause and resume: the 1.1 s played here counts as 1, and the
		// moment of play in b_ rounds down.
		assertEquals(1, playback.getElapsedSeconds());
	}

	@Test
	public void e_exitSavesTheSettingsAndStopsPlayback() throws Exception {
		button1();
		assertEquals(PlaybackController.PLAYING, playback.getState());
		Settings.volume = 35;
		press(SOFT_RIGHT); // Exit
		assertEquals(PlaybackController.STOPPED, playback.getState());
		RecordStore rs = RecordStore.openRecordStore("mp3settings", false);
		// The saved record starts with the volume as an int, so the 35 set just before Exit must
		// come back.
		assertEquals(35, new DataInputStream(new ByteArrayInputStream(rs.getRecord(1))).readInt());
		rs.closeRecordStore();
	}

	/** Play/pause on the Player tab. */
	static void button1() throws Exception {
		// Moves the selection with UP only, so it expects the palette's selection at index 1 or
		// below it.
		showTab(0);
		while (((Palette) page(0)).selectedIndex != 1) {
			press(UP);
		}
		press(FIRE);
	}
}
