package fi.bridarex.j2me.mp3player.ui;

import java.util.TimerTask;

final class RepaintTask extends TimerTask {

    private final PlayerTabs tabs;

    RepaintTask(PlayerTabs tabs) {
        this.tabs = tabs;
    }

    /**
     * Repaints, then queues the next run 200 ms later on the owner's repaint timer.
     */
    public final void run() {
        tabs.repaint();
        PlayerTabs.getRepaintTimer(tabs).schedule(new RepaintTask(tabs), 200);
    }

}
