package fi.bridarex.j2me.mp3player.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Dedicated progress bar class
 */
public final class ProgressBar {

	Image image, strip;
	
	/**
	 * Used internally to speed up drawing. Contains the number of pixels
	 * that have been filled from the last update.
	 */
	int filledWidth;
	
	/**
	 * Constructor
	 */
	public ProgressBar(int w, int h) {
		this.image = Image.createImage(w, h);
		// A 1-pixel column drawn once and stamped per filled column; each row darkens by 0x060606,
		// e.g. row 10 is 0x6e6e6e.
		this.strip = Image.createImage(1, h);
		
		Graphics g = this.strip.getGraphics();
		int color = 0xaaaaaa;
		
		for(int j = 0; j < h; j++) {
			g.setColor(color);
			g.drawLine(0, j, 1, j);
			color -= 0x060606;
		}
		
		this.reset();
	}
	
	public final Image getImage() {
		return this.image;
	}
	
	private void reset() {
		this.filledWidth = 0;
		
		Graphics g = this.image.getGraphics();
		g.setColor(0xdddddd);

		g.fillRect(0, 0, 
			this.image.getWidth(),
			this.image.getHeight());
	}

	/**
	 * Fills the bar to filled / total of its width.
	 */
	public final void setProgress(int filled, int total) {
		if(total == 0) return;
		// Scales to pixels, e.g. width 100, filled 30, total 120 gives 25.
		int newPos = this.image.getWidth() * filled / total;

		if(newPos == this.filledWidth) {
			return;
		}

		Graphics g = this.image.getGraphics();

		// Growing stamps only the new columns; shrinking repaints the background from newPos.
		if(newPos > this.filledWidth) {
			while(newPos > this.filledWidth) {
				g.drawImage(
					this.strip, 
					this.filledWidth,
					0,
					Graphics.TOP | Graphics.LEFT
				);
				this.filledWidth++;
			}
		} else {
			g.setColor(0xdddddd);
			g.fillRect(
				newPos,
				0,
				this.image.getWidth(),
				this.image.getHeight()
			);

			this.filledWidth = newPos;
		}
	}
}
