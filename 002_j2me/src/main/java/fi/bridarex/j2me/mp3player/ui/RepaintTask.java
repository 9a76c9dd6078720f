package fi.bridarex.j2me.mp3player.ui;

final class RepaintTask extends java.util.TimerTask 
{
    private final MainTabs tabs;
    
    RepaintTask (MainTabs tabs)
    {
        this.tabs = tabs;
    }
    
    
    public final void run() // Call back method
    {
        tabs.repaint ();
        
        // Chains itself every 200 ms until stopRepaint cancels the timer.
        tabs.repaintTimer.schedule(new RepaintTask(tabs), 200);
    }
}
