/*
 * The player's main tabbed canvas. It sets the shared colours and adds three pages, then owns two
 * timers: one for periodic repaints and one for held-key scrolling. startScroll waits 800 ms
 * before the first step, and each ScrollTask then schedules the next step 200 ms later for as long
 * as the timer field still holds its timer; stopScroll cancels that timer and sets the field to
 * null, which ends the chain. The static getters let the tasks make that comparison.
 */
package fi.bridarex.j2me.mp3player.ui;

import fi.bridarex.j2me.logger.Logger;
import fi.bridarex.j2me.mp3player.Mp3Player;
import fi.bridarex.j2me.mp3player.Playlist;
import fi.bridarex.j2me.uiutils.AppCanvas;
import fi.bridarex.j2me.uiutils.Dialog;
import fi.bridarex.j2me.uiutils.tabs.TabPage;
import fi.bridarex.j2me.uiutils.tabs.TabbedCanvas;

import java.util.Timer;

public final class PlayerTabs extends TabbedCanvas {
    
    Logger log;

    private Timer repaintTimer;
    
    private Timer scrollTimer;

    /** Typing this key sequence opens the log viewer. */
    final int[] cheatCode = {KEY_NUM7, KEY_NUM6, KEY_NUM6, KEY_NUM7, KEY_NUM8, KEY_NUM3, KEY_NUM7};

    /**
     * Number of cheat-code keys matched so far.
     */
    int cheatIndex = 0;
    
    public PlayerTabs(Mp3Player parent, Playlist playlist){
        super(3,new TabRenderer());
        this.log = Logger.open("");
        AppCanvas.setOptimizedLayout(false);
         
        // color scheme
        AppCanvas.selectionColor = 7639476;
        AppCanvas.textColor =
            (16777215);
        // Set color scheme by default
        TabPage.baseColor = 7639476;
        Dialog.frameColor = AppCanvas.selectionColor;
        
        TabbedCanvas.tabTextColor =
            (16777215);
        // Add tabs
        this.addPage(new Palette(this));
        this.addPage(new PlaylistTab(this, playlist));
        this.addPage(new FileBrowserTab(this,playlist));
        
        this.setForwardCommands(true);
        this.setCommandListener(this);
        this.log.debug("filebrowserTab created");
    }

    /** A wrong key starts the sequence over; every key is still handled as usual. */
    protected final void keyPressed(int keyCode) {
        // A mismatch resets the count to 0 even if the key is the first one of the code; e.g. 7,
        // 7, 6 fails, because the second 7 is compared with the expected 6.
        cheatIndex = (keyCode == cheatCode[cheatIndex]) ? cheatIndex + 1 : 0;
        if (cheatIndex == cheatCode.length) {
            cheatIndex = 0;
            log.show(Mp3Player.display);
        }
        super.keyPressed(keyCode);
    }

    public final void stopRepaint() {
        if (repaintTimer != null) {
            repaintTimer.cancel();
            repaintTimer = null;
        }
    }

    /**
     * The first repaint comes after 200 ms; a call while a timer already exists does nothing.
     */
    public final void startRepaint() {
        if (repaintTimer == null) {
            repaintTimer = new Timer();
            repaintTimer.schedule(new RepaintTask(this), 200);
        }
    }

    public final void stopScroll() {
        if (scrollTimer != null) {
            scrollTimer.cancel();
            scrollTimer = null;
        }
    }

    /**
     * Does nothing while a scroll timer exists, so repeated key events do not stack timers; the
     * first step comes after 800 ms.
     */
    public final void startScroll(int gameAction, ScrollListener listener) {
        if (scrollTimer == null) {
            scrollTimer = new Timer();
            scrollTimer.schedule(new ScrollTask(this, gameAction, listener), 800);
        }
    }

    static Timer getRepaintTimer(PlayerTabs tabbedCanvas) {
        return tabbedCanvas.repaintTimer;
    }

    static Timer getScrollTimer(PlayerTabs tabbedCanvas) {
        return tabbedCanvas.scrollTimer;
    }

}
