/*
 * Holds the small proportional font that the Player tab draws text in.
 */
package fi.bridarex.j2me.uiutils;

import javax.microedition.lcdui.Font;

/**
 * Shared fonts.
 */
public interface Fonts {
	public static Font normal = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
}
