/*
 * paint draws the subclass content first, then the top dialog, then the soft-key bar, so the bar
 * stays visible over a dialog. keyPressed sends each key to the first taker in this order: the top
 * dialog, then the open menu, then the soft keys, and last handleKey. It repaints after every key.
 * Commands are kept in one Vector and split into navigation and menu groups again on every paint
 * and every key. Only the first navigation command is bound to a key. Dialogs form a stack; only
 * the top one is drawn or gets keys.
 */
package fi.bridarex.j2me.uiutils;

import java.util.Stack;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Full-screen canvas that draws and handles its own soft-key bar: a full-screen canvas gets its
 * soft keys as key codes -6 and -7, never as Commands. Navigation commands (BACK, EXIT, CANCEL,
 * STOP) go on one soft key; the others go on the other key, through a menu when there are
 * several. Dialogs are shown on top of the content.
 */
public abstract class AppCanvas extends Canvas {

	/**
	 * Compared with the raw keyCode in keyPressed, before any game-action mapping.
	 */
	public static final int LEFT_SOFT_KEY = -6;
	public static final int RIGHT_SOFT_KEY = -7;

	/** Soft-key bar and menu background. */
	public static int selectionColor = 0x999999;
	/** Soft-key bar and menu text. */
	public static int textColor = 0;

	/**
	 * Used for the soft-key bar and the menu, and it sets softKeyHeight.
	 */
	static Font font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);

	/**
	 * Dialog subtracts this value so that it centres itself in the space above the bar.
	 */
	public static final int softKeyHeight = font.getHeight() + 2;

	/** false: menu on the left soft key, navigation on the right; true swaps them. */
	static boolean optimizedLayout = true;

	/**
	 * Kept in the order they were added, without duplicates; the lookups read it while holding its
	 * lock.
	 */
	Vector commands = new Vector();
	/**
	 * Receives soft-key and menu commands; a dialog's commands go to that dialog's own listener
	 * instead.
	 */
	CommandListener commandListener;
	Stack dialogs = new Stack();

	/**
	 * menuIndex indexes the list that menuCommands() rebuilds, not the commands Vector itself.
	 */
	boolean menuOpen;
	int menuIndex;

	public static void setOptimizedLayout(boolean optimized) {
		optimizedLayout = optimized;
	}

	protected abstract void paintCanvas(Graphics g);

	/** Keys that neither a dialog, the menu nor the soft keys take. */
	protected abstract void handleKey(int keyCode);

	protected void paint(Graphics g) {
		paintCanvas(g);
		if (!dialogs.empty()) {
			((Dialog) dialogs.peek()).paint(g);
		}
		paintSoftKeys(g);
	}

	private static boolean isNavigation(Command c) {
		int type = c.getCommandType();
		return type == Command.BACK || type == Command.EXIT || type == Command.CANCEL
				|| type == Command.STOP;
	}

	/**
	 * Builds a new Vector on each call, holding the non-navigation commands in the order they were
	 * added.
	 */
	private Vector menuCommands() {
		Vector menu = new Vector();
		synchronized (commands) {
			for (int i = 0; i < commands.size(); i++) {
				if (!isNavigation((Command) commands.elementAt(i))) {
					menu.addElement(commands.elementAt(i));
				}
			}
		}
		return menu;
	}

	/**
	 * Returns the first navigation command; any later ones never reach a key.
	 */
	private Command navigationCommand() {
		synchronized (commands) {
			for (int i = 0; i < commands.size(); i++) {
				if (isNavigation((Command) commands.elementAt(i))) {
					return (Command) commands.elementAt(i);
				}
			}
		}
		return null;
	}

	/**
	 * The bar shows one of three sets of labels: the top dialog's commands, Select and Back while
	 * the menu is open, or the menu and navigation labels.
	 */
	private void paintSoftKeys(Graphics g) {
		int w = getWidth();
		int h = getHeight();
		String left = null, right = null;
		g.setFont(font);
		if (!dialogs.empty()) {
			Dialog d = (Dialog) dialogs.peek();
			left = d.leftCommand == null ? null : d.leftCommand.getLabel();
			right = d.rightCommand == null ? null : d.rightCommand.getLabel();
		} else if (menuOpen) {
			left = "Select";
			right = "Back";
			Vector menu = menuCommands();
			int menuWidth = 0;
			for (int i = 0; i < menu.size(); i++) {
				// The menu is as wide as its widest label plus 6 pixels, leaving 3 pixels on each
				// side for the text drawn at x + 3.
				menuWidth = Math.max(menuWidth, font.stringWidth(((Command) menu.elementAt(i)).getLabel()) + 6);
			}
			// The menu opens on the same side as the key that opens it.
			int x = optimizedLayout ? w - menuWidth : 0;
			// Items stack upward from the bar. For example, h 320, a 14-pixel bar and three
			// 12-pixel items put the first item at y 270.
			int y = h - softKeyHeight - menu.size() * font.getHeight();
			for (int i = 0; i < menu.size(); i++) {
				g.setColor(i == menuIndex ? 0x505050 : selectionColor);
				g.fillRect(x, y + i * font.getHeight(), menuWidth, font.getHeight());
				g.setColor(textColor);
				g.drawString(((Command) menu.elementAt(i)).getLabel(), x + 3, y + i * font.getHeight(),
						Graphics.LEFT | Graphics.TOP);
			}
		} else {
			Vector menu = menuCommands();
			// Several menu commands share one "Options" key; a single one shows its own label.
			String menuLabel = menu.size() > 1 ? "Options"
					: menu.size() == 1 ? ((Command) menu.elementAt(0)).getLabel() : null;
			Command nav = navigationCommand();
			String navLabel = nav == null ? null : nav.getLabel();
			left = optimizedLayout ? navLabel : menuLabel;
			right = optimizedLayout ? menuLabel : navLabel;
		}
		g.setColor(selectionColor);
		g.fillRect(0, h - softKeyHeight, w, softKeyHeight);
		g.setColor(textColor);
		if (left != null) {
			g.drawString(left, 2, h - 1, Graphics.LEFT | Graphics.BOTTOM);
		}
		if (right != null) {
			g.drawString(right, w - 2, h - 1, Graphics.RIGHT | Graphics.BOTTOM);
		}
	}

	private void fire(Command c) {
		if (commandListener != null) {
			commandListener.commandAction(c, this);
		}
	}

	protected void keyPressed(int keyCode) {
		boolean left = keyCode == LEFT_SOFT_KEY;
		boolean right = keyCode == RIGHT_SOFT_KEY;
		// While a dialog is open it takes every key. A soft key with no command does nothing, and
		// any other key goes to handleScrollKey.
		if (!dialogs.empty()) {
			Dialog d = (Dialog) dialogs.peek();
			Command c = left ? d.leftCommand : right ? d.rightCommand : null;
			if (c != null && d.listener != null) {
				d.listener.commandAction(c, this);
			} else if (!left && !right) {
				d.handleScrollKey(keyCode);
			}
		} else if (menuOpen) {
			Vector menu = menuCommands();
			// Soft keys are not passed to getGameAction; action 0 matches none of UP, DOWN or
			// FIRE.
			int action = (left || right) ? 0 : getGameAction(keyCode);
			if (action == UP && menuIndex > 0) {
				menuIndex--;
			} else if (action == DOWN && menuIndex < menu.size() - 1) {
				menuIndex++;
			} else if (right) {
				menuOpen = false;
			} else if (left || action == FIRE) {
				menuOpen = false;
				if (menuIndex < menu.size()) {
					fire((Command) menu.elementAt(menuIndex));
				}
			}
		} else if (left || right) {
			// True when the key pressed is the menu key: the left key when optimizedLayout is
			// false, the right key when it is true.
			if (left != optimizedLayout) {
				Vector menu = menuCommands();
				if (menu.size() == 1) {
					fire((Command) menu.elementAt(0));
				} else if (menu.size() > 1) {
					menuOpen = true;
					menuIndex = 0;
				}
			} else if (navigationCommand() != null) {
				fire(navigationCommand());
			}
		} else {
			handleKey(keyCode);
		}
		// Repaints after every key, whether or not anything changed.
		repaint();
	}

	public void addCommand(Command c) {
		// Adding a command that is already present changes nothing but still repaints.
		if (!commands.contains(c)) {
			commands.addElement(c);
		}
		repaint();
	}

	public void removeCommand(Command c) {
		commands.removeElement(c);
		repaint();
	}

	public void setCommandListener(CommandListener l) {
		commandListener = l;
	}

	/** Shows d over the content until hideDialog. Worker threads call it too. */
	public void showDialog(Dialog d) {
		// The parent must be set before the dialog is painted, because Dialog.paint centres itself
		// on it.
		d.parent = this;
		dialogs.push(d);
		repaint();
	}

	public void hideDialog() {
		if (!dialogs.empty()) {
			dialogs.pop();
		}
		repaint();
	}
}
