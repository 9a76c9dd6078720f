package fi.bridarex.j2me.mp3player.ui;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;

/**
 * One step of held-key scrolling. It moves the listener, repaints and queues the next step 200 ms
 * later, while the owner's scroll timer is still the one this step was made for.
 */
final class ScrollTask extends TimerTask {

    private final PlayerTabs tabs;

    ScrollListener listener;

    /**
     * Holds the game action passed to startScroll, either Canvas.UP or Canvas.DOWN.
     */
    int gameAction;

    /** The scroll timer this step was made for. */
    private final Timer timer;

    ScrollTask(PlayerTabs tabs, int gameAction, ScrollListener listener) {
        this.tabs = tabs;
        this.listener = listener;
        this.gameAction = gameAction;
        this.timer = PlayerTabs.getScrollTimer(tabs);
    }

    public final void run() {
        // Any other action only repaints and reschedules.
        switch (gameAction) {
            case Canvas.UP:
                listener.moveUp();
                break;
            case Canvas.DOWN:
                listener.moveDown();
        }

        tabs.repaint();
        if (PlayerTabs.getScrollTimer(tabs) == timer)
            timer.schedule(new ScrollTask(tabs, gameAction, listener), 200);
    }

}
