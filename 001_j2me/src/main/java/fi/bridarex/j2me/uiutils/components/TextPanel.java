package fi.bridarex.j2me.uiutils.components;

import java.util.Vector;

import javax.microedition.lcdui.Font;

/**
 * Text wrapped into lines no wider than a given width. It breaks at '\n', and otherwise after
 * the last of " ,.-" that fits, or at the width when the line has none.
 */
public final class TextPanel {

	static final String breakChars = " ,.-";

	String[] lines;

	public TextPanel(String text, Font font, int width) {
		Vector v = new Vector();
		int start = 0;
		while (start <= text.length()) {
			int newline = text.indexOf('\n', start);
			String rest = text.substring(start, newline == -1 ? text.length() : newline);
			while (font.stringWidth(rest) > width) {
				// The longest start of rest that fits, at least one character.
				int end = 1;
				while (end < rest.length() && font.substringWidth(rest, 0, end + 1) <= width) {
					end++;
				}
				int cut = end;
				for (int i = end - 1; i > 0; i--) {
					if (breakChars.indexOf(rest.charAt(i)) != -1) {
						cut = i + 1;
						break;
					}
				}
				v.addElement(rest.substring(0, cut).trim());
				rest = rest.substring(cut).trim();
			}
			v.addElement(rest.trim());
			if (newline == -1) {
				break;
			}
			start = newline + 1;
		}
		lines = new String[v.size()];
		v.copyInto(lines);
	}

	public final int getLineCount() {
		return lines.length;
	}

	public final String getLine(int n) {
		return lines[n];
	}
}
