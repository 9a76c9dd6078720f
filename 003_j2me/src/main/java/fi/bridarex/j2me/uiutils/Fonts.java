/*
 * Holds the small plain and bold proportional fonts shared by the UI. Both initialisers also
 * request other font variants and discard them; boldFontsReady only records that initBoldFonts has
 * run.
 */
package fi.bridarex.j2me.uiutils;

import javax.microedition.lcdui.Font;

public interface Fonts {
	public static final Font plainFont = createPlainFont();
	public static final Font	boldFont = Font.getFont(Font.FACE_PROPORTIONAL,Font.STYLE_BOLD,Font.SIZE_SMALL);
	public static final boolean boldFontsReady = initBoldFonts();
	
	static Font createPlainFont(){
		// other fonts are requested ahead of their use
		Font.getFont(Font.FACE_MONOSPACE,Font.STYLE_BOLD,Font.SIZE_SMALL);
		Font.getFont(Font.FACE_MONOSPACE,Font.STYLE_PLAIN,Font.SIZE_SMALL);
		return Font.getFont(Font.FACE_PROPORTIONAL,Font.STYLE_PLAIN,Font.SIZE_SMALL);
	}
	
	static boolean initBoldFonts(){
		Font.getFont(Font.FACE_PROPORTIONAL,Font.STYLE_BOLD,Font.SIZE_MEDIUM);
		Font.getFont(Font.FACE_PROPORTIONAL,Font.STYLE_BOLD,Font.SIZE_LARGE);
		
		return true;
	}
}
