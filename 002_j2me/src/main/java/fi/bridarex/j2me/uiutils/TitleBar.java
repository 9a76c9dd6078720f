/*
 * Paints the strip at the top of a UiCanvas: a bar across the clip width in UiCanvas.barColor,
 * with the title centered on it in textColor.
 */
package fi.bridarex.j2me.uiutils;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public abstract class TitleBar {
    
    protected String title;
    protected int barHeight;
    
    protected TitleBar(Font f, String title) {
        // The font only sets the height, its line height plus two. The text uses the font already
        // set on the graphics, which UiCanvas sets to its own before painting the title.
        barHeight = f.getHeight() + 2;
        this.title = title;
    }
    
    public abstract void paint(Graphics g); 
    
    public static TitleBar create(final Font f, final String title) {
        return new TitleBar(f, title) {
            public final void paint(Graphics g) {
                // title bar
                g.setColor(UiCanvas.barColor);
                g.fillRect(0, 0, g.getClipWidth(), barHeight );

                g.setColor(UiCanvas.textColor);
                g.drawString(title, g.getClipWidth()/2, 0, Graphics.TOP | Graphics.HCENTER);
            }
        };
    }

}
