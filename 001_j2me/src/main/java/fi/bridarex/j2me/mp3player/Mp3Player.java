package fi.bridarex.j2me.mp3player;

import fi.bridarex.j2me.logger.Logger;
import fi.bridarex.j2me.mp3player.ui.PlayerTabs;

import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordStoreException;

/**
 * MIDlet entry point. It exposes itself, its Display and the playback controller statically.
 */
public class Mp3Player extends MIDlet {
	//logging
	Logger	logger		= Logger.open("");								
	
	public static Display	display;						// Display object.
	PlayerTabs				mainCanvas;						// The app's UI.
	public static PlaybackController		playback;
	Playlist				playlist;
    public static Mp3Player       instance;
	public Mp3Player() {
		//create a display object
		display = Display.getDisplay(this);		
                instance = this;
                try {
                    // Settings are loaded before startApp builds the UI. On failure the trace is
                    // printed and startup continues.
                    Settings.load();
                } catch (RecordStoreException ex) {
                    ex.printStackTrace();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
	}

	/** Creates and displays the starting screen. */
	protected final void startApp() throws MIDletStateChangeException {
		// MIDP also calls startApp on resume: the playlist, canvas and controller are built once,
		// and a resume shows the same canvas again.
		if (mainCanvas != null) {
			display.setCurrent(mainCanvas);
			return;
		}
		playlist = new Playlist();																														
		// Built before playback is assigned, so on first start Mp3Player.playback is still null
		// while PlayerTabs is constructed.
		mainCanvas = new PlayerTabs(this, playlist);
		logger.debug("maincanvas created");		
		playback = new PlaybackController(playlist); 
		logger.debug("fileplayer created");
		display.setCurrent(mainCanvas);
	}
        
        public final void quit() {
            try {
                // A failed save does not prevent exit.
                Settings.save();
            } catch (RecordStoreException ex) {
                ex.printStackTrace();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            destroyApp(true);
        }

	protected final void pauseApp() {
		// playback exists only after startApp has run.
		playback.pause();
	}

	// Stops the playback and orders the app to shut down gracefully.
	protected final void destroyApp(final boolean unconditional) {
		playback.stop();
		notifyDestroyed(); // Causes the app to shut down.
	}
}
