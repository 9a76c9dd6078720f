/*
 * Splits a string into display lines no wider than a pixel width for a given font, and stores them
 * for later reading by index. The constructor runs the wrapping once. Each line feed, carriage
 * return, CR LF pair or form feed (char 12) ends a line. Any other overlong line is cut after the
 * last space, comma, period or hyphen that fits, or at the last fitting character if there is
 * none. Lines are trimmed, and empty text gives zero lines.
 */
package fi.bridarex.j2me.uiutils.components;

import java.util.Vector;

import javax.microedition.lcdui.Font;

/**
 * Splits a text into lines that fit into the given width.
 */
public final class TextWrapper
{

  String breakChars = " ,.-";
  /**
   * Filled by wrapText; getLine takes indexes 0 to getLineCount()-1.
   */
  String[] lines;

  public TextWrapper(String textIn, Font font, int width)
  {
    super();
    wrapText(textIn,font,width);
  }
    

  public final String getLine(int index)
  {
    return lines[index];
  }

  public final int getLineCount()
  {
    return lines.length;
  }

  private int wrapText(String text, Font font, int width)
  {
    Vector textLines = new Vector();

    if (text.length()<=0)
    {
      lines = new String[0];
      return 0;
    }

    int breakPos = 0;
    char c;
    // Besides a text that is too wide or still holds a line feed, the loop also runs when the
    // length times the width of 'i' exceeds the width.
    while( (font.stringWidth(text)>width) || (text.indexOf('\n')!=-1) || ((text.length() * font.charWidth('i'))>width) )
    {
      // Grows breakPos while the prefix up to and including breakPos still fits; a line break cuts
      // a line at once and restarts from 0.
      while( breakPos < text.length() && font.substringWidth(text,0,breakPos+1)<=width  )
      {
        c = text.charAt(breakPos);
        if(c=='\r' && (breakPos+1)<text.length() && text.charAt(breakPos+1) == '\n')
        {
          textLines.addElement(text.substring(0,breakPos).trim());
          text = text.substring(breakPos+2);
          breakPos = 0;
        }
        else if( c == '\r' || c == '\n' || c == 12)
        {
          textLines.addElement(text.substring(0,breakPos).trim());
          text = text.substring(breakPos+1);
          breakPos = 0;
        }
        else
        {
          breakPos++;
        }
      }
      // breakPos now indexes the last character that fit.
      breakPos--;

      if (font.stringWidth(text)>width)
      {
        if(breakChars.indexOf(text.charAt(breakPos))==-1)
        {

          // Example: "hello world" where only "hello wor" fits ends at 8 ('r'), scans back to the
          // space at 5, emits "hello" and leaves "world".
          for(int breakCharPos=breakPos; breakCharPos>0; breakCharPos--)
          {
            if(breakChars.indexOf(text.charAt(breakCharPos))!=-1)
            {
              breakPos = breakCharPos;
              break;
            }
          }

        }
        // A found break character stays at the end of this line before trimming.
        textLines.addElement(text.substring(0,breakPos+1).trim());
        text = text.substring(breakPos+1);
        breakPos=0;
      }
      else
      {
        // The rest fits and its line breaks are split off: nothing is left to wrap.
        break;
      }
    }
    textLines.addElement(text.trim());
    lines = new String[textLines.size()];
    for(int line=0; line<textLines.size(); line++)
    {
      lines[line] = (String)textLines.elementAt(line);
    }

    return lines.length;
  }
}
