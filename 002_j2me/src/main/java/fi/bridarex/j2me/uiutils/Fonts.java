/*
 * Shared font constants, set when the interface is first used: a small monospace font and plain
 * and bold small proportional fonts. initialized calls initFonts, which requests two larger bold
 * fonts, discards them and returns true.
 */
package fi.bridarex.j2me.uiutils;

import javax.microedition.lcdui.Font;

public interface Fonts{

    public static Font smallFont = initSmallFont();
    public static Font largeFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public static Font largeBoldFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
    public static boolean initialized = initFonts();

    static Font initSmallFont(){
        return Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    }

    static boolean initFonts(){
        Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
        Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE);

        return true;
    }

}
