package fi.bridarex.j2me.uiutils;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;

/**
 * A box shown over an AppCanvas, centred above its soft-key bar. Its two commands go on the soft
 * keys and reach its listener; other keys go to handleScrollKey.
 */
public abstract class Dialog {

	public static int frameColor = 0x999999;

	static final int border = 3;

	protected int width;
	protected int height;

	/** The canvas showing this dialog, set by AppCanvas.showDialog. */
	protected AppCanvas parent;

	String title;

	Command leftCommand;
	Command rightCommand;
	CommandListener listener;

	public Dialog(String title) {
		this.title = title;
	}

	protected void setSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	/** Height of the body inside the frame. */
	protected int getBodyHeight() {
		return height - 2 * border;
	}

	/** Paints the body; the origin is at its top left corner and the clip is the body. */
	protected abstract void renderMessage(Graphics g);

	public abstract void handleScrollKey(int keyCode);

	public final void setCommands(Command left, Command right) {
		leftCommand = left;
		rightCommand = right;
	}

	public final void setCommandListener(CommandListener l) {
		listener = l;
	}

	/** The body is drawn dark, in frameColor, under a white edge. */
	public void paint(Graphics g) {
		int x = (parent.getWidth() - width) / 2;
		int y = (parent.getHeight() - AppCanvas.softKeyHeight - height) / 2;
		g.setColor(frameColor);
		g.fillRect(x, y, width, height);
		g.setColor(0xffffff);
		g.drawRect(x + 1, y + 1, width - 3, height - 3);
		if (title != null) {
			g.drawString(title, x + border, y, Graphics.LEFT | Graphics.BOTTOM);
		}
		g.translate(x + border, y + border);
		g.setClip(0, 0, width - 2 * border, getBodyHeight());
		renderMessage(g);
		g.translate(-(x + border), -(y + border));
		g.setClip(0, 0, parent.getWidth(), parent.getHeight());
	}
}
