/*
 * A dialog that wraps its message into lines at the dialog width minus 20 pixels and draws them
 * from a scroll offset. Up and down keys move the offset one line; down works only while lines
 * remain below the page.
 */
package fi.bridarex.j2me.mp3player.ui;

import fi.bridarex.j2me.logger.Logger;
import fi.bridarex.j2me.uiutils.Dialog;
import fi.bridarex.j2me.uiutils.components.ItemList;
import fi.bridarex.j2me.uiutils.tabs.TabHost;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class MessageAlert extends Dialog {

	static Font messageFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);

	ItemList textView;
	int pageRows = 0;
	int scrollOffset = 0;
	String text;

	
	public MessageAlert(String text, int width, int height) {
		super(null);
		Logger.getInstance("");
		super.setSize(width, height);
		this.text = text;
		textView = new ItemList(this.text, messageFont, width-20);
		// Number of message-font lines that fit inside the dialog; for example, 100 pixels with a
		// 12 pixel font gives 8.
		pageRows = (innerHeight() / messageFont.getHeight());
	}
	
	/**
	 * Rewraps the text for the new width; pageRows is left unchanged.
	 */
	protected final void setSize(int width, int height) {
		this.width = width;
		this.height = height;
		textView = new ItemList(text, messageFont, width-20);
	}

	protected final void paintContent(Graphics g) {
		g.setColor(0xFFFFFF);
		g.setFont(messageFont);
		for (int i=scrollOffset; i < textView.getLineCount(); i++) {
			g.drawString(textView.getLine(i), 3, (i-scrollOffset) * TabHost.tabFont.getHeight(), Graphics.LEFT | Graphics.TOP);
		}
	}

	public final void handleKey(int keyCode) {
		if (canvas.getGameAction(keyCode) == Canvas.DOWN
				&& textView.getLineCount() > (scrollOffset + pageRows)) {
			scrollOffset++;
		} else if (canvas.getGameAction(keyCode) == Canvas.UP) {
			if (scrollOffset > 0) {
				scrollOffset--;
			}
		}
	}
}
