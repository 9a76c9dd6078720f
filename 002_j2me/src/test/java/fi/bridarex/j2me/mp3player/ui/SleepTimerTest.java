/*
 * Tests the sleep timer with a.mp3 queued: five minutes are set through the Sleep dialog, the
 * timer counts down while the track plays, playback stops when the time runs out, and with Shut
 * down set the player quits.
 */
package fi.bridarex.j2me.mp3player.ui;

import static fi.bridarex.j2me.mp3player.ui.Harness.*;
import static org.junit.Assert.*;

import fi.bridarex.j2me.mp3player.Mp3Player;

import org.junit.BeforeClass;
import org.junit.Test;

public class SleepTimerTest {

	@BeforeClass
	public static void startWithATrack() throws Exception {
		start();
		selectRow("Default");
		openFolders("c/", "music/");
		selectFile("a.mp3");
		keys(FIRE);
		confirmMessage();
	}

	/** Sets 5 minutes in the Sleep dialog, with or without Shut down. */
	static void sleep(boolean shutDown) throws Exception {
		showPage(0);
		command("Sleep");
		// One RIGHT press sets 5 minutes, as the assertion below checks, and FIRE toggles Shut
		// down.
		keys(RIGHT);
		if (shutDown) {
			keys(FIRE);
		}
		keys(SOFT_LEFT);
		assertNull(dialog());
		assertEquals(5, Mp3Player.sleepTimer.minutes);
		assertEquals(shutDown, Mp3Player.sleepTimer.shutdownEnabled);
	}

	/** Lets the time run out now instead of in 5 minutes. */
	static void runOut() throws Exception {
		setField(Mp3Player.sleepTimer, "endTime", System.currentTimeMillis());
	}

	@Test
	public void countsDownAndStopsPlaybackThenWithShutDownQuits() throws Exception {
		play("a.mp3");
		sleep(false);
		Thread.sleep(1100);
		// A little over a second later the track is still playing (state 0) and the countdown
		// reads 0:04:5x.
		assertEquals(0, Mp3Player.player.getState());
		assertTrue(Mp3Player.sleepTimer.getRemainingText().matches("0:04:5\\d"));
		runOut();
		waitFor(() -> Mp3Player.player.getState() == 1);
		// When the time runs out playback stops and the timer drops back to 0 minutes, but without
		// Shut down the player keeps running.
		assertEquals(0, Mp3Player.sleepTimer.minutes);
		assertTrue(running());
		play("a.mp3");
		sleep(true);
		runOut();
		waitFor(() -> !running());
		assertEquals(1, Mp3Player.player.getState());
	}
}
