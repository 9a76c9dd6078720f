/*
 * Draws the play queue as rows starting at track topIndex, at most visibleRows of them, with the
 * selectedIndex row highlighted and the playing track marked by the selected note icon. UP and
 * DOWN move the selection through moveDown and moveUp, and ask the owning PlayerTabs to repeat the
 * move while the key is held, with this tab as the ScrollListener. A key release, or leaving the
 * tab, stops that repeat. FIRE plays the track at topIndex + selectedIndex through
 * Mp3Player.playback and starts the owner's repainting.
 */
package fi.bridarex.j2me.mp3player.ui;

import fi.bridarex.j2me.logger.Logger;
import fi.bridarex.j2me.mp3player.Mp3Player;
import fi.bridarex.j2me.mp3player.Playlist;
import fi.bridarex.j2me.mp3player.mp3data.Track;
import fi.bridarex.j2me.uiutils.tabs.TabPage;
import fi.bridarex.j2me.uiutils.tabs.TabbedCanvas;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Tab that lists the play queue. FIRE plays the selected track.
 */
public final class PlaylistTab extends TabPage implements ScrollListener {

    Logger log = Logger.getLogger();

    Playlist playlist;

    /**
     * Row height is derived from this font, and track names are drawn in it.
     */
    Font font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    /** First track shown; the selected track is topIndex + selectedIndex. */
    int topIndex;

    /** Row on screen, counted from topIndex. */
    int selectedIndex;

    /**
     * Rows that fit in the content area, computed once in the constructor by integer division.
     */
    int visibleRows;

    /**
     * The font height, raised to the icon height plus 2 when the icon is taller.
     */
    int rowHeight;

    /**
     * Moves the text down to centre it in a row made taller by the icon, and stays 0 otherwise.
     * For example, a 16-pixel icon and a 12-pixel font give rowHeight 18 and offset (18 - 12) / 2
     * = 3.
     */
    int iconOffset;

    Image noteIcon;

    Image noteSelectedIcon;

    /**
     * Set from handleKey and cleared to 0 on release, so onDeactivate can tell whether a key is
     * still held down.
     */
    int lastGameAction = 0;

    public PlaylistTab(TabbedCanvas owner, Playlist playlist) {
        super(owner, "Playlist");
        this.playlist = playlist;
        rowHeight = font.getHeight();
        try {
            noteIcon = Image.createImage("/note_icon.png");
            noteSelectedIcon = Image.createImage("/note_icon_selected.png");
            if (noteIcon.getHeight() + 2 > rowHeight) {
                rowHeight = noteIcon.getHeight() + 2;
                iconOffset = (rowHeight - font.getHeight()) / 2;
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        // For example, a content height of 200 with rowHeight 18 gives 11 rows; the partial row
        // left over is not used.
        visibleRows = getContentHeight() / rowHeight;
    }

    /** The playing track gets the selected note icon. */
    protected final void paintContent(Graphics g) {
        g.setFont(font);
        g.setColor(10993620);
        g.fillRect(0, 0, getCanvasWidth(), getContentHeight());
        // Before playback exists this is null, and Track.equals(null) is false, so no row gets the
        // selected icon.
        Track playing = Mp3Player.playback == null ? null : Mp3Player.playback.getCurrentTrack();
        // Stops at the end of the list or at the last visible row, whichever comes first.
        for (int i = 0; i < playlist.size() - topIndex && i < visibleRows; i++) {
            if (i == selectedIndex) {
                g.setColor(7639476);
                g.fillRect(0, i * rowHeight, getCanvasWidth(), rowHeight);
            }
            Track track = (Track) playlist.get(i + topIndex);
            // Track.equals compares both path and list id.
            g.drawImage(track.equals(playing) ? noteSelectedIcon : noteIcon, 0, i * rowHeight + 1,
                    Graphics.TOP | Graphics.LEFT);
            g.setColor(255, 255, 255);
            // The text starts rowHeight + 1 pixels from the left, past the icon column.
            g.drawString(track.getName(), rowHeight + 1, i * rowHeight + iconOffset,
                    Graphics.TOP | Graphics.LEFT);
        }
        paintScrollbar(g, topIndex, visibleRows, playlist.size());
    }

    /**
     * If the tab is left while a key is down, this stops the scroll through the same path as a key
     * release.
     */
    public final void onDeactivate() {
        if (lastGameAction != 0) {
            handleKeyReleased();
        }
    }

    protected final int handleKeyReleased() {
        lastGameAction = 0;
        ((PlayerTabs) getOwner()).stopScroll();
        return -1;
    }

    protected final int handleKey(int keyCode) {
        lastGameAction = getOwner().getGameAction(keyCode);
        switch (lastGameAction) {
            case Canvas.DOWN:
                moveDown();
                ((PlayerTabs) getOwner()).startScroll(lastGameAction, this);
                break;
            case Canvas.UP:
                moveUp();
                ((PlayerTabs) getOwner()).startScroll(lastGameAction, this);
                break;
            case Canvas.FIRE:
                // Guards against an empty list, where index 0 is not a track.
                if (topIndex + selectedIndex < playlist.size()) {
                    Mp3Player.playback.playSelection(topIndex + selectedIndex);
                    ((PlayerTabs) getOwner()).startRepaint();
                }
                break;
        }
        return -1;
    }

    /**
     * Moves the highlight down until the bottom visible row, then scrolls the window instead, and
     * stops at the last track. For example, with 20 tracks and 11 rows, at row 10 and topIndex 0 a
     * DOWN makes topIndex 1, and moves end when the sum reaches 19.
     */
    public final void moveDown() {
        if (selectedIndex + topIndex < playlist.size() - 1) {
            if (selectedIndex < visibleRows - 1) {
                selectedIndex++;
            } else {
                topIndex++;
            }
        }
    }

    /**
     * Mirror of moveDown: the highlight moves up to row 0, then the window scrolls, and it stops
     * at track 0.
     */
    public final void moveUp() {
        if (topIndex + selectedIndex > 0) {
            if (selectedIndex > 0) {
                selectedIndex--;
            } else {
                topIndex--;
            }
        }
    }
}
