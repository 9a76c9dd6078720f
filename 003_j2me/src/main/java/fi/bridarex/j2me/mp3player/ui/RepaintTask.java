package fi.bridarex.j2me.mp3player.ui;

import java.util.TimerTask;

final class RepaintTask extends TimerTask
{
    private final MainScreen screen;

    RepaintTask(MainScreen screen)
    {        
        this.screen = screen;
    }    

    public final void run()
    {        
       this.screen.repaint();
       // Reschedules itself on the same timer, so repaints continue every 200 ms until that timer
       // is cancelled.
       MainScreen.getRepaintTimer(this.screen).schedule(new RepaintTask(this.screen), 200);
    }
}
