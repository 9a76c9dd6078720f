/*
 * Hosts the player, playlist and file browser tabs, sets the shared soft-key, popup and tab
 * colours, and owns two timers. startRepaint and startKeyRepeat each create a Timer only when none
 * exists and schedule a task that reschedules itself. The stop methods cancel the timer and set it
 * to null, and each task goes on only while the screen's timer is still the one it was made for.
 * Every key also advances a hidden key sequence that shows the logger on the MIDlet display.
 */
package fi.bridarex.j2me.mp3player.ui;

import fi.bridarex.j2me.logger.Logger;
import fi.bridarex.j2me.mp3player.Mp3Player;
import fi.bridarex.j2me.mp3player.PlaylistManager;
import fi.bridarex.j2me.uiutils.Popup;
import fi.bridarex.j2me.uiutils.SoftKeyCanvas;
import fi.bridarex.j2me.uiutils.tabs.TabPage;
import fi.bridarex.j2me.uiutils.tabs.TabbedCanvas;

import java.util.Timer;

public final class MainScreen extends TabbedCanvas
{
    /**
     * Typing this key sequence in order opens the log viewer. A wrong key resets progress to the
     * start.
     */
    final int[] cheatCode = new int[] { KEY_NUM7, KEY_NUM6, KEY_NUM6, KEY_NUM7, KEY_NUM8, KEY_NUM3, KEY_NUM7 };
    /**
     * Count of sequence keys matched so far; it is always below cheatCode.length between calls.
     */
    int cheatIndex = 0;
    Logger logger = Logger.getInstance("");
    Mp3Player midlet;
    private Timer repaintTimer;
    private Timer keyRepeatTimer;

    public MainScreen(Mp3Player midlet, PlaylistManager model)
    {
        super(3, new TabRenderer());
        SoftKeyCanvas.setLeftKeyPrimary(false);
        SoftKeyCanvas.backgroundColor = 0x7491B4;
        SoftKeyCanvas.foregroundColor = 0xffffff;
        TabPage.shade = 0x7491B4;
        this.midlet = midlet;
        Popup.backgroundColor = SoftKeyCanvas.backgroundColor;
        tabTextColor = 0xffffff;
        PlayerScreen playerTab = new PlayerScreen(this);
        midlet.setPlayerScreen(playerTab);
        addTab(playerTab);
        addTab(new PlaylistScreen(this, model));
        addTab(new FileBrowser(this, model));
        setCommandsEnabled(true);
        setCommandListener(this);
        logger.debug("XMX59XMX");
    }
    
    public final void stopRepaint()
    {
        if(repaintTimer != null)
        {
            repaintTimer.cancel();
            repaintTimer = null;
        }
    }
    
    /**
     * Starts a repaint every 200 ms that runs until stopRepaint cancels it. While a timer
     * exists, calls do nothing.
     */
    public final void startRepaint()
    {
        if(repaintTimer == null)
        {
            repaintTimer = new Timer();
            repaintTimer.schedule(new RepaintTask(this), 200L);
        }
    }
    
    public final void stopKeyRepeat()
    {
        if(keyRepeatTimer != null)
        {
            keyRepeatTimer.cancel();
            keyRepeatTimer = null;
        }
    }
    
    /**
     * The first repeat comes 800 ms after the call and later ones every 200 ms. A call while a
     * timer exists is ignored, so the first action and listener are kept.
     */
    public final void startKeyRepeat(int keyCode, SelectionListener listener)
    {
        if(keyRepeatTimer == null)
        {
            keyRepeatTimer = new Timer();
            keyRepeatTimer.schedule(new KeyRepeatTask(this, keyCode, listener), 800L);
        }
    }
        
    /**
     * The sequence check runs before normal key handling and does not consume the key.
     */
    protected final void onKeyAction(int keyCode)
    {
        checkCheatCode(keyCode);
        super.onKeyAction(keyCode);
    }  

    /**
     * A wrong key resets the count to 0 without being tested against the first entry. After 7, 6,
     * a further 7 leaves the count at 0, so the sequence must start over.
     */
    private boolean checkCheatCode(int keyCode)
    {
        if(keyCode == cheatCode[cheatIndex])
        {
            cheatIndex++;
        }
        else
        {
            cheatIndex = 0;
        }
        if(cheatIndex == cheatCode.length)
        {
            cheatIndex = 0;
            // this is cheat!
            Logger.getInstance().show(Mp3Player.display);
            return true;
        }
        return false;
    }

    /**
     * Package accessors that let RepaintTask and KeyRepeatTask compare the current timer with the
     * one they were made for.
     */
    static Timer getRepaintTimer(MainScreen screen)
    {
        return screen.repaintTimer;
    }

    static Timer getKeyRepeatTimer(MainScreen screen)
    {
        return screen.keyRepeatTimer;
    }
}
