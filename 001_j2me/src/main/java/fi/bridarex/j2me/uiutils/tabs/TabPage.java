package fi.bridarex.j2me.uiutils.tabs;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;

/**
 * A single page shown inside a TabbedCanvas.
 */
public abstract class TabPage {
	
	/**
	 * These fields are package-private so that TabbedCanvas can read them directly.
	 */
	String title;
	TabbedCanvas owner;
	Vector commands;
	CommandListener commandListener;
	public static int baseColor = 0;

	/** if you need to, you can subclass and pass something here.
	 * 
	 * @param owner
	 * @param title
	 */
	public TabPage(TabbedCanvas owner, String title) {
		this.title = title;
		this.owner = owner;
		this.commands = new Vector();
		System.out.println("created TABPAGE:"+title);
	}
	
	/**
	 * Requests a repaint of the owning canvas, even if this page is not visible.
	 * */
	public final void repaint () {
				// The owner only ever paints the selected page.
				owner.repaint();
	}
	
	/* Paints the page content below the tabs; called by the TabbedCanvas.
	 */
	protected abstract void paintContent (Graphics g);
	
	/** width of the canvas
	 * 
	 * @return int	of width
	 */
	protected static int getCanvasWidth () {
		// Set by the most recently constructed TabbedCanvas.
		return TabbedCanvas.canvasWidth;
	}
	
	protected static int getContentHeight () {
		return TabbedCanvas.contentHeight;
	}


	protected void onActivate () {};
	protected void onDeactivate () {};
	
	protected final TabbedCanvas getOwner () {
		return owner;
	}	
	
	/**
	 * Called by TabbedCanvas whenever a key is pressed. Return -1 if nothing is done, or else
	 * whatever is desired.
	 * 
	 * @return -1 when nothing is done (default)
	 */
	 protected int handleKey (int keyCode) {
		// Returning any value other than -1 keeps LEFT and RIGHT from switching tabs.
		return -1;
	}

	/**
	 * Called by TabbedCanvas whenever a key is released.
	 * 
	 * @return -1 when nothing is done (default)
	 */
	 protected int handleKeyReleased () {
		 // TabbedCanvas ignores this return value.
		 return -1;
	 }

	/**this is for adding command
	 * 
	 * @param cmd
	 */
	public final void addCommand (Command cmd) {
		// Duplicates are kept out of the list, but the owner is still asked to add the command
		// each time.
		if (!commands.contains(cmd)) {
			commands.addElement(cmd);
		}
		// Only the current page's commands are on the canvas; the others are added when their page
		// is activated.
		if (owner.isCurrentPage(this)) {
			owner.addCommand(cmd);	
		}
	}
	
	public final void removeCommand (Command cmd) {
		commands.removeElement(cmd);
		if (owner.isCurrentPage(this)) {
			owner.removeCommand(cmd);	
		}
	}
	
	public final void setCommandListener (CommandListener listener) {
		commandListener = listener;
	}
	
	protected final void paintScrollbar(Graphics g, int place, int slider, int whole) {
	
		int oldColor = g.getColor();
		
		//paint the scrollbar track
		g.setColor(0);
		g.drawLine(getCanvasWidth()-4, 0, getCanvasWidth()-4, getContentHeight());		
		
		//to be sure no division with 0 happens
		if (whole < slider) {
			whole = slider;
		}
		if (whole == 0) {
			whole = 1;
		}
		
		// For example, slider 50, whole 200 and content height 160 give a height of 40.
		int height = (slider * getContentHeight()) / whole;
		//at least 10 pixels
		if (height < 10) {
			height = 10;
		}
		
		// For example, place 100 with whole 200 and content height 160 gives 80.
		int sliderY = (place * getContentHeight()) / whole;
		//paint the slider
		g.setColor(TabPage.baseColor - 0x121212);
		// Seven columns whose ends are inset by |j-3| give rounded caps. Each column is 0x060606
		// lighter, ending at baseColor + 0x121212.
		for (int j = 0; j < 7; j++) {
			g.drawLine(getCanvasWidth()-7+j, sliderY+  Math.abs( 3-6+j), getCanvasWidth()-7+j, sliderY+height-Math.abs(3-6+j));
			g.setColor(g.getColor() + 0x060606);
		}	
		
		g.setColor(oldColor);
		
	}
	
}
