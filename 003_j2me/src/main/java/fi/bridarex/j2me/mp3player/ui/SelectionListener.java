package fi.bridarex.j2me.mp3player.ui;

/**
 * Moves the selection one row up or down, once for each step of a held UP or DOWN key.
 */
public interface SelectionListener {
    public void up();
    public void down();
}
