/*
 * Base for modal dialogs that UiCanvas keeps on a stack and paints over its content. paint draws
 * an optional icon and title above the top edge and then a shaded frame borderWidth pixels thick.
 * The subclass draws into an off-screen image the size of the inner area, which is copied inside
 * the frame. UiCanvas.showDialog sets canvas, and UiCanvas reads the commands and listener to
 * label and route the soft keys.
 */
package fi.bridarex.j2me.uiutils;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class Dialog {

    public static int borderColor = 0x999999;
    public static int backgroundColor = 0xffffff;
    
    protected int width;
    protected int height;

    Image icon = null;
    
    String title;
    
    public static int borderWidth = 7;
    
    Command leftCommand;
    
    Command rightCommand;
    
    protected UiCanvas canvas;
    
    CommandListener listener;
    
    /**
     * Off-screen image for the inner area. It is made on the first paint and reused, so it keeps
     * the size it had then.
     */
    Image buffer;
    
    public Dialog(String ttl) {
         title = ttl;
    }
    
    public Dialog(String ttl, int aWidth, int aHeight) {
        title = ttl;
        width = aWidth;
        height = aHeight;
    }
    
    protected final void setIcon(Image im) {
    	icon = im;
    }

    protected void setSize(int aWidth, int aHeight) {
        width = aWidth;
        height = aHeight;        
    }
    
    protected abstract void paintContent(Graphics g);
    
    protected final int innerWidth() {
        // Border counted on both sides, plus one pixel: width 200 with borderWidth 7 gives 187,
        // the buffer's width.
        return width - 2 * borderWidth + 1;
    }
    
    protected final int innerHeight() {
        return height - 2 * borderWidth + 1;
    }
    
    public final void paint(Graphics g) {
        // Centers the frame horizontally, so a 240-pixel clip and width 200 give 20. Top is 0
        // because UiCanvas translates the graphics beforehand.
        int xpos = (g.getClipWidth() - width) /2;
    	int ypos = 0;

    	// icon
        if(icon != null) {
        	// The BOTTOM anchor at y 0 puts the icon, and the title below, above the frame.
        	g.drawImage(icon, xpos, ypos, Graphics.LEFT | Graphics.BOTTOM);
        	
        }
        if(title != null) {
        	g.drawString(title, xpos + 3, ypos - 2, Graphics.LEFT | Graphics.BOTTOM);
        }
        
        // Each ring is one step darker. Step i is the i-th line from outside on the left and top,
        // but from inside on the right and bottom.
        g.setColor(borderColor + 0x121212);
        for(int i = 0; i < borderWidth; i++) {
            g.drawLine(xpos + i, ypos + i, xpos + i, ypos + height - i);
            g.drawLine(xpos + i, ypos + i, xpos + width - i, ypos + i);
            
            g.drawLine(xpos - borderWidth + i + 1 + width, ypos + borderWidth - 1 - i, xpos - borderWidth + i + 1 + width, ypos + height - (borderWidth - i) + 1);
            g.drawLine(xpos + borderWidth - 1 - i, ypos - borderWidth + 1 + i + height, xpos + width - (borderWidth - i) + 1, ypos - borderWidth + 1 + i + height);
            g.setColor(g.getColor() - 0x060606);
        } 
        if(buffer == null) {
            if(width == 0 || height == 0 ) {
                System.out.println("[WARN] Missing set size for dialog \"" + title + "\"");
                //temporary size
                setSize(canvas.getWidth() - 30, canvas.getContentHeight() / 2);
            }
            buffer = Image.createImage(width - 2 * borderWidth + 1, height - 2 * borderWidth + 1);

        }
        
        Graphics bg = buffer.getGraphics();
        
        bg.setColor(backgroundColor);
        // Cleared every paint so the subclass starts from a blank background.
        bg.fillRect(0, 0, buffer.getWidth(), buffer.getHeight());

        paintContent(bg);
        g.drawImage(buffer, xpos + borderWidth, ypos + borderWidth, Graphics.TOP | Graphics.LEFT);
              
    }
    
    public abstract void handleKey(int keyCode);
    
    public void onKeyReleased() {
    }
    
    public final void setCommands(Command left, Command right) {
        leftCommand = left;
        rightCommand = right;
    }
    
    public final void setCommandListener(CommandListener l) {
        listener = l;
    }

}
