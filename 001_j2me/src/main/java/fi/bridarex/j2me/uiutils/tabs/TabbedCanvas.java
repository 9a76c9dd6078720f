/*
 * Shows a fixed number of TabPage objects on a full-screen canvas, drawing a strip of tab images
 * with titles above the selected page's content. A key press goes to the selected page first, and
 * only if it returns -1 do LEFT and RIGHT game actions switch pages. Switching swaps the commands
 * shown on the canvas and calls onDeactivate on the old page and onActivate on the new one. The
 * static canvasWidth and contentHeight set here are what TabPage's size helpers return. At least
 * one page must be added before painting, since paintCanvas uses pages[selectedIndex].
 */
package fi.bridarex.j2me.uiutils.tabs;

import fi.bridarex.j2me.uiutils.AppCanvas;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class TabbedCanvas extends AppCanvas implements CommandListener{

	public static Font tabFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN,
			Font.SIZE_SMALL);

	public static int tabSpacing = 0; // pixels
	public static int tabHeight = tabFont.getHeight()+2;
	public static int tabTextColor = 2;

	/**
	 * These are static, so the most recently built canvas sets them for every instance and for
	 * TabPage.
	 */
	static int canvasWidth, contentHeight;

	TabPage pages[];
	int selectedIndex = 0;
	boolean forwardCommands;

	Image selectedTabImage, unselectedTabImage;

	/**
	 * @param tabCount
	 *            maximum number of tabs
	 */
	public TabbedCanvas(int tabCount, TabImageStyle userStyle) {
		super.setFullScreenMode(true);
		// The super versions are used because getWidth below returns the stored
		// value; contentHeight leaves room for the tab strip and the soft-key bar.
		canvasWidth = super.getWidth();
		contentHeight = super.getHeight() - tabHeight - softKeyHeight;
		
		pages = new TabPage[tabCount];
		// Each tab image is the width divided by the tab count, using integer division: 240 px
		// with 3 tabs gives 80 px images.
		selectedTabImage = Image.createImage(getWidth() / pages.length,
				tabHeight);
		unselectedTabImage = Image.createImage(getWidth() / pages.length,
				tabHeight);
		if (userStyle != null) {
			// Return values are ignored, so a style can only change the tabs by drawing onto these
			// mutable images.
			userStyle.styleUnselected(unselectedTabImage);
			userStyle.styleSelected(selectedTabImage);
		}

	}

	public final void addPage(TabPage page) {
		int i = 0;
		// Finds the first empty slot; adding more than tabCount pages runs past the array and
		// throws ArrayIndexOutOfBoundsException.
		for (i = 0; pages[i] != null; i++)
			;
		pages[i] = page;
		// make it active if it is first
		if (i == 0) {
			for (int j = 0; j < pages[0].commands.size(); j++) {
				super.addCommand((Command) pages[0].commands.elementAt(j));
			}
			pages[0].onActivate();
		}
	}



	public final int getWidth () {
		return canvasWidth;
	}

	protected final void paintCanvas(Graphics g) {
		//tabs

		paintTabs(g);

		//content
		g.translate(0, tabHeight);
		int oldColor = g.getColor();

		pages[selectedIndex].paintContent(g);

		g.translate(0, -tabHeight);
		g.setColor(oldColor);
	}
	
	
	private void paintTabs(Graphics g) {
		int indent = 0;
		int width = (getWidth() / pages.length) - tabSpacing;
		g.setColor(0xffffff);
		g.fillRect(0, 0, getWidth(), getHeight());
		g.setFont(tabFont);
		for (int i = 0; i < pages.length; i++) {
			// Drawing stops at the first empty slot, so unfilled tabs leave blank space.
			if (pages[i] == null) {
				return;
			}
			if (i == selectedIndex) {
				g.drawImage(selectedTabImage, indent, 0, Graphics.TOP
						| Graphics.LEFT);
			} else {
				g.drawImage(unselectedTabImage, indent, 0, Graphics.TOP
						| Graphics.LEFT);
			}
			g.setColor(tabTextColor);
			g.drawString(pages[i].title, indent + 3, 0, Graphics.TOP
					| Graphics.LEFT);
			indent = indent + width + tabSpacing;
		}
	}

	protected final void handleKey(int keyCode) {

		int action = super.getGameAction(keyCode);

		// Any return value other than -1 means the page used the key, and no tab switch happens.
		if (pages[selectedIndex].handleKey(keyCode) == -1) {
			if (action == RIGHT && (selectedIndex < pages.length - 1)) {
				// remove pages old commands
				for (int i = 0; i < pages[selectedIndex].commands.size(); i++) {
					super.removeCommand((Command) pages[selectedIndex].commands
							.elementAt(i));
				}

				pages[selectedIndex].onDeactivate();
				selectedIndex++;
				// add pages new commands
				for (int i = 0; i < pages[selectedIndex].commands.size(); i++) {
					super.addCommand((Command) pages[selectedIndex].commands
							.elementAt(i));
				}
				pages[selectedIndex].onActivate();
			} else if (action == LEFT && (selectedIndex > 0)) {

				// remove pages old commands
				for (int i = 0; i < pages[selectedIndex].commands.size(); i++) {
					super.removeCommand((Command) pages[selectedIndex].commands
							.elementAt(i));
				}
				pages[selectedIndex].onDeactivate();
				selectedIndex--;
				// add pages new commands
				for (int i = 0; i < pages[selectedIndex].commands.size(); i++) {
					super.addCommand((Command) pages[selectedIndex].commands
							.elementAt(i));
				}
				pages[selectedIndex].onActivate();
			}
		}
		// A repaint is requested after every key, whether or not anything changed.
		super.repaint();
	}

	/**
	 * if set to true (false by default), commands are routed to the
	 * CommandListener of the current page.
	 * 
	 * 
	 * @param b - true if activated
	 */
	public final void setForwardCommands (boolean b) {
		forwardCommands = b;
	}
	
	protected final void keyReleased(int key) {
		pages[selectedIndex].handleKeyReleased();
		super.repaint();
	}
	
	
	public final void commandAction(Command cmd, Displayable disp) {
		// A command is dropped unless forwarding is on and the current page has a listener.
		if (forwardCommands && pages[selectedIndex].commandListener != null) {
			pages[selectedIndex].commandListener.commandAction(cmd, disp);
		}
		
	}
	
	/** 
	 * 
	 * @return true if tabPage is shown
	 */
	public final boolean isCurrentPage(TabPage tab) {
		// This compares identity, not equals.
		if (tab == pages[selectedIndex]) {
			return true;
		}
		return false;
	}
	
}
