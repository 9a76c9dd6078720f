/*
 * Single-line text input that repaints only when consumeDirty reports a change. drawField fills a
 * background whose colour depends on selection and draws a border. It then renders the text, with
 * an optional blinking cursor, into an off-screen image copied inside that border. Mask mode 1
 * shows asterisks. Text wider than the field is right-aligned, and fitToWidth trims its tail so
 * the part after the cursor fits.
 */
package fi.bridarex.j2me.uiutils.components;

import java.util.Calendar;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TextField extends TextComponent
{	
	private int maxLength = 0;
	private int maskMode = 0;
	
	public TextField(String initial, int x, int y, int width, int maskMode, Font font) {
		super(initial, x, y, width, font.getHeight() + padding, font);
		this.cursor = initial.length();
		this.maskMode = maskMode;
	}

	public final void insertChar(char c) {
		if (maxLength == 0 || text.length() < maxLength) {
			super.insertChar(c);
		}
	}

	public final void setText(String text) {
		// With a non-zero limit, a text whose length reaches maxLength is rejected whole and the
		// old text stays.
		if (maxLength == 0 || text.length() < maxLength) {
			super.setText(text);
		}
	}

	public final void drawField(Graphics g, boolean animCursor, boolean selected) {
		drawFieldContents(g, animCursor, selected, true);
	}

	private void drawFieldContents(Graphics g, boolean animCursor,
			boolean selected, boolean live) {
		
		// Nothing is drawn when the component is clean, so callers may call this every frame.
		if (!consumeDirty())
			return;

		int h = height;
		int currentColor = g.getColor();
		Font currentFont = g.getFont();
		g.setFont(font);
		String cursorString = " ";

		//Create the cursor string, if required
		if (animCursor && selected) {
			// The bar shows during the first half of each second, so the cursor blinks.
			if (Calendar.getInstance().get(Calendar.MILLISECOND) % 1000 <= 500) {
				cursorString = "|";
			}
		} else {
			cursorString = "";
		}

		if (selected) {
			g.setColor(palette[0]);
		} else {
			g.setColor(palette[2]);
		}
		g.fillRect(posX, posY, width, h);
		g.setColor(palette[4]);
		g.drawRect(posX + 1, posY + 1, width - 3, h - 3);
		// The image is inset 2 pixels on each side: a font height of 12 with zero padding gives
		// height 16 and an image 12 pixels tall.
		Image img = Image.createImage(width-4, height-4);
		Graphics g2 = img.getGraphics();
		g2.setFont(g.getFont());
		if (selected) {
			g2.setColor(palette[0]);
		} else {
			g2.setColor(palette[2]);
		}
		g2.fillRect(0, 0, width, h);
		g2.setColor(palette[3]);

		//Insert the cursor to the string
		String drawedText = text.substring(0, cursor) + cursorString + text.substring(cursor);

		//If mask mode is 1, mask all letters except the cursor with asterisks
		if (maskMode == 1) {
			// Keeps the last mnum characters visible: "abc" with the cursor shown at the end
			// becomes "abc|", and with mnum 1 it is drawn as "***|".
			String masks = "";
			int mnum = 0;
			if (!live) {
				if (selected && animCursor) {
					mnum++;
				}
			}

			if (cursorString.length() != 0) {
				mnum++;
			}

			for (int i = 0; i < drawedText.length() - mnum; i++) {
				masks += "*";
			}
			drawedText = masks + drawedText.substring(drawedText.length() - mnum);
		}

		int of = 0;
		if (cursorString.length() == 0) {
			// Without a cursor, right-aligned text moves 3 pixels further left.
			of = 3;
		}
		if (g2.getFont().stringWidth(drawedText) > width - 8) {
			g2.drawString(fitToWidth(drawedText), width - (5 + of), 1, Graphics.TOP | Graphics.RIGHT);
		} else {
			g2.drawString(drawedText, 2, 1, Graphics.TOP | Graphics.LEFT);
		}
		g.drawImage(img, posX+2, posY+2, Graphics.TOP | Graphics.LEFT);
		g.setFont(currentFont);
		g.setColor(currentColor);
	}

	private String fitToWidth(String s) {
		String s2 = s;
		// Drops trailing characters until the span from the cursor to the end fits width minus 4.
		while (font.stringWidth(s2.substring(cursor, s2.length())) > width - 4) {
			s2 = s2.substring(0, s2.length() - 1);
		}
		return s2;
	}


}
