package fi.bridarex.j2me.mp3player;

import fi.bridarex.j2me.logger.Logger;
import fi.bridarex.j2me.mp3player.ui.MainScreen;
import fi.bridarex.j2me.mp3player.ui.PlayerScreen;

import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordStoreException;

public class Mp3Player extends MIDlet {

	/**
	 * Passing "" sets the logger's app name to an empty string, because non-null names always
	 * replace it.
	 */
	Logger logger = Logger.getInstance("");
	
    public static Display display;
    MainScreen mainScreen;
    PlayerScreen playerScreen;
    
    public static BasePlayer player;

    PlaylistManager model;
    
    public static Mp3Player instance;
    
    /**
     * display and instance are set here so other classes can reach them before startApp. A failed
     * Settings.load is only printed, and startup continues.
     */
    public Mp3Player() {
        display = Display.getDisplay(this);
        instance = this;
		Logger.init(this);
		try {
			Settings.load();
		} catch (RecordStoreException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
    }
    
    /**
     * startApp runs again after a pause: the model, the screen and the player are built once, and
     * a resume shows the same screen again.
     */
    protected final void startApp() throws MIDletStateChangeException {
        if (mainScreen == null) {
            initialize();
        } else {
            display.setCurrent(mainScreen);
        }
    }
    
    public final void initialize() {

        model = new PlaylistManager();
        
        // Creating main view
        mainScreen = new MainScreen(this, model);
        logger.debug("XMX60XMX");
        player = new MediaPlayer(model);
        logger.debug("XMX61XMX");
        display.setCurrent(mainScreen);
    }
    
    public final void setPlayerScreen(PlayerScreen playerScreen) {
		this.playerScreen = playerScreen;
	}
    
    public final PlayerScreen getPlayerScreen() {
		return playerScreen;
	}
    
    public final void quit() {
		try {
			// Settings are saved before the application is destroyed.
			Settings.save();
		} catch (RecordStoreException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
    	destroyApp(true);
    }
    
    protected final void pauseApp() {
		// Only a playing track is paused, as the Player tab does: pause() on a paused one would
		// count the time since 0 into its position.
		if (player.getState() == 0)
			player.pause();
    }
    
    protected final void destroyApp(boolean unconditional) {
    	// Any exception is swallowed so notifyDestroyed is always reached.
    	try {
			player.stop();
    	} catch (Exception e) { 
			logger.debug("XMX62XMX"+e.getMessage());
    	}
        notifyDestroyed();
    }
    
}
