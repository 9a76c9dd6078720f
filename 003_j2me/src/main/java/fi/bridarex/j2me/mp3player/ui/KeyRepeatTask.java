package fi.bridarex.j2me.mp3player.ui;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;

/**
 * Repeats one selection step while a direction key is held.
 */
final class KeyRepeatTask extends TimerTask
    {
        private final MainScreen screen;
        SelectionListener listener;
        int gameAction;
        /** The key repeat timer this step was made for. */
        private final Timer timer;
        KeyRepeatTask(MainScreen screen, int gameAction, SelectionListener listener)
        {
            this.screen = screen;
            this.listener = listener;
            this.gameAction = gameAction;
            this.timer = MainScreen.getKeyRepeatTimer(screen);
        }

        public final void run()
        {
            switch(gameAction)
            {
                case Canvas.UP:
                    listener.up();
                    break;
                case Canvas.DOWN:
                    listener.down();
                    break;
                default:
                   break;
            }
            this.screen.repaint();
            // Each run schedules the next one 200 ms later, while the screen's key repeat timer is
            // still the one this step was made for. The chain ends when MainScreen.stopKeyRepeat
            // cancels and drops that timer.
            if(MainScreen.getKeyRepeatTimer(this.screen) == timer)
                timer.schedule(new KeyRepeatTask(this.screen, gameAction, listener), 200);
        }
    }
