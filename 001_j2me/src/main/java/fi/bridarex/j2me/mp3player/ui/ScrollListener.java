/*
 * Views that held-key scrolling moves one entry up or down per step.
 */
package fi.bridarex.j2me.mp3player.ui;

public interface ScrollListener {
    public void moveUp();

    public void moveDown();
}
