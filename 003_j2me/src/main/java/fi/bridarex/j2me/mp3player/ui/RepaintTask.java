package fi.bridarex.j2me.mp3player.ui;

import java.util.Timer;
import java.util.TimerTask;

final class RepaintTask extends TimerTask
{
    private final MainScreen screen;
    /** The repaint timer this task was made for. */
    private final Timer timer;

    RepaintTask(MainScreen screen)
    {        
        this.screen = screen;
        this.timer = MainScreen.getRepaintTimer(screen);
    }    

    public final void run()
    {        
       this.screen.repaint();
       // Reschedules itself on the same timer, so repaints continue every 200 ms until that timer
       // is cancelled or replaced.
       if(MainScreen.getRepaintTimer(this.screen) == timer)
           timer.schedule(new RepaintTask(this.screen), 200);
    }
}
