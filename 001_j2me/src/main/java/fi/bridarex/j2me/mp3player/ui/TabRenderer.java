package fi.bridarex.j2me.mp3player.ui;

import fi.bridarex.j2me.uiutils.tabs.TabImageStyle;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Paints the tab images: a rounded tab on the white strip, light blue when selected and grey
 * otherwise.
 */
public final class TabRenderer extends TabImageStyle {

	public static int activeColor = 0xa7bfd4;
	public static int inactiveColor = 0x999999;

	public final Image styleSelected(Image image) {
		return paintTab(image, activeColor);
	}

	public final Image styleUnselected(Image image) {
		return paintTab(image, inactiveColor);
	}

	/** The rounded rect runs past the bottom edge, so only the top corners are round. */
	private static Image paintTab(Image image, int color) {
		Graphics g = image.getGraphics();
		g.setColor(0xffffff);
		g.fillRect(0, 0, image.getWidth(), image.getHeight());
		g.setColor(color);
		g.fillRoundRect(0, 0, image.getWidth(), image.getHeight() + 6, 12, 12);
		return image;
	}
}
