/*
 * Draws a full-screen canvas with an optional title bar, subclass content, a modal popup stack and
 * a bottom soft-key row, and routes key presses among them. keyPressed first settles the soft-key
 * codes, then handleKey offers the key to the topmost popup, then to an open command menu, then to
 * the soft keys; only unconsumed keys with no menu open reach onKeyAction. addCommand sorts
 * commands by priority into either the single leftCommand slot or the commands list, which
 * paintSoftKeys shows as one label, an Options label or a drop-down menu. The popup stack, colors,
 * labels and key codes are static, so every instance shares them.
 */
package fi.bridarex.j2me.uiutils;

import java.util.Stack;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import fi.bridarex.j2me.logger.Logger;

/**
 * Canvas which has soft keys and options and popupscreens.
 */
public abstract class SoftKeyCanvas extends Canvas implements Runnable {
	Logger logger = Logger.getInstance();
	
	public static int backgroundColor = 0x00ffffff;
	public static int foregroundColor = 0x00000000;
	public static int labelOffset = 0;
	/**
	 * Static, so a popup pushed from one canvas stays on top for every canvas instance; only the
	 * top element is painted or receives keys.
	 */
	private static Stack screenStack = new Stack ();
	public static String optionsLabel = "Options";
	public static String selectLabel = "Select";
	public static String backLabel = "Back";
	/**
	 * Set from the shared font in each constructor; the soft-key row is this tall, and the content
	 * height also subtracts it.
	 */
	private static int fontHeight;
	protected Vector commands;
	protected Command leftCommand;
	private static Font font = Font.getDefaultFont();
	protected CommandListener commandListener;
	TitleBar title;
	/**
	 * Zero means no menu is open; handleKey and activateCommand raise it, and closeSubMenu lowers
	 * it by one.
	 */
	private int subMenuLevel = 0;
	int selectedIndex = 0;
	private int menuX = 0;
	static int menuAlignment   = Graphics.LEFT;
	int menuWidth = 0, menuHeight = 0;
	Image highlightImage;
	/**
	 * Milliseconds between self-scheduled repaints; while it is zero, paint never queues run.
	 */
	private int repaintDelay   = 0; 
	static Display display     = null;
	static boolean leftKeyPrimary = true;
	/**
	 * Defaults used until initKeyCodes sees a key code of -22 or 22 and switches to that pair.
	 */
	static int leftSoftKeyCode = -6;
	static int rightSoftKeyCode = -7;
	static boolean keyCodesInitialized = false;
	
	/**
	 * When the left key is primary, the menu opens from the right key, so it is also
	 * right-aligned; false leaves the alignment unchanged.
	 */
	public static void setLeftKeyPrimary(boolean leftKeyPrimary) {
		SoftKeyCanvas.leftKeyPrimary = leftKeyPrimary;
		if(leftKeyPrimary)
			SoftKeyCanvas.setMenuAlignment(Graphics.RIGHT);
	}
	
	/**
	 * Constructor.
	 */
	public SoftKeyCanvas() {
		setFullScreenMode(true);
		commands = new Vector ();
		fontHeight = font.getHeight();
	}

	/** 
	 * Paint details: actual contents and soft keys 
	 */
	protected final void paint(Graphics g) {
		// Content is drawn below the title, and the translation is reset afterwards so the popup
		// offset is computed from the origin.
		if(title != null)
                    g.translate(0, title.height);
		paintContent(g);
		g.translate(-g.getTranslateX(), -g.getTranslateY());
		if (screenStack.isEmpty() == false) {
			Popup popup = (Popup)screenStack.peek();
			// Aligns the popup's bottom edge with the bottom of the content area, which starts below
			// the title: content 284 high and popup 100 high gives an offset of 184 plus the title height.
			g.translate(0, -(popup.height - getContentHeight()) + (title == null ? 0 : title.height));
			popup.paintFrame(g);
		}
		g.translate(-g.getTranslateX(), -g.getTranslateY());
		// Title and soft keys are drawn last so they stay on top of the content and any popup.
		g.setFont(font);
		paintTitle(g);
		paintSoftKeys(g);
		// Self-driven repaint loop that runs only while no popup or menu shows: paint queues run,
		// and run repaints and sleeps, which comes back here.
		if (subMenuLevel == 0 && screenStack.isEmpty()) {
			if (repaintDelay > 0 && display != null) {
				display.callSerially(this);
			}
		}
	}
        
	public final void run() {
		// The same condition is rechecked because a popup or menu may have opened after run was
		// queued.
		if (subMenuLevel == 0 && screenStack.isEmpty()) {
			this.repaint();
			try {
				Thread.sleep(repaintDelay);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	
	public int getContentHeight() {
		int titleHeight = title == null ? 0 : title.height;
		// Worked example: a 320-high canvas with a 16-high font and an 18-high title leaves
		// 320-16-2-18 = 284; the two extra pixels are the separator lines above the soft keys.
		return (super.getHeight() - fontHeight - 2 - titleHeight);
	}
	
	/** 
	 * Override this in your sub class to draw your content. 
	 * @param g Graphics to use while painting 
	 */
	protected abstract void paintContent(Graphics g);

	/** Sets title for this SoftKeyCanvas */
	public final void setTitle(String strTitle) {
		title = TitleBar.create(font, strTitle);
	}

	private void paintTitle(Graphics g) {
		if(title != null)
			title.paintBar(g);
	}
	
	private void paintSoftKeys(Graphics g) {
		g.setColor(backgroundColor);
		g.setFont(font);
		g.fillRect(0, super.getHeight() - fontHeight, super.getWidth(), fontHeight);
		g.setColor(g.getColor()+0x00111111);
		g.drawLine(0, super.getHeight()- fontHeight - 1, super.getWidth(), super.getHeight() - fontHeight - 1);
		g.setColor(g.getColor()+0x00111111);
		g.drawLine(0, super.getHeight() - fontHeight - 2, super.getWidth(), super.getHeight() - fontHeight - 2);
		// Text color
		g.setColor(foregroundColor);
		// Draw left & right
		if (screenStack.isEmpty() == false) {
			Popup popup = (Popup)screenStack.peek();
			if (popup.rightCommand != null)
					g.drawString(popup.rightCommand.getLabel(), 
							super.getWidth() - 1, super.getHeight() - 1, Graphics.RIGHT | Graphics.BOTTOM);
				if (popup.leftCommand != null)
					g.drawString(popup.leftCommand.getLabel(), 
							1, super.getHeight() - 1, Graphics.LEFT | Graphics.BOTTOM);
		} else if (subMenuLevel == 0) {
			if (leftCommand != null) {
				if(leftKeyPrimary)
					g.drawString(leftCommand.getLabel(), 1, super.getHeight() - 1, Graphics.LEFT | Graphics.BOTTOM);
				else 
					g.drawString(leftCommand.getLabel(), super.getWidth() - 1, super.getHeight() - 1, 
						Graphics.RIGHT | Graphics.BOTTOM);					
			}
			// One command shows its own label on the key; two or more show optionsLabel, and that
			// key opens the menu.
			if (commands.size() > 0) {
				// Draw options or specific command
				String strCommand = commands.size() > 1 ? optionsLabel : 
										((Command)commands.elementAt(0)).getLabel();
				if(leftKeyPrimary)
					g.drawString(strCommand, super.getWidth() - 1, super.getHeight() - 1, 
						Graphics.RIGHT | Graphics.BOTTOM);
				else
					g.drawString(strCommand, 1, super.getHeight() - 1, Graphics.LEFT | Graphics.BOTTOM);					
			}
		} else {
			g.drawString(backLabel, super.getWidth() - 1, super.getHeight() - 1, Graphics.RIGHT | Graphics.BOTTOM);
			g.drawString(selectLabel, 1, super.getHeight() - 1, Graphics.LEFT | Graphics.BOTTOM);
			// Draw sub-menu
			int y = super.getHeight() - fontHeight - menuHeight - 3;
			g.setColor(backgroundColor);
			g.fillRect(menuX + 2, y, menuWidth, menuHeight);
			g.setColor(g.getColor()+0x00111111);
			g.drawRect(menuX + 1, y - 1, menuWidth + 1, menuHeight + 1);
			g.setColor(g.getColor()+0x00111111);
			g.drawRect(menuX, y - 2, menuWidth + 2, menuHeight + 3);
			g.setColor(foregroundColor);
			for (int i = 0; i < commands.size(); i++) {
				if (i == selectedIndex) {
					// The gradient strip goes under the selected row's label, so it must be drawn
					// before the text.
					g.drawImage(highlightImage, menuX + 2, y, Graphics.LEFT | Graphics.TOP);
				}
				g.drawString(((Command)commands.elementAt(i)).getLabel(), menuX + 3, y+labelOffset, Graphics.LEFT | Graphics.TOP);
				y += font.getHeight();
			}
		}
	}
	
	/**
	 * Handles soft keys, menu navigation and keys for the topmost popup.
	 * 
	 * @param keyCode
	 * @return true if the key was consumed by a popup, the menu or a soft key
	 */
	protected final boolean handleKey(int keyCode) {
                
		// A popup consumes every key: soft keys go to its listener as its left or right command
		// when that command exists, and all other keys go to the popup.
		if (screenStack.isEmpty() == false) {
			Popup popup = (Popup)screenStack.peek();
			if(popup.commandListener != null) {
				if(isLeftSoftKey(keyCode) && popup.leftCommand != null) {
					popup.commandListener.commandAction(popup.leftCommand, this);
				} else if (isRightSoftKey(keyCode) && popup.rightCommand != null) {
					popup.commandListener.commandAction(popup.rightCommand, this);
				} else {
					popup.handleKey(keyCode);
				}
			} else {
				popup.handleKey(keyCode);
			}
			return true;
		}

		// With the menu open, all keys are consumed; up and down stop at the first and last item
		// instead of wrapping.
		if (subMenuLevel != 0) {
			if (this.getGameAction(keyCode) == Canvas.DOWN && selectedIndex < commands.size() - 1) {
				selectedIndex ++;
			} else if (this.getGameAction(keyCode) == Canvas.UP && selectedIndex > 0) {
				selectedIndex --;
			} else if (isRightSoftKey(keyCode)) {
				closeSubMenu();
			} else if (isLeftSoftKey(keyCode) || this.getGameAction(keyCode) == Canvas.FIRE) {
				activateCommand();
			}
			return true;
		}
		// In left-primary mode, the right key fires the only command or opens the menu for two or
		// more. Otherwise it goes to closeSubMenu, which, with no menu open, fires leftCommand.
		if (isRightSoftKey(keyCode)) {
			if(leftKeyPrimary) {
				if (commands.size() == 1 && commandListener != null)
					commandListener.commandAction((Command)commands.elementAt(0), this);
				else if (subMenuLevel == 0 && commands.size() > 1) {
					subMenuLevel ++;
					selectedIndex = 0;
				}
			}
			else 
				closeSubMenu();
			return true;
		} else if (isLeftSoftKey(keyCode)) {
			if(leftKeyPrimary && commandListener != null && leftCommand != null) {
				commandListener.commandAction(leftCommand, this);
			} else if (commands.size() == 1 && commandListener != null) {
				commandListener.commandAction((Command)commands.elementAt(0), this);
			} else if (commands.size() > 1 && subMenuLevel == 0) {
				subMenuLevel ++;
				selectedIndex = 0;
			}
			repaint();
			return true;
		}
		// Non-soft keys with no popup or menu are not consumed, so keyPressed passes them on to
		// onKeyAction.
		return false;
	}
	
	/**
	 * A MultiCommand with sub-commands only raises the level, and paintSoftKeys keeps drawing the
	 * same commands list. Any other command goes to the listener and closes the menu; with no
	 * listener only a repaint happens.
	 */
	private void activateCommand() {
		Command command = (Command)commands.elementAt(selectedIndex);
		if (command instanceof MultiCommand && ((MultiCommand)command).getCommands().length > 0) {
			subMenuLevel++;
		} else if (commandListener != null) {
			logger.debug("XMX1XMX" + command.getLabel());
			commandListener.commandAction(command, this);
			subMenuLevel = 0;
		}
		repaint();
	}
	
	private void closeSubMenu() {
		if (subMenuLevel != 0)
		{
			subMenuLevel--;
			repaint();
		} else if (commandListener != null && !leftKeyPrimary && leftCommand != null) {
			commandListener.commandAction(leftCommand, this);
		}
	}

	public static boolean isLeftSoftKey(int keyCode) {
		return (keyCode == leftSoftKeyCode ? true:false);
	}
	
	public static boolean isRightSoftKey(int keyCode) {
		return (keyCode == rightSoftKeyCode ? true:false);
	}

	private static void initKeyCodes(int keyCode) {
		// Only a code of -22 or 22 changes the pair and stops further checks; any other code keeps
		// the -6/-7 defaults, and the next press tries again.
		switch(keyCode) {
			case -22: 
				leftSoftKeyCode = -21;
				rightSoftKeyCode = -22;
				keyCodesInitialized = true;
				break;
			case 22: 
				leftSoftKeyCode = 21;
				rightSoftKeyCode = 22;
				keyCodesInitialized = true;
				break;
		}
	}	
	
	protected final void keyPressed(int keyCode) {
		if (!keyCodesInitialized)
			initKeyCodes(keyCode);
			
		// Keys consumed by handleKey trigger a repaint instead of reaching onKeyAction.
		if (!handleKey(keyCode) && subMenuLevel == 0) {
		    onKeyAction(keyCode);
		}
		else
			repaint();
	}

	protected final void keyReleased(int keyCode) {
		// While a popup is open, key releases go to its onShown instead of to the subclass.
		if (screenStack.isEmpty() == false) {
			Popup popup = (Popup)screenStack.peek();
			popup.onShown();
		} else {
		    onKeyReleased(keyCode);
		}
	}

	protected void onKeyReleased(int keyCode) {}
	
	/** 
	 * Override this in your sub class to handle your own key actions besides soft keys
	 * @param keyCode keycode returned by current JVM
	 */
	protected abstract void onKeyAction(int keyCode);

	private static boolean isNavigationCommandType(Command cmd) {
		return (cmd.getCommandType() == Command.CANCEL || cmd.getCommandType() == Command.BACK ||
				cmd.getCommandType() == Command.EXIT || cmd.getCommandType() == Command.STOP);	
	}

	/**
	 * In left-primary mode the left slot takes non-navigation commands, otherwise navigation ones.
	 * A newcomer replaces the current one only with a lower priority number.
	 */
	private boolean shouldBeLeftCommand(Command cmd) {
		return ((isNavigationCommandType(cmd) == !leftKeyPrimary)
				&& (leftCommand == null ||
				leftCommand.getPriority() > cmd.getPriority()));
	}
	
	/** Adds a command option to this SoftKeyCanvas for CommandListener to catch */
	public final void addCommand(Command cmd) {
		if (shouldBeLeftCommand(cmd)) {
			// The displaced command is re-added through this method; because the new one has a
			// lower priority number, it lands in the list.
			if (leftCommand != null) {
				Command oldLeft = leftCommand;
				leftCommand = cmd;
				addCommand(oldLeft);
			} else
				leftCommand = cmd;
		} else if(commands.contains(cmd) == false && (leftCommand == null || leftCommand.equals(cmd) == false)) {
			boolean added = false;
			for (int i = 0;i < commands.size(); i++) {
				if (((Command)commands.elementAt(i)).getPriority() > cmd.getPriority()) {
					commands.insertElementAt(cmd, i);
					added = true;
					break;
				}
			}
			if (!added)
				commands.addElement(cmd);
		}
		
		// Recomputed even when cmd went to leftCommand. The width only grows, to the widest label
		// plus five pixels, and the highlight strip is rebuilt to match.
		menuHeight = commands.size() * font.getHeight();
		if (font.stringWidth(cmd.getLabel()) + 5 > menuWidth) {
			menuWidth = font.stringWidth(cmd.getLabel())+5;
			updateMenuX();
		}
		createHighlightImage();
	}
	
	public static void setMenuAlignment(int menuAlignment) {
		SoftKeyCanvas.menuAlignment = menuAlignment;
	}
	
	private void updateMenuX() {
		if (menuAlignment == Graphics.LEFT) {
			menuX = 0;
		} else if(menuAlignment == Graphics.RIGHT) {
			// Uses the width at call time; addCommand calls this again whenever the width grows.
			menuX = this.getWidth() - menuWidth;
		} else if (menuAlignment == Graphics.HCENTER) {
			menuX = (this.getWidth() - menuWidth) / 2;
		}
	}
	
	/** Removes given Command from this SoftKeyCanvas. */
	public final void removeCommand(Command cmd) {
		// Removing leftCommand promotes the best remaining candidate and takes it out of the list,
		// so no command sits in both places.
		if (leftCommand != null && leftCommand.equals(cmd)) {
			leftCommand = findNextLeftCommand();
			if (leftCommand != null)
				commands.removeElement(leftCommand);
		} else
			commands.removeElement(cmd);
		menuHeight = commands.size() * font.getHeight();
		// The selection stays on one of the remaining commands.
		if (selectedIndex >= commands.size())
			selectedIndex = Math.max(0, commands.size() - 1);
	}
	
	/**
	 * The lowest priority number wins, ties keep the earlier entry, and null means there is no
	 * candidate.
	 */
	private Command findNextLeftCommand() {
		Command highestPriorityCmd = null;
		for (int i = 0; i < commands.size(); i++) {
			if (isNavigationCommandType((Command)commands.elementAt(i)) == !leftKeyPrimary) {
				Command cmd = (Command)commands.elementAt(i);
				if (highestPriorityCmd == null || highestPriorityCmd.getPriority() > cmd.getPriority())
					highestPriorityCmd = cmd;
			}
		}
		return highestPriorityCmd;
	}
	
	/** Assigns CommandListener for this SoftKeyCanvas */
	public final void setCommandListener(CommandListener cl) {
		commandListener = cl;
	}
	
	private void createHighlightImage() {
		// menuWidth minus one keeps the strip inside the menu border; 1 is the floor before any
		// command is added.
		highlightImage = Image.createImage(menuWidth == 0 ?
				1 : menuWidth - 1, font.getHeight());
		Graphics g = highlightImage.getGraphics();
		int color = 0xaaaaaa;
		// Vertical gradient that darkens by 0x06 per channel each row, so a 16-high font runs from
		// 0xaaaaaa down to 0x505050.
		for (int i = 0; i < font.getHeight(); i++) {
			g.setColor(color);
			g.drawLine(0, i, menuWidth - 1, i);
			color -= 0x060606;
		}
	}
	
	/** Pushes new modal "screen" on top of this SoftKeyCanvas */
	public final void pushScreen(Popup screen) {
		// The popup gets a back-reference to this canvas. A popup already anywhere in the shared
		// stack is neither pushed again nor moved to the top.
		screen.screen = this;
		if (!screenStack.contains(screen))
			screenStack.push(screen);
		logger.debug("XMX3XMX"+screenStack.size());
		repaint();
	}
	
	/** Pops one "screen" off from screen stack */
	public final void popScreen() {
		logger.debug("XMX4XMX"+screenStack.size());
		// Popping an empty stack only repaints.
		if (screenStack.size() > 0)
		{
			screenStack.pop();
		}
		repaint();
	}
	
	public static Popup currentScreen() {
		if (screenStack.isEmpty())
			return null;
		return (Popup)screenStack.peek();
	}
	
	public static boolean hasScreens() {
		return (screenStack.empty() == true ? false:true);
	}
}
