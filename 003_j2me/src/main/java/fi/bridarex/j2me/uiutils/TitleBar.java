/*
 * Holds a title and a bar height of the font height plus two pixels; create returns an instance
 * that fills the bar with the shared background color and centers the title in the foreground
 * color.
 */
package fi.bridarex.j2me.uiutils;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Title bar
 * 
 */
public abstract class TitleBar {
	
	protected int height;
	protected String title = null;
	
	protected TitleBar(Font font, String strTitle) {
		// SoftKeyCanvas shifts its content down by this height.
		height = font.getHeight() + 2;
		this.title = strTitle;
	}
	
	/** Paints titlebar */
	public abstract void paintBar(Graphics g);
	
	public static TitleBar create(Font font, String strTitle) {
		return new TitleBar(font, strTitle) {

			public final void paintBar(Graphics g) {
				g.setColor(SoftKeyCanvas.backgroundColor);
				
				g.fillRect(0, 0, g.getClipWidth(), height);
				// Text color
				g.setColor(SoftKeyCanvas.foregroundColor);
				// Draw title centered
				g.drawString(title, g.getClipWidth() / 2, 0, 
						Graphics.HCENTER | Graphics.TOP);		
			}};
	}
}
