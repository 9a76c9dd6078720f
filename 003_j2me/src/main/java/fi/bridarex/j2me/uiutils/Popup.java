/*
 * Base for framed popups, with subclasses supplying the contents through paint and the key
 * handling through handleKey. paintFrame centres the frame in the clip width and draws the header
 * image and title above it. It then draws a shaded border and a tiled or plain background, moves
 * the origin to the inner top-left and clips to the inner area before calling paint, restoring
 * both afterwards. Size, images, two soft-key commands and a command listener are kept here for
 * the subclass and the canvas.
 */
package fi.bridarex.j2me.uiutils;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class Popup{
    public static int   borderColor = 0x999999;
    public static int   backgroundColor = 0xFFFFFF;
    protected int width;
    protected int height;
    Image headerImage = null;
    Image tileImage = null;
    String  title;
    /**
     * Inner size is size - 2*borderWidth + 1, so a width of 100 gives 87.
     */
    public static int borderWidth = 7;
    Command leftCommand;
    Command rightCommand;
    protected SoftKeyCanvas screen;
    CommandListener commandListener;
    
    public Popup(String title){
        this.title = title;
    }    
    public Popup(String title, int w, int h){
        this.title = title;
        width = w;
        height = h;
    }
    protected final void setHeaderImage(Image img){
        headerImage = img;
    }
    protected void setSize(int w, int h){
        width = w;
        height = h;
    }
    protected abstract void paint(Graphics g);
    
    protected final int getInnerWidth(){
        return width-2*borderWidth+1;
    }
    protected final int getInnerHeight(){
        return height-2*borderWidth+1;
    }
    public final void setTileImage(Image tileImage){
        this.tileImage = tileImage;
    }
    public final void paintFrame(Graphics g){
        int w = g.getClipWidth();
        // Centres within the clip width, not the canvas width: a 240 clip and a 200 width give x
        // 20.
        int x = (w-width)/2;
        int y = 0;
        if(headerImage != null){
            // Header and title use BOTTOM anchors at y 0, so they sit above the frame's top edge.
            g.drawImage(headerImage,x,y,Graphics.BOTTOM	|	Graphics.LEFT);
        }
        if(title != null){
            g.drawString(title,x+3,y-2,Graphics.BOTTOM	|	Graphics.LEFT);
        }
        
        
        // Each pass draws the four edges inset by i, then darkens by 0x060606, so the default
        // colour goes from 0xABABAB outside to 0x878787 inside. Each channel of borderColor must
        // leave room for these additions and subtractions or they carry into the next channel.
        g.setColor(0x121212 + borderColor);
        for(int i=0;i<borderWidth;i++){
            g.drawLine(x+i,y+i,x+i,y+height-i);            
            g.drawLine(x-borderWidth+i+width+1,y+(borderWidth-i)-1,x-borderWidth+i+width+1,y+height-(borderWidth-i)+1);
            g.drawLine(x+i,y+i,x+width-i,y+i);            
            g.drawLine(x+(borderWidth-i)-1,y-borderWidth+i+height+1,x+width-(borderWidth-i)+1,y-borderWidth+i+height+1);
            g.setColor(g.getColor() -0x60606);
        }
        
        g.translate(x+borderWidth,y+borderWidth);
        int clipW = g.getClipWidth();
        int clipH = g.getClipHeight();
        // These are read after translate, so they are in translated coordinates and match the
        // restore done before translating back.
        int absClipX = g.getClipX();
        int absClipY = g.getClipY();
        
        g.setClip(0,0,getInnerWidth(),getInnerHeight());
        if(tileImage != null){
            int count = 0;
            // Tiles step from 0,0 by the image size, and the inner clip trims the last partial
            // tiles.
            for(int j=0;j<getInnerHeight();j+=tileImage.getHeight()){
                for(int i=0;i<getInnerWidth();i+=tileImage.getWidth()){
                    g.drawImage(tileImage,i,j,Graphics.TOP	|	Graphics.LEFT);
                }
            }
        }else{
            g.setColor(backgroundColor);
            g.fillRect(0,0,getInnerWidth(),getInnerHeight());
        }
        // Subclasses draw with 0,0 at the inner top-left, and anything outside the inner area is
        // clipped.
        paint(g);
        g.setClip(absClipX,absClipY,clipW,clipH);
        g.translate(-(x+borderWidth),-(y+borderWidth));
    }
    

    public abstract void handleKey(int key);
    
    public void onShown(){}

    /**
     * Either command may be null.
     */
    public final void setCommands(Command leftCommand, Command rightCommand){
        this.leftCommand = leftCommand;
        this.rightCommand = rightCommand;
    }
    
    public final void setCommandListener(CommandListener commandListener){
        this.commandListener = commandListener;
    }

}
