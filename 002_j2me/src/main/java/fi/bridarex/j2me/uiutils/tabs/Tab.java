package fi.bridarex.j2me.uiutils.tabs;

import fi.bridarex.j2me.uiutils.UiCanvas;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;

/**
 * A page shown by TabHost. Its commands are on the canvas only while it is the current page.
 */
public abstract class Tab
{
	String title;
	TabHost owner;
	Vector commands;
	CommandListener commandListener;
	public static int scrollColor = 0;
	
	/**
	 * Constructor for a new TabPage. After constructing, add this
	 * tab page to the target TabHost using TabHost.addPage method.
	 * @param owner host of this tab
	 * @param title title shown on the tab
	 */
	public Tab(TabHost owner, String title) {
		this.title = title;
		this.owner = owner;
		this.commands = new Vector();
		System.out.println("created TABPAGE:" + title);
	}

	public final void requestRepaint() {
		owner.repaint();
	}
	
	protected abstract void paintContent(Graphics g);

	/**
	 * @return the canvas width.
	 */
	protected static int getCanvasWidth() {
		return TabHost.canvasWidth;
	}
	
 	protected static int getCanvasContentHeight() {
		return TabHost.contentHeight;
	}  

	protected void onShow()  {
	}
	
	protected void onHide() {
	}
	
	protected final TabHost getOwner() {
		return owner;
	}

	/**
	 * Sub classes may override this method. If they wish to
	 * "consume" the key event and prevent tabflip from
	 * happening, they should return something other than -1.
	 * On -1 the host flips tabs on LEFT and RIGHT.
	 * @param keyCode pressed key
	 * @return -1 to allow tab flipping
	 */
	protected int handleKey(int keyCode) {
		// The default of -1 lets the host flip tabs on LEFT and RIGHT.
		return -1;
	}

	/**
	 * TabHost calls this on every key release and ignores the result.
	 */
	protected int onSelect() {
		return -1;
	}
	
	/**
	 * Add a command to this tab. If this tab is active, the command
	 * is also added to the owning canvas.
	 * @param command command to add
	 */
	public final void addCommand(Command command) {
		// The contains check keeps a command from being stored twice.
		if (!this.commands.contains(command))
			this.commands.addElement(command);
		
		// Commands of an inactive tab are only stored here; TabHost adds them when the tab becomes
		// current.
		if (this.owner.isCurrentPage(this))
			owner.addCommand(command);
	}
	
	/**
	 * Remove a command from this tab. If this tab is active, the command
	 * is also removed from the owning canvas.
	 * @param command command to remove
	 */
	public final void removeCommand(Command command) {
		this.commands.removeElement(command);
		
		if (this.owner.isCurrentPage(this))
			owner.removeCommand(command);
	}
	
	public final void setCommandListener( CommandListener listener ) {
		commandListener = listener;
	}

	/**
	 * y is the index of the first visible item, num the number visible and max the total. The
	 * thumb height is contentHeight*num/max, at least 10 px. For example, height 200, num 5, max
	 * 20 and y 4 give h 50 and a top of 40.
	 */
	protected final void drawScrollBar(Graphics g, int y, int num, int max) {
		int c = g.getColor();
		g.setColor(0x000000);
		g.drawLine(getCanvasWidth()-4, 0, getCanvasWidth()-4, getCanvasContentHeight());

		// Raising max to num keeps the thumb no taller than the track, and to 1 when both are 0.
		if( max < num || max == 0 ) {
			max = Math.max(num, 1);
		}
		
		int h = ((getCanvasContentHeight()*num)/max);
		if( h < 10 ) {
			h = 10; 
		}
		
		y *= getCanvasContentHeight();
		y /= max;
		
		// Seven columns, starting 0x121212 darker than scrollColor and lightening by 0x060606
		// each. Their ends shrink by |i-3| px, which rounds the thumb.
		g.setColor(scrollColor-0x121212);
		for( int i = 0; i < 7; i++ )
		{      
			g.drawLine(getCanvasWidth()-7+i, y+Math.abs(-3+i),getCanvasWidth()-7+i, y+h-Math.abs(-3+i));
			g.setColor(g.getColor()+0x060606);
		}
		
		// Restores the caller's colour.
		g.setColor(c);
	}
}
