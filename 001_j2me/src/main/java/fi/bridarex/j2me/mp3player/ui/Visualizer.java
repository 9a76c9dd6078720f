package fi.bridarex.j2me.mp3player.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Progress image of the current track: a bar that fills from left to right.
 */
public final class Visualizer {

	Image image;

	public Visualizer(int width, int height) {
		image = Image.createImage(width, height);
		reset();
	}

	public final void reset() {
		update(0, 1);
	}

	/** A duration of 0 (unknown) leaves the image as it is. */
	public final void update(int elapsed, int duration) {
		if (duration <= 0) {
			return;
		}
		int filled = image.getWidth() * Math.min(elapsed, duration) / duration;
		Graphics g = image.getGraphics();
		g.setColor(0xdddddd);
		g.fillRect(0, 0, image.getWidth(), image.getHeight());
		g.setColor(0x7491B4);
		g.fillRect(0, 0, filled, image.getHeight());
		g.setColor(0);
		g.drawRect(0, 0, image.getWidth() - 1, image.getHeight() - 1);
	}

	public final Image getImage() {
		return image;
	}
}
