package fi.bridarex.j2me.mp3player.ui;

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
        KeyRepeatTask(MainScreen screen, int keyCode, SelectionListener listener)
        {
            this.screen = screen;
            this.listener = listener;
            this.keyCode = keyCode;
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
            // Each run schedules the next one 200 ms later. The chain ends only when
            // MainScreen.updateMenuX cancels the timer.
            MainScreen.getKeyRepeatTimer(this.screen).schedule(new KeyRepeatTask(this.screen, keyCode, listener), 200);
        }
    }
