/*
 * A popup that shows a fixed block of credits and version text, wrapped to the popup width minus
 * 20 pixels, and scrolls it one line at a time. The constructor wraps the text and works out how
 * many lines fit in the inner height. handleKey moves scrollOffset within the limits that count
 * sets, and paint draws the lines starting from scrollOffset.
 */
package fi.bridarex.j2me.mp3player.ui;

import fi.bridarex.j2me.logger.Logger;
import fi.bridarex.j2me.mp3player.Mp3Player;
import fi.bridarex.j2me.uiutils.Fonts;
import fi.bridarex.j2me.uiutils.Popup;
import fi.bridarex.j2me.uiutils.components.TextWrapper;
import fi.bridarex.j2me.uiutils.tabs.TabbedCanvas;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class AboutScreen extends Popup {
	Logger log = Logger.getInstance("");
	TextWrapper textList;
	int linesPerPage = 0;
	int scrollOffset = 0;
	
	public AboutScreen(int width,int height) {
		super("About");
		super.setSize(width ,height);
		// Try to create a glare imagebar
		Image headerImage = Image.createImage(width/2, Fonts.plainFont.getHeight()+3);
		super.setHeaderImage(new TabRenderer().drawTabOnColor(headerImage, 0xA7BFD4));
		log.debug("XMX0XMX"+buildAboutText());
		textList = new TextWrapper(buildAboutText(), Fonts.plainFont, width - 20);
		// Integer division rounds down, so only whole lines count: an inner height of 100 with a
		// 14 px font gives 7 lines per page.
		linesPerPage = getInnerHeight() / Fonts.plainFont.getHeight();
		try {
			// The tiled background comes from a resource in the JAR; if it cannot be read, the
			// stack trace is printed and the popup still opens without it.
			setTileImage(Image.createImage("/darkshade32x32.png"));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void paint(Graphics g) {
		// paint TextList
		g.setColor(0xffffff);
		g.setFont(Fonts.plainFont);
		// Each line's y is (i - scrollOffset) times the font height, so the first visible line is
		// drawn at the top, y = 0.
		for (int i=scrollOffset;i<textList.getLineCount();i++) {
			g.drawString(textList.getLine(i),3,(i-scrollOffset)*TabbedCanvas.tabFont.getHeight(),Graphics.LEFT|Graphics.TOP);
		}
	}

	private static String buildAboutText() {
		StringBuffer sb = new StringBuffer();
		sb.append( "GlassPlayer Demo\n" );
		// The version is read from the MIDlet's application properties, so Mp3Player.instance must
		// be set before this popup is built.
		sb.append( "("+Mp3Player.instance.getAppProperty("MIDlet-Version")+")\n" );
		sb.append( "\n" );
		sb.append( "(c)Copyright:\n" );
		sb.append( "John Doe\n" );
		sb.append( "Graphics:\n" );
		sb.append( "Jane Roe\n" );
		sb.append( " \n" );
	    sb.append( "Example Studio\n" );
	    sb.append( "2007-2008\n" );
	    sb.append( "www.vendor.example" );
		return sb.toString();
	}
	
	public void handleKey(final int iKeyCode) {
		int iAction = screen.getGameAction(iKeyCode);
		// DOWN scrolls only while lines remain below the visible page: with 12 lines and 7 per
		// page, the offset stops at 5. UP stops at 0, and all other keys are ignored.
		if (iAction == screen.DOWN && textList.getLineCount()>scrollOffset+linesPerPage)
			scrollOffset++;
		else if (iAction == screen.UP && scrollOffset>0)
			scrollOffset--;
	}
}
