package fi.bridarex.j2me.mp3player.ui;

import javax.microedition.lcdui.Canvas;

/**
 * One key-repeat step: call the listener, repaint, then schedule the next step 200 ms later on the
 * same timer, while it is still the tabs' action timer.
 */
final class ActionTask extends java.util.TimerTask 
{
    
    private final MainTabs tabs;
    KeyRepeatListener listener;
    int key;
    // The action timer this step was made for.
    private final java.util.Timer timer;
    
    ActionTask (MainTabs tabs, int key, KeyRepeatListener listener)
    {
        this.tabs = tabs;
        this.listener = listener;
        this.key = key;
        this.timer = tabs.actionTimer;
    }
    
    
    public final void run() // Call back method
    {
        // Any other action only repaints, but it still repeats.
        switch(key)
        {
            case Canvas.UP: listener.up(); break;
            case Canvas.DOWN: listener.down(); break;
        }
        
        tabs.repaint ();
        
        //repeat until stopActionTimer is called
        if (tabs.actionTimer == timer)
            timer.schedule(new ActionTask(tabs, key, listener), 200);
    }
}
