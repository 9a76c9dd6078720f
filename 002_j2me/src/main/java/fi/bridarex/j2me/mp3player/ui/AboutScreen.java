/*
 * A dialog that shows the application's about text as a scrollable list of lines. The constructor
 * builds the text, wraps it into an ItemList sized to the dialog width and works out how many
 * lines fit on one page. handleKey moves scrollOffset within those bounds, and paintContent draws
 * from scrollOffset onward, so the two share scrollOffset and linesPerPage.
 */
package fi.bridarex.j2me.mp3player.ui;

import fi.bridarex.j2me.logger.Logger;
import fi.bridarex.j2me.mp3player.Mp3Player;
import fi.bridarex.j2me.uiutils.Dialog;
import fi.bridarex.j2me.uiutils.Fonts;
import fi.bridarex.j2me.uiutils.components.ItemList;
import fi.bridarex.j2me.uiutils.tabs.TabHost;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class AboutScreen extends Dialog
{
	ItemList aboutText;
	Logger logger = Logger.getInstance("");
	
    public AboutScreen(int width, int height)
    {
        super("About");
        super.setSize(width, height);
        super.setIcon(new TabRenderer().drawTab(Image.createImage(width/2, Fonts.largeFont.getHeight() +3), 0xA7BFD4));
        logger.debug("test:"+ buildAboutText());
        aboutText = new ItemList(buildAboutText(), Fonts.largeFont, width -20);
        // Integer division gives whole lines only. An inner height of 100 px with a 16 px font
        // gives 6, and handleKey uses it as the page size when limiting downward scrolling.
        linesPerPage = innerHeight() / Fonts.largeFont.getHeight();
    }

    int linesPerPage = 0;
    int scrollOffset = 0;
    
    public final void paintContent (Graphics g)
    {
    	int column1 = 3;
    	    	
		g.setColor(0xFFFFFF);
		g.setFont(Fonts.largeFont);
		// Every line from scrollOffset to the end is drawn, and the first visible line lands at y
		// 0 of the content area.
		for (int i = scrollOffset; i < aboutText.getLineCount(); i++)
		{
			g.drawString(aboutText.getLine(i), column1, (i-scrollOffset) * TabHost.tabFont.getHeight(), Graphics.LEFT | Graphics.TOP);
		}
    }
    
    private static String buildAboutText()
    {
    	StringBuffer about = new StringBuffer();
    	about.append("GlassPlayer\n");
    	// getAppProperty returns null for a missing descriptor key, in which case the text reads
    	// "(null)".
    	about.append("("+Mp3Player.midlet.getAppProperty("MIDlet-Version")+")\n");
    	about.append("\n");
    	about.append("(c)Copyright:\n");
    	about.append("Alex Carter\n");
    	about.append("Graphics:\n");
    	about.append("Sam Rivers\n");
    	about.append(" \n");
    	about.append("Example Studio\n2007-2008\n");
    	about.append("www.studio.example");
    	return about.toString();
    }
    
    public final void handleKey(int key)
    {
		// Down scrolls only while lines remain below the current page: with 10 lines and 6 per
		// page, scrollOffset stops at 4. Up stops at 0.
		if (canvas.getGameAction(key) == Canvas.DOWN && aboutText.getLineCount() > scrollOffset + linesPerPage)
			scrollOffset++;
		else if (canvas.getGameAction(key) == Canvas.UP && scrollOffset > 0)
			scrollOffset--;
    }
    
}
