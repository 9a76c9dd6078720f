package fi.bridarex.j2me.mp3player;

import fi.bridarex.j2me.logger.Logger;
import fi.bridarex.j2me.mp3player.ui.MainTabs;

import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordStoreException;

/**
 * MIDlet entry point. It exposes itself, its Display, the player and the sleep timer statically.
 */
public class Mp3Player extends MIDlet {
	Logger logger = Logger.getInstance("");

	public static Display display;
	public static Mp3Player instance;
	public static Mp3Player midlet;
	public static PlayerBase player;
	public static SleepTimer sleepTimer;
	public static String cheatMessage = "Log viewer opened";
	MainTabs mainTabs;
	PlaylistManager playlistManager;

	/**
	 * Settings are loaded before startApp builds the playlists. On the first run there is no
	 * store yet, so the trace is printed and the defaults stay.
	 */
	public Mp3Player() {
		display = Display.getDisplay(this);
		instance = this;
		midlet = this;
		logger.display = display;
		try {
			Settings.loadSettings();
		} catch (RecordStoreException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds once; a resume after pauseApp shows the same screen again. MainTabs comes before
	 * Mp3Player2, which reads PlayerTab's sizes.
	 */
	protected final void startApp() throws MIDletStateChangeException {
		if (mainTabs == null) {
			playlistManager = new PlaylistManager();
			mainTabs = new MainTabs(this, playlistManager);
			player = new Mp3Player2(playlistManager);
			sleepTimer = new SleepTimer();
		}
		display.setCurrent(mainTabs);
	}

	public final void exit() {
		try {
			Settings.saveSettings();
		} catch (RecordStoreException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		destroyApp(true);
	}

	protected final void pauseApp() {
		if (player.getState() == 0) {
			player.pause();
		}
	}

	// Stops the playback and the sleep timer, then shuts the app down.
	protected final void destroyApp(boolean unconditional) {
		sleepTimer.cancel();
		player.stop();
		notifyDestroyed();
	}
}
