/*
 * Opens the log viewer from the Player tab with a keypad code, scrolls and clears it, and sends
 * logs to a local server after a media error. LogServer is started on a free port and the JVM's
 * HTTP proxy properties point at it, so the app's log request reaches it and the server writes
 * what it gets to a file the test reads. Methods run in name order, so the send test adds
 * broken.mp3 to Default before the following test relies on it.
 */
package fi.bridarex.j2me.mp3player.ui;

import static fi.bridarex.j2me.mp3player.ui.Harness.*;
import static org.junit.Assert.*;

import fi.bridarex.j2me.logger.Logger;
import fi.bridarex.j2me.mp3player.Mp3Player;
import fi.bridarex.j2me.stubs.LogServer;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/** In name order, so the Clear test, which empties the log, runs last. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LogsTest {
	/**
	 * File the server writes received requests into.
	 */
	static Path received;

	/** The log server stand-in on a free port, reached through the proxy settings. */
	@BeforeClass
	public static void startServerAndPlayer() throws Exception {
		received = Files.createTempFile("logs", ".txt");
		int port;
		// Binding port 0 lets the system pick a free port; the socket is closed so LogServer can
		// bind it.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		LogServer.main(new String[] { String.valueOf(port), received.toString() });
		System.setProperty("http.proxyHost", "127.0.0.1");
		// With the proxy set, the app's HTTP request goes to the local server whatever host its
		// URL names.
		System.setProperty("http.proxyPort", String.valueOf(port));
		// Started after the properties are set, so the MIDlet's connections use the proxy.
		start();
	}

	@Test
	public void secretCodeOpensTheLogViewer() throws Exception {
		showPage(0);
		// This key sequence on the Player tab opens the log viewer.
		digits("7667837");
		waitFor(() -> Mp3Player.display.getCurrent() instanceof Logger);
		Logger viewer = (Logger) Mp3Player.display.getCurrent();
		int first = (Integer) field(viewer, "firstLine");
		keys(UP);
		// UP scrolls the viewer one line back.
		assertEquals(first - 1, field(viewer, "firstLine"));
		// The right soft key closes the viewer and shows the tabs again.
		keys(SOFT_RIGHT);
		waitFor(() -> Mp3Player.display.getCurrent() instanceof MainTabs);
	}

	/** Clear, the left soft key, empties the shown and stored lines and keeps the viewer open. */
	@Test
	public void softLeftClearsTheLogAndKeepsTheViewerOpen() throws Exception {
		showPage(0);
		digits("7667837");
		waitFor(() -> Mp3Player.display.getCurrent() instanceof Logger);
		Logger viewer = (Logger) Mp3Player.display.getCurrent();
		keys(SOFT_LEFT);
		assertSame(viewer, Mp3Player.display.getCurrent());
		assertEquals(0, field(viewer, "firstLine"));
		assertTrue(((Vector) staticField(Logger.class, "logLines")).isEmpty());
		// The flag true creates the store if it is missing, so zero records holds whether Clear
		// deleted the records or the store.
		RecordStore store = RecordStore.openRecordStore("logStore", true);
		assertEquals(0, store.getNumRecords());
		store.closeRecordStore();
		keys(SOFT_RIGHT);
		waitFor(() -> Mp3Player.display.getCurrent() instanceof MainTabs);
	}

	@Test
	public void sendLogsFromTheMediaErrorReachesTheServer() throws Exception {
		selectRow("Default");
		openFolders("c/", "bad/");
		selectFile("broken.mp3");
		// broken.mp3 has no MP3 frame, so adding succeeds but playing fails.
		keys(FIRE);
		confirmMessage();
		showPage(0);
		// Starts playback from the Player tab, which raises the media error message.
		keys(DOWN, FIRE);
		waitFor(() -> dialog() instanceof MessageAlert);
		assertTrue(((MessageAlert) dialog()).text.contains("A media error occured"));
		// The left soft key sends the logs; an Alert replaces the tabs when sending ends.
		keys(SOFT_LEFT);
		waitFor(() -> Mp3Player.display.getCurrent() instanceof Alert);
		String text = new String(Files.readAllBytes(received));
		// The request line holds the full URL, as proxied HTTP requests do.
		assertTrue(text, text.contains("POST http://logs.example:8080/log/log") && text.contains("Logs from App") && text.contains("[ERROR] PlayerTab: "));
		// The Alert is an LCDUI screen, not a Dialog, so it is dismissed through the display's
		// commandAction rather than a key.
		MIDletBridge.getMIDletAccess().getDisplayAccess().commandAction(Alert.DISMISS_COMMAND, Mp3Player.display.getCurrent());
		waitFor(() -> Mp3Player.display.getCurrent() instanceof MainTabs);
		// Closes the message still shown on the tab after the Alert.
		keys(SOFT_RIGHT);
		assertNull(dialog());
	}

	/** Default holds broken.mp3 from the test before; b.mp3 goes after it. */
	@Test
	public void shownMediaErrorLeavesTheNextTrackPlayable() throws Exception {
		selectRow("Default");
		openFolders("c/", "music/");
		selectFile("b.mp3");
		keys(FIRE);
		confirmMessage();
		play("b.mp3");
		// Playing broken.mp3 shows the error message; the right soft key closes it without sending
		// logs.
		selectRow("broken.mp3");
		keys(FIRE);
		waitFor(() -> dialog() instanceof MessageAlert);
		keys(SOFT_RIGHT);
		// After the error another track still plays.
		play("b.mp3");
		Mp3Player.player.stop();
		assertEquals(1, Mp3Player.player.getState());
	}
}
