package fi.bridarex.j2me.mp3player.ui;

import fi.bridarex.j2me.uiutils.Popup;
import fi.bridarex.j2me.uiutils.SoftKeyCanvas;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Popup for choosing a play time in 5 minute steps and whether to shut down when the time is up.
 */
public final class SleepTimerScreen extends Popup {

	int lastAction = 0;
	Font labelFont;
	Font timeFont;
	/**
	 * How many minutes to play
	 */
	int minutes = 0;
	/**
	 * Whether to shut down the application when time is up
	 */
	boolean shutDown = false;
	Image checkedIcon;
	Image uncheckedIcon;
	public SleepTimerScreen(int width, int height) {
		super("Sleep Timer", width, height);

		labelFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		timeFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);

		try {
			if(labelFont.getHeight() < 11) {
				checkedIcon = Image.createImage("/checked9x9.png");
				uncheckedIcon = Image.createImage("/unchecked9x9.png");
			}
			else {
				uncheckedIcon = Image.createImage("/unchecked.png");
				checkedIcon = Image.createImage("/checked.png");
			}
		} catch (IOException e) {
			/**
			 * When images cannot be loaded blank fallback images of the same
			 * size are created, so getting an exception will not be fatal.
			 */
			if(labelFont.getHeight() < 11) {
				checkedIcon =  Image.createImage(9,9);
				uncheckedIcon =  Image.createImage(9,9);
			}
			else {
				checkedIcon =  Image.createImage(15,15);
				uncheckedIcon =  Image.createImage(15,15);
			}
			// Also print the stack trace
			e.printStackTrace();
		}
		super.setHeaderImage( new TabRenderer().drawTabOnColor(Image.createImage(width*2/3,labelFont.getHeight()+3), 0xa7bfd4));
	}

	public final void handleKey(int keyCode) {

		
		// Kept so paint() can highlight the arrow pressed last. onShown() clears it.
		lastAction = screen.getGameAction(keyCode);
		// Division truncates toward zero, so a value off a 5 minute boundary snaps down to one,
		// e.g. 12 - 5 = 7 becomes 5. Together with the > 0 guard this keeps minutes from going
		// negative.
		if(lastAction == Canvas.LEFT && minutes > 0 ) {
			minutes -= 5;
			if(minutes%5 != 0)
				minutes = (minutes/5)*5;
		}
		// There is no upper limit on the time.
		if(lastAction == Canvas.RIGHT ) {
			minutes += 5;
			if(minutes%5 != 0)
				minutes = (minutes/5)*5;
		}
		if(lastAction == Canvas.FIRE) {
			shutDown = !shutDown;
		}
	}
	public final void onShown () {
		lastAction = 0;// Clear the arrow highlight
		screen.repaint();

	}
	protected final void paint(Graphics g) {
		// Set color for the font
		g.setColor(SoftKeyCanvas.foregroundColor);
		g.setFont(labelFont);
		// The label is offset by the icon width plus 3 and uses the same bottom line as the
		// checkbox drawn below.
		g.drawString("Shut down", (getInnerWidth()/10)+checkedIcon.getWidth()+3, getInnerHeight()-2,  Graphics.BOTTOM| Graphics.LEFT);
		g.drawString("Play for:", getInnerWidth()/10, getInnerHeight()/10, Graphics.TOP| Graphics.LEFT);
		/**
		 * Draw arrow icons to right and left
		 */
		/**
		 * Draw faded backgrounds for the arrows. When the previous action for this icon was some arrow
		 * set the appropriate background colour for the arrow
		 */
		g.setColor(0xa7bfd4);
		// These lighter, slightly larger triangles are drawn first and show as a faded border
		// around each arrow.
		g.fillTriangle(getInnerWidth()/10-3, getInnerHeight()/2, getInnerWidth()/7+2, getInnerHeight()*2/5-2, getInnerWidth()/7+2, getInnerHeight()*3/5+2);
		g.fillTriangle(getInnerWidth()-(getInnerWidth()/10)+3, getInnerHeight()/2, getInnerWidth()-getInnerWidth()/7-2, getInnerHeight()*2/5-2, getInnerWidth()-getInnerWidth()/7-2, getInnerHeight()*3/5+2);

		// The arrow pressed last takes the background colour, so only its faded border stays
		// visible.
		if(lastAction != Canvas.LEFT)
			g.setColor(SoftKeyCanvas.foregroundColor);
		else
			g.setColor(0xa7bfd4);
		g.fillTriangle(getInnerWidth()/10, getInnerHeight()/2, getInnerWidth()/7, getInnerHeight()*2/5+2, getInnerWidth()/7, getInnerHeight()*3/5-2);
		if(lastAction != Canvas.RIGHT)
			g.setColor(SoftKeyCanvas.foregroundColor);
		else
			g.setColor(0xa7bfd4);
		g.fillTriangle(getInnerWidth()-(getInnerWidth()/10), getInnerHeight()/2, getInnerWidth()-getInnerWidth()/7, getInnerHeight()*2/5+2, getInnerWidth()-getInnerWidth()/7, getInnerHeight()*3/5-2);

		// Draw the running time
		g.setFont(timeFont);
		g.setColor(SoftKeyCanvas.foregroundColor);
		// Formatted as h:mm:00, e.g. 125 minutes shows "2:05:00".
		g.drawString((minutes / 60) + ":" + (minutes % 60 < 10 ? "0"+(minutes%60) : ""+(minutes%60)) + ":00", getInnerWidth()/2, (getInnerHeight()-timeFont.getHeight())/2, Graphics.TOP| Graphics.HCENTER);

		if(shutDown) {
			g.drawImage(checkedIcon, getInnerWidth()/10, getInnerHeight()-2, Graphics.BOTTOM| Graphics.LEFT);
		}
		else {
			g.drawImage(uncheckedIcon, getInnerWidth()/10, getInnerHeight()-2, Graphics.BOTTOM| Graphics.LEFT);
		}

	}
}
