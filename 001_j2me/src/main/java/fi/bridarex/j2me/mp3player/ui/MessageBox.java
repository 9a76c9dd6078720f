package fi.bridarex.j2me.mp3player.ui;

import fi.bridarex.j2me.logger.Logger;
import fi.bridarex.j2me.uiutils.Dialog;
import fi.bridarex.j2me.uiutils.components.TextPanel;
import fi.bridarex.j2me.uiutils.tabs.TabbedCanvas;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class MessageBox extends Dialog {

    static Font textFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN,
            Font.SIZE_SMALL);

    TextPanel wrappedText;

    /**
     * Whole text lines that fit in the body.
     */
    int visibleLines = 0;

    /**
     * Index of the first line drawn.
     */
    int scrollOffset = 0;

    String message;

    public MessageBox(String message, int width, int height) {
        super(null);
        Logger.open("");
        super.setSize(width, height);
        this.message = message;
        // Lines wrap 20 pixels narrower than the box to leave room at the edges.
        wrappedText = new TextPanel(this.message, textFont, width - 20);
        visibleLines = getBodyHeight() / textFont.getHeight();

    }

    /**
     * Re-wraps the message so line breaks follow the new width, and recounts the lines that fit.
     */
    protected final void setSize(int width, int height) {
        this.width = width;
        this.height = height;
        wrappedText = new TextPanel(this.message, textFont, width - 20);
        visibleLines = getBodyHeight() / textFont.getHeight();
    }

    protected final void renderMessage(Graphics g) {
        g.setColor(255, 255, 255);
        g.setFont(textFont);
        for (int i = this.scrollOffset; i < wrappedText.getLineCount(); i++) {
            // Lines are drawn in textFont but spaced by the tab font's height.
            g.drawString(wrappedText.getLine(i), 3, (i - this.scrollOffset)
                            * TabbedCanvas.tabFont.getHeight(),
                    Graphics.TOP | Graphics.LEFT);
        }
    }

    public final void handleScrollKey(int keyCode) {
        // Down stops when the last line is visible; e.g. with 12 lines and 5 visible lines,
        // scrollOffset reaches at most 7.
        if (parent.getGameAction(keyCode) == Canvas.DOWN
                && wrappedText.getLineCount() > scrollOffset + visibleLines) {
            scrollOffset++;
        } else if (parent.getGameAction(keyCode) == Canvas.UP && scrollOffset > 0)
            scrollOffset--;
    }

}
