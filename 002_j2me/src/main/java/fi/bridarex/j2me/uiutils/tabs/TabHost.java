package fi.bridarex.j2me.uiutils.tabs;

import fi.bridarex.j2me.uiutils.UiCanvas;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class TabHost extends UiCanvas implements CommandListener 
{
	public static Font tabFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	public static int tabSpacing = 0;
	/**
	 * The tab strip is the font height plus 2 px.
	 */
	public static int tabHeight = tabFont.getHeight()+2;
	public static int tabTextColor = 2;
	/**
	 * These are static and read by Tab's static getters, so they hold the size of whichever host
	 * last set them.
	 */
	static int canvasWidth;
	static int contentHeight;
	Tab[] pages;
	int currentIndex = 0;
	boolean commandsEnabled;
	boolean wrapAround;
	Image activeTabImage;
	Image inactiveTabImage;
	TabPainter painter;

	public TabHost(int numTabs, TabPainter painter) {
		// Full screen mode is set before the size is read so the stored size matches the screen.
		super.setFullScreenMode(true);
		canvasWidth = super.getWidth();
		contentHeight = super.getContentHeight()-tabHeight;
		this.pages = new Tab[numTabs];
		this.painter = painter;
		
		// numTabs must be at least 1, because the image width is divided by it.
		createTabImages();
	}

	public final void addPage(Tab tab) {
		int free = 0;
		// Fills the first empty slot. Adding more than numTabs pages throws
		// ArrayIndexOutOfBoundsException.
		while (pages[free] != null) {
			free++;
		}
		pages[free] = tab;

		/*Add commands to canvas (for first page at creation)*/
		if (free == 0) {
			for (int i = 0; i < pages[0].commands.size(); i++) {
				super.addCommand((Command)pages[0].commands.elementAt(i));
			}
			pages[0].onShow();
		}

	}

	/**
	 * getWidth and getContentHeight give the content area; getHeight stays the real canvas
	 * height, which the phone lays the canvas out by.
	 */
	public final int getContentHeight() {
		return contentHeight;
	}

	public final int getWidth() {
		return canvasWidth;
	}

	// Creates the tab images and hands them to the painter
	private void createTabImages() {
		// Each tab image is the canvas width divided by the tab count. New images are handed to
		// the painter whenever they are recreated.
		activeTabImage = Image.createImage(getWidth() / pages.length, TabHost.tabHeight);
		inactiveTabImage = Image.createImage(getWidth() / pages.length, TabHost.tabHeight);
		
		if (painter != null) {
			painter.drawInactiveTab(inactiveTabImage);
			painter.drawActiveTab(activeTabImage);
		}
	}

	protected final void paintContent(Graphics g) {
		// If the canvas size has changed, the sizes are recomputed and the tab images rebuilt.
		if( super.getWidth() != canvasWidth ||
			super.getContentHeight()-tabHeight != contentHeight ) {
			canvasWidth = super.getWidth();
			contentHeight = super.getContentHeight()-tabHeight;
			createTabImages();
		}
		
		/*Draw title(s) above the child component*/
		paintTitle(g);

		/*Translate the graphics context below the tab titles*/
		g.translate(0, TabHost.tabHeight);

		/*Paint the child*/
		int before = g.getColor();
		// The page paints with the origin at the top of the content area; the translation is
		// undone afterwards.
		pages[currentIndex].paintContent(g);

		/*Revert the translation to initial*/
		g.translate(0, -tabHeight);
		g.setColor(before);
	}

	private void paintTitle(Graphics g) {
		int tabWidth = getWidth()/pages.length - tabSpacing;
		int x = 0;

		//Background
		g.setColor(0xffffff);
		g.fillRect(0, 0, getWidth(), getContentHeight());
		g.setFont(tabFont);

		//Draw the tab(s)
		tabLoop:
		for (int i = 0; i < pages.length; i++) {
			// Pages fill slots in order, so the first empty slot ends the list.
			if (pages[i] == null) {
				break tabLoop;
			}

			//If active, draw the tab image in active color
			if (i == currentIndex) {
				g.drawImage(activeTabImage, x, 0, Graphics.LEFT | Graphics.TOP);
			} else {
				g.drawImage(inactiveTabImage, x, 0, Graphics.LEFT | Graphics.TOP);
			}
			
			g.setColor(TabHost.tabTextColor);
			g.drawString(pages[i].title, x+3, 0, Graphics.LEFT | Graphics.TOP);
			
			x += tabWidth + tabSpacing;
		}
	}

	protected void onKeyPressed(int key) {
		int gameAction = getGameAction(key);
		// The current page sees the key first, and only -1 allows a flip. A flip removes the old
		// page's commands, calls onHide, moves the index, then adds the new page's commands and
		// calls onShow. With wrap-around the last and the first page are neighbours.
		int retval = pages[currentIndex].handleKey(key);
		// Pages fill slots in order, so count is the number of pages added.
		int count = 0;
		while (count < pages.length && pages[count] != null) count++;
		if (retval == -1) {
			if (gameAction == Canvas.RIGHT && (currentIndex < count-1 || wrapAround)) {
				showPage((currentIndex + 1) % count);
			} else if (gameAction == Canvas.LEFT && (currentIndex > 0 || wrapAround)) {
				showPage((currentIndex + count - 1) % count);
			}
		}
		super.repaint();
	}

	public final void showPage(int index) {
		for (int i = 0; i < pages[currentIndex].commands.size(); i++) {
			super.removeCommand((Command)pages[currentIndex].commands.elementAt(i));
		}
		pages[currentIndex].onHide();
		currentIndex = index;
		for (int i = 0; i < pages[currentIndex].commands.size(); i++) {
			super.addCommand((Command)pages[currentIndex].commands.elementAt(i));
		}
		pages[currentIndex].onShow();
		super.repaint();
	}

	public final void setWrapAround(boolean wrap) {
		wrapAround = wrap;
	}
	
	public final void setCommandsEnabled(boolean t) {
		commandsEnabled = t;
	}

	protected final void onKeyReleased(int key) {
		pages[currentIndex].onSelect();
		super.repaint();
	 }
	
	public final void commandAction(Command c, Displayable d) {
		// Commands are forwarded only when enabled, which is off by default, and only to the
		// current page's listener.
		if (commandsEnabled) {
			if (pages[currentIndex].commandListener != null) {
				pages[currentIndex].commandListener.commandAction(c, d);
			}
		}
	}

	public final boolean isCurrentPage(Tab page) {
		// Compares by identity, not by equals.
		if (page == pages[currentIndex]) {
			return true;
		} else {
			return false;
		}
	}
}
