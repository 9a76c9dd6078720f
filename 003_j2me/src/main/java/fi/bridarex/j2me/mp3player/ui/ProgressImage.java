/*
 * An offscreen progress-bar image, filled from the left with a one-pixel-wide vertical gradient
 * strip on a light grey background. setProgress scales progress against max into a pixel position.
 * It draws only the change since the last call, stamping strips to grow the fill or repainting
 * grey from the new edge to shrink it, with fillX tracking the filled width.
 */
package fi.bridarex.j2me.mp3player.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ProgressImage {
	Image image;
	Image gradientStrip;
	int fillX;
	
	public ProgressImage( int width, int height ) {
		image = Image.createImage(width, height);
		gradientStrip = Image.createImage(1, height);
		Graphics g = gradientStrip.getGraphics();
		// The strip starts at 0xAAAAAA and gets darker by 0x060606 on each row going down.
		int color = 0xAAAAAA;
		int inc = 0x060606;
		for ( int i = 0; i < height; i++ ) {
			g.setColor(color);
			g.drawLine(0,i,1,i);
			color -= inc;
		}
		clear();
	}
	
	public Image getImage() {
		return image;
	}
	
	private void clear() {
		fillX = 0;
		Graphics g = image.getGraphics();
		g.setColor(0xdDdDdD);
		g.fillRect(0,0,image.getWidth(),image.getHeight());
	}
	
	public void setProgress( int progress, int max ) {
		// A zero max leaves the image unchanged, which avoids dividing by zero.
		if ( max == 0 ) return;
		// For example, width 100, progress 30 and max 120 give x = 3000/120 = 25.
		int x = (image.getWidth()*progress)/max;
		if ( x != fillX ) {
			Graphics g = image.getGraphics();
			if ( x > fillX ) {
				while ( x > fillX ) {
					g.drawImage(gradientStrip, fillX, 0, Graphics.LEFT|Graphics.TOP);
					fillX++;
				}
			} else {
				g.setColor(0xdDdDdD);
				g.fillRect(x, 0, image.getWidth(), image.getHeight());
				fillX = x;
			}
		}
	}
}
