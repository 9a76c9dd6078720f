/*
 * Receives one up() or down() call per key-repeat step while Up or Down is held.
 */
package fi.bridarex.j2me.mp3player.ui;

public interface KeyRepeatListener
{
    public void up();
    public void down();
}
