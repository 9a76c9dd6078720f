package fi.bridarex.j2me.mp3player.ui;

/**
 * Receives one of two outcomes: a confirmed selection or a cancel.
 */
public interface SelectionListener {
    public void onSelect();
    public void onCancel();
}
