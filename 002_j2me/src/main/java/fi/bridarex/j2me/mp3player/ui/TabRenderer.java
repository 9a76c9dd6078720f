package fi.bridarex.j2me.mp3player.ui;

import fi.bridarex.j2me.logger.Logger;
import fi.bridarex.j2me.uiutils.tabs.TabPainter;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Renderer that creates the active and inactive tab images from some
 * bitmaps 
 *
 */
public final class TabRenderer extends TabPainter {
	public static int cornerRadius = 12;
	
	public static int activeColor = 0xa7bfd4;
	public static int inactiveColor = 0x999999;
	
	Logger log = Logger.getInstance("");

	Image upLeftImage = null;
	Image middleLeftImage = null;
	Image bottomLeftImage = null;
	Image middleRightImage = null;
	Image upRightImage = null;
	Image bottomRightImage = null;
	
	Image upMiddleImage = null;
	Image bottomMiddleImage = null;
	
	public TabRenderer() {
		try {
			upLeftImage = Image.createImage("/tabUpLeft.png");
			middleLeftImage = Image.createImage("/tabMiddleLeft.png");
			bottomLeftImage = Image.createImage("/tabBottomLeft.png");
			upRightImage = Image.createImage("/tabUpRight.png");
			middleRightImage = Image.createImage("/tabMiddleRight.png");
			bottomRightImage = Image.createImage("/tabBottomRight.png");
			
			upMiddleImage = Image.createImage("/tabUpMiddle.png");
			bottomMiddleImage = Image.createImage("/tabBottomMiddle.png");
		} catch (IOException e) {
			e.printStackTrace();
			log.error("Can't open needed images for tabs");
		}
		
		log.debug("TABCREATOR DONE");
	}
	
	
	/**
	 * Draw an active tab onto the given image and return it.
	 * @param tab image where the tab is actually drawn
	 */
	public final Image drawActiveTab(Image tab) {
		log.debug("Drawing active tab");
		// tab must be mutable, as from Image.createImage(w, h), because getGraphics throws on an
		// immutable image.
		Graphics g = tab.getGraphics();
		
		// draw the middle background 
		g.setColor(activeColor);
		// The height is extended by cornerRadius/2, so the lower rounded corners fall outside the
		// image and the bottom edge stays square.
		g.fillRoundRect(0,0, tab.getWidth(),  tab.getHeight()+cornerRadius/2, cornerRadius, cornerRadius);

		// draw top corners
		g.drawImage(upLeftImage,0,0, Graphics.TOP|Graphics.LEFT);
		g.drawImage(upRightImage,tab.getWidth(),0, Graphics.TOP|Graphics.RIGHT);
		
		// draw the side pieces down both edges
		int i;
		log.debug("testii");
		// Because i < height is required anyway, this draws side pieces on every row from below
		// the top corner to the bottom. The active tab has no bottom corners.
		for (i = upLeftImage.getHeight() ; i < tab.getHeight() &&
			(isPixelColor(tab, g.getColor(), 0, i) || 
				i < tab.getHeight()) ; i++) {
			
			g.drawImage(middleLeftImage, 0, i, Graphics.TOP|Graphics.LEFT);
			g.drawImage(middleRightImage, tab.getWidth(), i, Graphics.TOP|Graphics.RIGHT);
		}
		log.debug("active tab SIDES DONE");
		
		//now draw the top middle bit
		i = upLeftImage.getWidth();
		
		// The top edge runs from the left corner up to the right corner. It then continues while
		// that column's top pixel still has the fill colour, but never past the width.
		while (i < tab.getWidth() &&
				(isPixelColor(tab, g.getColor(), i, 0) || 
				i <  tab.getWidth()-upRightImage.getWidth())) {
			
			g.drawImage(upMiddleImage, i, 0, Graphics.TOP|Graphics.LEFT);
			i++;
		}
		log.debug("active tab TOP DONE");
		
		return tab;
	}

	
	/**
	 * Draw an inactive tab onto the given image and return it.
	 * @param tab image where the tab is actually drawn
	 */
	public final Image drawInactiveTab(Image tab) {
		return drawTab(tab, 0xffffff);
	}
	
	/**
	 * Draw an inactive style tab over the given background color.
	 * @param tab source image 
	 * @param backgroundColor color
	 * @return tab image with colors
	 */
	public final Image drawTab(Image tab, int backgroundColor) {
		// Same mutable-image requirement as drawActiveTab.
		Graphics g = tab.getGraphics();
		
		// fill the whole area with the background color
		g.setColor(backgroundColor);
		// Fill first so the pixels left outside the rounded corners show the caller's background
		// colour.
		g.fillRect(0,0, tab.getWidth(), tab.getHeight());
		
		// draw the middle background 
		g.setColor(inactiveColor);
		g.fillRoundRect(0,0, tab.getWidth(),  tab.getHeight()+cornerRadius/2, cornerRadius, cornerRadius);

		// draw corners
		g.drawImage(upLeftImage,0,0, Graphics.TOP|Graphics.LEFT);
		g.drawImage(upRightImage,tab.getWidth(),0, Graphics.TOP|Graphics.RIGHT);
		g.drawImage(bottomLeftImage,0,tab.getHeight(), Graphics.BOTTOM|Graphics.LEFT);
		g.drawImage(bottomRightImage,tab.getWidth(),tab.getHeight(), Graphics.BOTTOM|Graphics.RIGHT);
		
		// draw the side pieces down both edges
		int i;
		int mid = 0;
		// The sides stop above the bottom corner, or continue while the left pixel still has the
		// fill colour.
		for (i = upLeftImage.getHeight() ; i < tab.getHeight() &&
				(isPixelColor(tab, g.getColor(), 0, i) || 
				i < tab.getHeight() - bottomRightImage.getHeight()) ; i++) {
			mid++;
			g.drawImage(middleLeftImage, 0, i, Graphics.TOP|Graphics.LEFT);
			g.drawImage(middleRightImage, tab.getWidth(), i, Graphics.TOP|Graphics.RIGHT);
		}
		log.debug("inactive SIDES DONE mid:"+mid);
		
		//now draw the top middle bit
		i = upLeftImage.getWidth();
		mid = 0;
		while (i < tab.getWidth() &&
				(isPixelColor(tab, g.getColor(), i, 0) || 
				i <  tab.getWidth()-upRightImage.getWidth())) {
			
			mid++;
			g.drawImage(upMiddleImage, i, 0, Graphics.TOP|Graphics.LEFT);
			// The bottom edge is drawn in the same pass, so it spans the same columns as the top.
			g.drawImage(bottomMiddleImage, i, tab.getHeight(), Graphics.BOTTOM|Graphics.LEFT);
			i++;
		}
		log.debug("inactive TOPBOTTOM DONE mid:"+mid);
		
		return tab;
	}
	

		
	private static boolean isPixelColor(Image i, int color, int x, int y) {
		// get pixel color
		int[] data = new int[1]; 
		i.getRGB(data, 0, 1, x, y, 1, 1);
		
		// check color
		int pixel = data[0] & 0xFFFFFF; // mask the alpha part
		if (pixel == color) {
			return true;
		} else  {
			return false;
		}
	}
}
