package fi.bridarex.j2me.mp3player.ui;

final class RepaintTask extends java.util.TimerTask 
{
    private final MainTabs tabs;
    
    // The repaint timer this task was made for.
    private final java.util.Timer timer;
    
    RepaintTask (MainTabs tabs)
    {
        this.tabs = tabs;
        this.timer = tabs.repaintTimer;
    }
    
    
    public final void run() // Call back method
    {
        tabs.repaint ();
        
        // Chains itself every 200 ms while the tabs' repaint timer is still the one it was made
        // for; stopRepaint cancels and drops that timer.
        if (tabs.repaintTimer == timer)
            timer.schedule(new RepaintTask(tabs), 200);
    }
}
