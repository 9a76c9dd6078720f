/*
 * Shows a scrollable block of wrapped message text inside an untitled Popup frame. Text is wrapped
 * to the popup width less 20 pixels, and linesPerPage is how many font rows fit the inner height;
 * setSize rebuilds both. handleKey moves firstLine within these limits, and paint draws from
 * firstLine down, leaving lines below the inner area to the clip that Popup.paintFrame sets.
 */
package fi.bridarex.j2me.mp3player.ui;

import fi.bridarex.j2me.logger.Logger;
import fi.bridarex.j2me.uiutils.Popup;
import fi.bridarex.j2me.uiutils.components.TextWrapper;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MessageDialog extends Popup{
    static Font font = Font.getFont(Font.FACE_MONOSPACE,Font.STYLE_PLAIN,Font.SIZE_SMALL);
    TextWrapper wrappedText;
    int linesPerPage = 0;
    int firstLine = 0;
    String message ;

    public MessageDialog(String message, int w,int h){        
        super(null);
        Logger.getInstance("");
        this.message = message;
        // super.setSize runs Popup's version, so the wrapping is done on the next lines rather
        // than by this class's override.
        super.setSize(w,h);
        wrappedText = new TextWrapper(this.message,font,w-20);
        // With height 100 and the 7-pixel border the inner height is 87, so a 13-pixel font gives
        // 6 lines.
        linesPerPage = getInnerHeight() / font.getHeight();
        try{
          // If loading fails the error is printed, tileImage stays null and paintFrame fills with
          // the background colour.
          this.setTileImage(Image.createImage("/darkshade32x32.png"));
        }catch(IOException e){
            e.printStackTrace();
        }
    }
    /* (non-Javadoc)
     * @see Popup#setSize(int, int)
     */
    protected void setSize(int w, int h){
        width = w;
        height = h;
        wrappedText = new TextWrapper(this.message,font,w-20);
        linesPerPage = getInnerHeight() / font.getHeight();
    }
    /* (non-Javadoc)
     * @see Popup#paint(javax.microedition.lcdui.Graphics)
     */
    protected void paint(Graphics g){
        g.setColor(0xffffff);
        g.setFont(font);
        for(int i = firstLine;i< wrappedText.getLineCount();i++){
            g.drawString(wrappedText.getLine(i),3,(i-firstLine)*font.getHeight(), Graphics.TOP	|	Graphics.LEFT);
        }       
        
    }
    /* (non-Javadoc)
     * @see Popup#handleKey(int)
     */
    public void handleKey(int key){
        // DOWN scrolls only while lines remain below the page: with 10 lines and 4 per page,
        // firstLine stops at 6.
        if(screen.getGameAction(key) == Canvas.DOWN && wrappedText.getLineCount() > (firstLine+linesPerPage)){
            firstLine++;
        }else if(screen.getGameAction(key) == Canvas.UP && firstLine > 0){
            firstLine--;
        }
    }        
}
