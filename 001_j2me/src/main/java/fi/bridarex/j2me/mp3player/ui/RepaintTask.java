package fi.bridarex.j2me.mp3player.ui;

import java.util.Timer;
import java.util.TimerTask;

final class RepaintTask extends TimerTask {

    private final PlayerTabs tabs;

    /** The repaint timer this task was made for. */
    private final Timer timer;

    RepaintTask(PlayerTabs tabs) {
        this.tabs = tabs;
        this.timer = PlayerTabs.getRepaintTimer(tabs);
    }

    /**
     * Repaints, then queues the next run 200 ms later, while the owner's repaint timer is still
     * the one this task was made for.
     */
    public final void run() {
        tabs.repaint();
        if (PlayerTabs.getRepaintTimer(tabs) == timer)
            timer.schedule(new RepaintTask(tabs), 200);
    }

}
