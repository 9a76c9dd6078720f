/*
 * A dialog for choosing a play duration in 5-minute steps and toggling a shutdown checkbox.
 * handleKey changes minutes or the flag and records the game action in lastAction. paintContent
 * uses lastAction to draw the pressed arrow in the highlight colour. onKeyReleased clears it and
 * repaints, so the arrow returns to the text colour. The duration is shown as hours:minutes:00.
 */
package fi.bridarex.j2me.mp3player.ui;

import fi.bridarex.j2me.uiutils.Dialog;
import fi.bridarex.j2me.uiutils.UiCanvas;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SleepTimerScreen extends Dialog
{
    /**
     * Game action of the key last pressed, or 0 after release. It only affects how the arrows are
     * drawn.
     */
    int lastAction = 0;
    /**
     * Left stops at 0, so the value never goes negative, while Right has no upper bound.
     */
    int minutes = 0;
    
    boolean shutdownEnabled = false;
    Font smallFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    Font largeFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    Image checkedIcon, uncheckedIcon;
    
    public SleepTimerScreen(int width, int height)
    {
        super("Sleep Timer", width, height);
        
        try {
            // Fonts under 11 px tall get the 9x9 icons, and larger fonts get the other set.
            if (smallFont.getHeight() < 11) {
                checkedIcon = Image.createImage("/checked9x9.png");
                uncheckedIcon = Image.createImage("/unchecked9x9.png");
            } else {
                uncheckedIcon = Image.createImage("/unchecked.png");
                checkedIcon = Image.createImage("/checked.png");
            }
        } catch (IOException e) {
            // Blank mutable images of the matching size keep both icons non-null for painting.
            if (smallFont.getHeight() < 11) {
                checkedIcon = Image.createImage(9,9);
                uncheckedIcon = Image.createImage(9,9);
            } else {
                checkedIcon = Image.createImage(15,15);
                uncheckedIcon = Image.createImage(15,15);
            }
            e.printStackTrace();
        }
        
        // The tab icon is two thirds of the dialog width and three pixels taller than the small
        // font.
        super.setIcon(new TabRenderer().drawTab(Image.createImage(width * 2/3, smallFont.getHeight() + 3), 0xA7BFD4));
    }
    public final void handleKey(int key)
    {
        lastAction = canvas.getGameAction(key);
        
        if (lastAction == Canvas.LEFT && minutes > 0)
        {
            // Rounding down keeps the value on the 5-minute grid: 8 would become 5.
            minutes -= 5;
            if (minutes % 5 != 0)
                minutes = (minutes / 5) * 5;
        }
        if (lastAction == Canvas.RIGHT)
        {
            minutes += 5;
            if (minutes % 5 != 0)
                minutes = (minutes / 5) * 5;
        }
        if (lastAction == Canvas.FIRE)
            shutdownEnabled = !shutdownEnabled;
    }
    
    public final void onKeyReleased()
    {
        lastAction = 0;
        // Without this repaint the pressed arrow would keep its highlight until something else
        // redraws.
        canvas.repaint();
    }
    
    final protected void paintContent (Graphics g)
    {
        g.setColor(UiCanvas.textColor);
        g.setFont(smallFont);
        // The label sits 3 px right of the checkbox and shares its bottom edge, 2 px above the
        // content bottom.
        g.drawString("Shut down", innerWidth()/10 + checkedIcon.getWidth() +3 , innerHeight()-2, Graphics.LEFT | Graphics.BOTTOM);
        g.drawString("Play for:", innerWidth()/10, innerHeight()/10, Graphics.LEFT | Graphics.TOP);
        
        g.setColor(0xA7BFD4);
        // These highlight-coloured triangles are slightly larger than the arrows drawn over them:
        // 3 px further out at the tip and 2 px taller at the base. They leave a coloured outline.
        g.fillTriangle(innerWidth()/10 - 3, innerHeight()/2, innerWidth()/7 + 2, innerHeight() * 2/5 - 2, innerWidth()/7 +2, innerHeight() * 3/5 +2);   //left
        g.fillTriangle(innerWidth() - innerWidth()/10 + 3, innerHeight()/2, innerWidth() - innerWidth()/7 - 2, innerHeight() * 2/5 - 2, innerWidth() - innerWidth()/7 - 2, innerHeight() * 3/5 +2);    //right
        
        
        // A pressed arrow is filled in the outline colour, so the whole triangle shows highlighted
        // until release.
        if (lastAction != Canvas.LEFT)
            g.setColor(UiCanvas.textColor);
        else
            g.setColor(0xA7BFD4);
        //left arrow
        g.fillTriangle(innerWidth()/10, innerHeight()/2, innerWidth()/7, innerHeight() * 2/5 + 2, innerWidth()/7, innerHeight() * 3/5 -2);

        if (lastAction != Canvas.RIGHT)
            g.setColor(UiCanvas.textColor);
        else
            g.setColor(0xA7BFD4);
        
        //right arrow
        g.fillTriangle(innerWidth() - innerWidth()/10, innerHeight()/2, innerWidth() - innerWidth()/7, innerHeight() * 2/5  + 2, innerWidth() - innerWidth()/7, innerHeight() * 3/5 -2);
        
        g.setFont(largeFont);
        g.setColor(UiCanvas.textColor);
        
        // Hours come from minutes/60, and the remainder is padded to two digits. 65 gives
        // "1:05:00" and 600 gives "10:00:00".
        String timerText = minutes/60 + ":" + ((minutes%60 < 10) ? "0" + minutes % 60 : "" + minutes % 60) + ":00";
        // Subtracting the font height before halving centres the text vertically.
        g.drawString(timerText, innerWidth() / 2, (innerHeight() - largeFont.getHeight()) / 2, Graphics.HCENTER | Graphics.TOP);
        
        // The checkbox's bottom-left corner is at innerWidth/10, 2 px above the content bottom,
        // which lines it up with the "Shut down" label.
        if (shutdownEnabled)
            g.drawImage(checkedIcon, innerWidth()/10, innerHeight()-2, Graphics.LEFT | Graphics.BOTTOM);
        else
            g.drawImage(uncheckedIcon, innerWidth()/10, innerHeight()-2, Graphics.LEFT | Graphics.BOTTOM);
    }
}
