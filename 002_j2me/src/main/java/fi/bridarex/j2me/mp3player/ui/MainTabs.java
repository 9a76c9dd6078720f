/*
 * The application's main three-page tab host. It sets shared colour statics, adds the player,
 * playlist and file-browser pages, and owns two timers. startRepaint and startRepeat each create a
 * timer only if none exists and schedule a task that reschedules itself for as long as the field
 * still holds that timer. The stop methods cancel the timer and null the field, which ends the
 * chain. Every key press also goes through a hidden key-sequence check before normal tab handling.
 */
package fi.bridarex.j2me.mp3player.ui;

import fi.bridarex.j2me.logger.Logger;
import fi.bridarex.j2me.mp3player.Mp3Player;
import fi.bridarex.j2me.mp3player.PlaylistManager;
import fi.bridarex.j2me.uiutils.Dialog;
import fi.bridarex.j2me.uiutils.UiCanvas;
import fi.bridarex.j2me.uiutils.tabs.Tab;
import fi.bridarex.j2me.uiutils.tabs.TabHost;

import java.util.Timer;

public final class MainTabs extends TabHost
{

	// key codes of the sequence 7667837
	final int[] cheatCode = {'7','6', '6', '7', '8', '3', '7'};
	/**
	 * Index of the next expected key in cheatCode. It goes back to 0 on a mismatch or after a full
	 * match.
	 */
	int cheatIndex = 0;
	
	/**
	 * Both timers are null while idle, and the self-rescheduling tasks compare against these
	 * fields to decide whether to continue.
	 */
	Timer repaintTimer;
	Timer actionTimer;
	Mp3Player midlet;
	Logger logger = Logger.getInstance("");
	
	public MainTabs(Mp3Player midlet, PlaylistManager playlistManager)
	{
		super(3, new TabRenderer());
        
		// These are statics, so they apply to every UiCanvas, Dialog, Tab and TabHost, not just to
		// this instance.
		UiCanvas.setSwapSoftKeys(false);
		UiCanvas.barColor = 0x7491B4;
		UiCanvas.textColor = 0xFFFFFF;
		
		// Copies barColor, so it must come after barColor is set.
		Tab.scrollColor = UiCanvas.barColor;
		
		this.midlet = midlet;
    	
		Dialog.backgroundColor = UiCanvas.barColor;
    	
		TabHost.tabTextColor = 0xFFFFFF;
    	
    	// The order of these calls fixes the page indices, and showPlayerTab relies on PlayerTab
    	// being page 0.
    	this.addPage(new PlayerTab(this));
    	this.addPage(new PlaylistScreen(this, playlistManager));
   		this.addPage(new FileBrowserTab(this, playlistManager));
    	    		
    	this.setWrapAround(true);
    	this.setCommandListener(this);
    	this.setCommandsEnabled(true);
    	    	
    	logger.debug("filebrowserTab created");
    }
         
	public final void stopRepaint()
    {
        if (repaintTimer != null)
        {
            // Nulling the field after cancelling makes the running RepaintTask see a different
            // timer and stop. It also lets startRepaint create a new Timer, since a cancelled
            // java.util.Timer cannot be scheduled again.
            repaintTimer.cancel ();
            repaintTimer = null;
        }
    }
    public final void startRepaint()
    {
        // A second call while a timer is running starts no extra chain. The first repaint comes
        // after 200 ms.
        if (repaintTimer == null)
        {
            repaintTimer = new Timer();
            repaintTimer.schedule(new RepaintTask(this), 200);
        }
    }
    
	public final void stopActionTimer()
    {
        if (actionTimer != null)
        {
            actionTimer.cancel ();
            actionTimer = null;
        }
    }
	
    //calls the listener repeatedly, after an initial delay, until stopActionTimer is called
    public final void startRepeat(int action, KeyRepeatListener listener)
    {
        if (actionTimer == null)
        {
            actionTimer = new Timer();
            // The first step runs after 800 ms, then ActionTask repeats every 200 ms until
            // stopActionTimer.
            actionTimer.schedule(new ActionTask(this, action, listener), 800);
        }
    }
    
    protected final void onKeyPressed(int keyCode)
    {
    	// The check's result is ignored, so the key still reaches the tab host even when it
    	// completes the sequence.
    	checkCheatCode(keyCode);
    	
	   	super.onKeyPressed(keyCode);	
    }
    
    /**
     * Shows the player page and keeps its times running.
     */
    public final void showPlayerTab()
    {
    	showPage(0);
    	startRepaint();
    }
    
    /**
     * The codes are characters, which equal the Canvas KEY_NUM key codes, so '7' matches KEY_NUM7.
     */
    private boolean checkCheatCode(int keyCode)
    {
    	//has the whole cheat code been entered -> true
    	if (keyCode == cheatCode[cheatIndex])
    	{
    		cheatIndex++;
    	}
    	else
    	{
    		// A key that breaks the sequence only resets the index and is not tested as a new
    		// first key.
    		cheatIndex = 0;
    		return false; //not recognized
    	}
    	
    	// A full match resets for the next entry, logs the message and opens the log viewer.
    	if (cheatIndex == cheatCode.length)
    	{
    		// The index is reset before logging so the next entry starts from the first key.
    		cheatIndex = 0;
    		Logger.getDefaultInstance().debug(Mp3Player.cheatMessage);
    		Logger.getDefaultInstance().show(Mp3Player.display);
    		return true;
    	}
    	else
    	{
    		return false;
    	}
    }
}
