package fi.bridarex.j2me.mp3player.ui;

import fi.bridarex.j2me.logger.Logger;
import fi.bridarex.j2me.uiutils.tabs.TabImages;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 
 * A helper class that handles all the data for 
 * tab background images
 *
 */
public  final class TabRenderer extends TabImages {

	Logger logger = Logger.getInstance("");
	public static int CORNER_RADIUS = 12;
	public static int fillColor = 0xa7bfd4;
	public static int borderColor = 0x999999;
	Image topLeft = null;
	Image middleLeft = null;
	Image bottomLeft = null;
	Image middleRight = null;
	Image topRight = null;
	Image bottomRight = null;
	Image topMiddle = null;
	Image bottomMiddle = null;
	
	/**
	 * Loads the eight edge and corner pieces. On IOException the pieces after the failing one stay
	 * null, and drawing a null image throws NullPointerException.
	 */
	public TabRenderer() {
		try {
			topLeft = Image.createImage("/tabUpLeft.png");
			middleLeft = Image.createImage("/tabMiddleLeft.png");
			bottomLeft = Image.createImage("/tabBottomLeft.png");

			topRight = Image.createImage("/tabUpRight.png");
			middleRight = Image.createImage("/tabMiddleRight.png");
			bottomRight = Image.createImage("/tabBottomRight.png");
			
			topMiddle = Image.createImage("/tabUpMiddle.png");
			bottomMiddle = Image.createImage("/tabBottomMiddle.png");
		} catch (IOException e) {
			e.printStackTrace();
			logger.error("XMX63XMX");
		}	
		logger.debug("XMX64XMX");
	}

	
	/**
	 * Color fill a coloured tab image.
	 */
	public final Image createActiveImage(Image image) {
		logger.debug("XMX65XMX");

		Graphics g = image.getGraphics();
		g.setColor(fillColor);
		// The extra CORNER_RADIUS / 2 (6 pixels) pushes the lower rounded corners below the image,
		// so only the top corners appear rounded.
		g.fillRoundRect(0, 0, image.getWidth(), image.getHeight() + (CORNER_RADIUS / 2), CORNER_RADIUS,
				CORNER_RADIUS);

		g.drawImage(topLeft, 0, 0, Graphics.TOP | Graphics.LEFT);
		g.drawImage(topRight, image.getWidth(), 0, Graphics.TOP | Graphics.RIGHT);
	
		logger.debug("XMX66XMX");
		//Draw the left and right side
		for(int i = topLeft.getHeight() ; i < image.getHeight() ; i++) {
			// When image height is not smaller than the border image heights this is needed
			// once again
			if(!matchesColorAt(image, g.getColor(), 0, i) && i >= image.getHeight())
				break;

			// The side pieces are stamped one pixel row at a time, starting below the top corner.
			g.drawImage(middleLeft, 0, i, Graphics.TOP | Graphics.LEFT);
			g.drawImage(middleRight, image.getWidth(), i, Graphics.TOP | Graphics.RIGHT);

		}			

		logger.debug("XMX67XMX");

		// Draw the top border
		for(int i = topLeft.getWidth() ; i < image.getWidth() && (matchesColorAt(image, g.getColor(), i, 0) || i < image.getWidth()-topRight.getWidth()) ; i++) {
			// When image width is not smaller than the border image widths this is needed
			// once again
			if(i >= image.getWidth())
				break;			
			// The top edge is tiled one pixel column at a time between the two top corners.
			g.drawImage(topMiddle, i, 0, Graphics.TOP | Graphics.LEFT);
		}

		logger.debug("XMX68XMX");
		return image;
	}
	
	/**
	 * Returns an image of a tab that has a normal border colour and white fill colour
	 */
	public final Image createPassiveImage(Image image) {
		// Same tab shape as drawTabOnColor, with a white background.
		return drawTabOnColor(image, 0xffffff);
	}
	
	public final Image drawTabOnColor(Image image, int color) {
		Graphics g = image.getGraphics();
		g.setColor(color);
		// The background is filled first so pixels outside the rounded rectangle keep the given
		// colour.
		g.fillRect(0, 0, image.getWidth(), image.getHeight());

		g.setColor(borderColor);
		g.fillRoundRect(0, 0, image.getWidth(), image.getHeight() + (CORNER_RADIUS / 2), CORNER_RADIUS,
				CORNER_RADIUS);

		// Draw the border parts at corners
		g.drawImage(topLeft, 0, 0, Graphics.TOP | Graphics.LEFT);
		g.drawImage(topRight, image.getWidth(), 0, Graphics.TOP | Graphics.RIGHT);


		// The bottom corners are anchored to the bottom edge, so any height works.
		g.drawImage(bottomLeft, 0, image.getHeight(), Graphics.BOTTOM | Graphics.LEFT);
		g.drawImage(bottomRight, image.getWidth(), image.getHeight(), Graphics.BOTTOM | Graphics.RIGHT);

		int counter  = 0;
		//Draw the left and right side
		for(int i = topLeft.getHeight() ; i < image.getHeight() && (matchesColorAt(image, g.getColor(), 0, i) || i < image.getHeight()-bottomRight.getHeight())  ; i++) {
			// When image is not taller than the border (+ some padding) this is needed
			// once again
			if(i >= image.getHeight())
				break;

			counter++;

			// Rows run while column 0 still shows the border colour or the bottom corner has not
			// been reached. The bound check, tested first, keeps i inside the image.
			g.drawImage(middleLeft, 0, i, Graphics.TOP | Graphics.LEFT);
			g.drawImage(middleRight, image.getWidth(), i, Graphics.TOP | Graphics.RIGHT);
		}
		
		logger.debug("XMX69XMX"+counter);
		// Draw the top and bottom border
		counter = 0;
		// g still holds borderColor here, so the same pixel test is used for the top row.
		for(int i = topLeft.getWidth() ; i < image.getWidth() && (matchesColorAt(image, g.getColor(), i, 0) || i < image.getWidth()-topRight.getWidth()) ; i++) {
			// When image width is not smaller than the border image widths this is needed
			// once again
			if(i >= image.getWidth())
				break;			
			
			counter++;

			g.drawImage(topMiddle, i, 0, Graphics.TOP | Graphics.LEFT);
			// The top and bottom edges are tiled in the same pass, anchored to opposite edges.
			g.drawImage(bottomMiddle, i, image.getHeight(), Graphics.BOTTOM | Graphics.LEFT);

		}
		logger.debug("XMX70XMX"+counter);
		return image;
	}
	/**
	 * Check whether the pixel at the given position has the given RGB colour
	 */
	private static boolean matchesColorAt(Image image, int color, int x, int y) {
		int[] pixel = new int[1];
		image.getRGB(pixel,0,1,x,y,1,1);
			// The alpha byte is masked off, so color must be given as plain 0xRRGGBB.
			pixel[0] = pixel[0] & 0xffffff;
		if(pixel[0] == color)
			return true;
		
		return false;
	}
}
