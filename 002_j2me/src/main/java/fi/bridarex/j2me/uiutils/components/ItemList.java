/*
 * Breaks a string into lines that fit a pixel width in a given font; the constructor wraps once,
 * and getLine and getLineCount read the stored array.
 */
package fi.bridarex.j2me.uiutils.components;

import java.util.Vector;

import javax.microedition.lcdui.Font;

public final class ItemList
{
	String[] lines;
	String breakChars = " ,.-";
	
	public ItemList (String text, Font font, int maxWidth) {
		wrap(text, font, maxWidth);
	}
	
	public final String getLine(int n) {
		return lines[n];
	}
	
	public final int getLineCount() {
		return lines.length;
	}

	private int wrap(String input, Font font, int width) {
		Vector vector = new Vector();
		int i = 0;

		// Empty input gives zero lines.
		if (input.length() <= 0) {
			lines = new String[0];
			return 0;
		}
		while ((font.stringWidth(input) > width) || 
				((input).length() * font.charWidth('i') > width)
				|| input.indexOf('\n') != -1) {
			// Advances i while the prefix up to i fits. CR, LF, CRLF or form feed ends a line
			// early and restarts the scan on the rest.
			while (i < input.length() && font.substringWidth(input, 0, i + 1) <= width) {
				char c = input.charAt(i);
				if (c == '\r' && i + 1 < input.length()
						&& input.charAt(i + 1) == '\n') {
					vector.addElement(input.substring(0, i).trim());
					input = input.substring(i + 2);
					i = 0;
				} else if (c == '\r' || c == '\n' || c == '\f') {
					vector.addElement(input.substring(0, i).trim());
					input = input.substring(i + 1);
					i = 0;
				} else {
					i++;
				}
			}
			// i now points at the last character that fit.
			i--;

			if (font.stringWidth(input) > width) {
				// Backs up to the nearest space, comma, period or hyphen and breaks after it; with
				// none, the line is cut at the width limit.
				if (breakChars.indexOf(input.charAt(i)) == -1) {
					for (int j = i; j > 0; j--) {
						if (breakChars.indexOf(input.charAt(j)) != -1) {
							i = j;
							break;
						}
					}
				}

				vector.addElement(input.substring(0, i + 1).trim());
				input = input.substring(i + 1);
				i = 0;
			} else {
				break;
			}
		}

		// Whatever remains fits and becomes the last line.
		vector.addElement(input.trim());
		lines = new String[vector.size()];

		for (int k = 0; k < vector.size(); k++) {
			lines[k] = (String)vector.elementAt(k); 
		}

		return lines.length;
	}
}
