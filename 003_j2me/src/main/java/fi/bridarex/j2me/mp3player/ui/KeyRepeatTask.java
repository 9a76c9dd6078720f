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
        int keyCode;
        /** The key repeat timer this step was made for. */
        private final Timer timer;
        KeyRepeatTask(MainScreen screen, int keyCode, SelectionListener listener)
        {
            this.screen = screen;
            this.listener = listener;
            this.keyCode = keyCode;
            this.timer = MainScreen.getKeyRepeatTimer(screen);
        }

        public final void run()
        {
            switch(keyCode)
            {
                case Canvas.UP:
                    listener.onSelect();
                    break;
                case Canvas.DOWN:
                    listener.onCancel();
                    break;
                default:
                   break;
            }
            this.screen.repaint();
            // Each run schedules the next one 200 ms later, while the screen's key repeat timer is
            // still the one this step was made for. The chain ends when MainScreen.stopKeyRepeat
            // cancels and drops that timer.
            if(MainScreen.getKeyRepeatTimer(this.screen) == timer)
                timer.schedule(new KeyRepeatTask(this.screen, keyCode, listener), 200);
        }
    }
