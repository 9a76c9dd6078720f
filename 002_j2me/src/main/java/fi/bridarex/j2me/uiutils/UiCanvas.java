/*
 * Full-screen canvas base that paints subclass content below an optional title bar, then the top
 * dialog of a stack shared by every instance, then its own title and a soft key bar. Commands from
 * addCommand are split into one default command on one soft key and a priority-ordered menu on the
 * other. Key presses go to dispatchKey, which serves the top dialog, an open menu or the soft keys
 * in that order. Keys it does not consume reach the subclass through onKeyPressed. Commands only
 * fire once setCommandListener has been called.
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

public abstract class UiCanvas
        extends Canvas
        implements Runnable
{

    Logger log = Logger.getDefaultInstance();

    public static int barColor = 0xffffff;
    public static int textColor = 0;
    public static int itemTextOffset = 0;

    /**
     * Static, so a dialog shown on one canvas is also painted and handed keys by any other
     * instance. Only the top one is painted or receives input.
     */
    private static Stack dialogStack = new Stack();


    public static String optionsLabel = "Options";
    public static String selectLabel = "Select";
    public static String backLabel = "Back";

    /**
     * Static and reset by each constructor from the shared font's line height.
     */
    private static int barHeight;

    /**
     * Kept in ascending priority value by addCommand, lowest first.
     */
    protected Vector menuItems;

    /**
     * The one command shown directly on a soft key instead of in the menu.
     */
    protected Command defaultCommand;

    private static Font font = Font.getDefaultFont();

    protected CommandListener commandListener;

    TitleBar titleBar;

    /**
     * 0 means no menu is open. Opening the menu or selecting a command with sub-commands raises
     * it, and goBack lowers it.
     */
    private int menuDepth = 0;
    int selectedIndex = 0;
    private int menuX = 0;
    static int menuAlignment = Graphics.LEFT;
    int menuWidth = 0;
    int menuHeight = 0;
    Image highlight;

    //if > 0 will repaint automatically
    private int repaintDelay = 0;

    static Display display = null;

    /**
     * When true, the default command sits on the left soft key and the menu on the right. When
     * false the sides are reversed.
     */
    static boolean swapSoftKeys = true;

    /**
     * Defaults for the left and right soft keys, replaced by configureKeyCodes on devices that
     * report 21/22 codes.
     */
    static int leftKeyCode = -6;
    static int rightKeyCode = -7;

    static boolean keyCodesSet = false;

    public UiCanvas()
    {
        // Full screen so the canvas draws its own title and soft key bars.
        super.setFullScreenMode(true);
        menuItems = new Vector();
        //set the soft key bar height from the font
        barHeight = font.getHeight();
    }

    public static void setSwapSoftKeys(boolean isSwapped)
    {
        swapSoftKeys = isSwapped;
        // Turning swapping on also right-aligns the menu, but menuX is only recomputed when
        // addCommand widens the menu.
        if (swapSoftKeys) setMenuAlignment(Graphics.RIGHT);
    }

    protected abstract void paintContent(Graphics g);

    /**
     * Paint order matters. Content goes first, shifted below the title, then the dialog, then the
     * title and soft key bar last so they stay on top.
     */
    protected final void paint(Graphics g)
    {

        //translate the initial offset for title if available
        if (titleBar != null) g.translate(0, titleBar.barHeight);


        //call the derived class paint method
        paintContent(g);

        // undo translations
        g.translate(-g.getTranslateX(), -g.getTranslateY());

        if (UiCanvas.hasDialog())
        {
            Dialog d = (Dialog) dialogStack.peek();
            // Shifts the dialog so its bottom edge meets the bottom of the content area, which
            // starts below the title. Content height 280 and dialog height 150 give an offset of
            // 130 plus the title height.
            g.translate(0, -(d.height - this.getContentHeight()) + (titleBar == null ? 0 : titleBar.barHeight));
            d.paint(g);
        }
        // undo translations
        g.translate(-g.getTranslateX(), -g.getTranslateY());

        //set font
        g.setFont(font);

        //draw title bar
        paintTitle(g);

        //paint soft keys
        paintSoftKeys(g);


        //set repaint if using delay
        if (menuDepth == 0 && !UiCanvas.hasDialog() && repaintDelay > 0 && display != null)
        {
            // Schedules run after this paint. run repaints, so the cycle repeats until a menu or
            // dialog opens, since both methods check for them.
            display.callSerially(this);
        }

    }

    public final void run()
    {
        if (menuDepth == 0 && !UiCanvas.hasDialog())
        {
            repaint();
            try
            {
                Thread.sleep(repaintDelay);
            } catch (InterruptedException ex)
            {
                ex.printStackTrace();
            }
        }
    }

    public int getContentHeight()
    {
        int titleHeight = (titleBar == null ? 0 : titleBar.barHeight);
        // Two extra pixels are for the separator lines above the soft key bar. A 320-pixel screen
        // with a 16-pixel bar and an 18-pixel title leaves 284.
        return super.getHeight() - barHeight - 2 - titleHeight;
    }

    public final void setTitle(String title)
    {
        // Replaces any earlier bar; the font only sets its height.
        titleBar = TitleBar.create(font, title);
    }

    private void paintTitle(Graphics g)
    {
        if (titleBar != null) titleBar.paint(g);
    }

    /**
     * Three cases: the top dialog's command labels, the idle labels, or the open menu with Back
     * and Select.
     */
    private void paintSoftKeys(Graphics g)
    {
        // soft keys bar
        g.setColor(barColor);
        g.setFont(font);
        g.fillRect(0, super.getHeight() - barHeight, super.getWidth(), barHeight);
        g.setColor(g.getColor() + 0x111111);
        g.drawLine(0, super.getHeight() - barHeight - 1, super.getWidth(), super.getHeight() - barHeight - 1);
        g.setColor(g.getColor() + 0x111111);
        g.drawLine(0, super.getHeight() - barHeight - 2, super.getWidth(), super.getHeight() - barHeight - 2);
        g.setColor(textColor);
        if (UiCanvas.hasDialog())
        {
            Dialog d;
            d = (Dialog) dialogStack.peek();
            if (d.rightCommand != null) g.drawString(d.rightCommand.getLabel(), super.getWidth() - 1,
                    super.getHeight() - 1, Graphics.RIGHT | Graphics.BOTTOM);
            if (d.leftCommand != null) g.drawString(d.leftCommand.getLabel(), 1,
                    super.getHeight() - 1, Graphics.LEFT | Graphics.BOTTOM);
        } else if (menuDepth == 0)
        {
            if (defaultCommand != null)
            {
                if (swapSoftKeys)
                    g.drawString(defaultCommand.getLabel(), 1, super.getHeight() - 1,
                            Graphics.LEFT | Graphics.BOTTOM);
                else
                    g.drawString(defaultCommand.getLabel(), super.getWidth() - 1, super.getHeight() - 1,
                            Graphics.RIGHT | Graphics.BOTTOM);
            }
            // With several items the menu key shows optionsLabel; with one it shows that command's
            // label, because pressing it fires the command directly.
            if (menuItems.size() > 0)
            {
                String right;
                if (menuItems.size() > 1)
                    right = optionsLabel;
                else
                    right = ((Command) menuItems.elementAt(0)).getLabel();
                if (swapSoftKeys)
                    g.drawString(right, super.getWidth() - 1, super.getHeight() - 1, Graphics.RIGHT | Graphics.BOTTOM);
                else
                    g.drawString(right, 1, super.getHeight() - 1, Graphics.LEFT | Graphics.BOTTOM);
            }
        } else
        {
            // Open-menu labels ignore swapSoftKeys, matching dispatchKey, where the right key goes
            // back and the left key selects.
            g.drawString(backLabel, super.getWidth() - 1, super.getHeight() - 1, Graphics.RIGHT | Graphics.BOTTOM);
            g.drawString(selectLabel, 1, super.getHeight() - 1, Graphics.LEFT | Graphics.BOTTOM);
            // Menu top sits just above the bar and its two separator lines. A 320 screen, a 16 bar
            // and three 16-pixel rows give y = 320 - 16 - 48 - 3 = 253.
            int y = super.getHeight() - barHeight - menuHeight - 3;

            g.setColor(barColor);
            g.fillRect(menuX + 2, y, menuWidth, menuHeight);

            g.setColor(g.getColor() + 0x111111);
            g.drawRect(menuX + 1, y - 1, menuWidth + 1, menuHeight + 1);
            g.setColor(g.getColor() + 0x111111);
            g.drawRect(menuX, y - 2, menuWidth + 2, menuHeight + 3);
            g.setColor(textColor);
            for (int i = 0; i < menuItems.size(); i++)
            {
                if (i == selectedIndex)
                {
                    g.drawImage(highlight, menuX + 2, y, Graphics.LEFT | Graphics.TOP);
                }
                g.drawString(((Command) menuItems.elementAt(i)).getLabel(), menuX + 3, y + itemTextOffset,
                        Graphics.LEFT | Graphics.TOP);
                y += font.getHeight();
            }
        }
    }

    protected final boolean dispatchKey(int keyCode)
    {
        // Returns true when the key was consumed; the caller then repaints instead of passing the
        // key on.
        if (UiCanvas.hasDialog())
        {
            Dialog d = (Dialog) dialogStack.peek();
            // With a listener, soft keys fire the dialog's own commands with this canvas as the
            // source. Any other key, or every key without a listener, goes to handleKey.
            if (d.listener != null)
            {
                if (isLeftSoftKey(keyCode) && d.leftCommand != null)
                {
                    d.listener.commandAction(d.leftCommand, this);
                } else if (isRightSoftKey(keyCode) && d.rightCommand != null)
                {
                    d.listener.commandAction(d.rightCommand, this);
                } else
                {
                    d.handleKey(keyCode);
                }
            } else
            {
                d.handleKey(keyCode);
            }

            return true;
        } else if (menuDepth != 0)
        {
            // Up and down stay within the list. The right soft key goes back one level, and the
            // left soft key or FIRE picks the highlighted item.
            if (super.getGameAction(keyCode) == DOWN &&
                    selectedIndex < menuItems.size() - 1)
            {
                selectedIndex++;
            } else if (super.getGameAction(keyCode) == UP &&
                    selectedIndex > 0)
            {
                selectedIndex--;
            } else if (isRightSoftKey(keyCode))
            {
                goBack();
            } else if (isLeftSoftKey(keyCode) ||
                    super.getGameAction(keyCode) == FIRE)
            {
                selectCurrentCommand();
            }
            return true;
        } else if (isRightSoftKey(keyCode))
        {
            // When swapped, the right key is the menu key: one item fires at once and several open
            // the menu at index 0. Otherwise the right key is the default command's key, which
            // goBack fires at depth 0.
            if (swapSoftKeys)
            {
                if (menuItems.size() == 1 && commandListener != null)
                {
                    commandListener.commandAction((Command) menuItems.elementAt(0), this);
                } else if (menuDepth == 0 && menuItems.size() > 1)
                {
                    menuDepth++;
                    selectedIndex = 0;
                }

            } else
            {
                goBack();
            }

            return true;
        } else if (isLeftSoftKey(keyCode))
        {
            // When swapped, the left key fires the default command. With no default command or no
            // listener, it falls through and acts as the menu key.
            if (swapSoftKeys && commandListener != null && defaultCommand != null)
            {
                commandListener.commandAction(defaultCommand, this);
            } else
            {
                if (menuItems.size() == 1 && commandListener != null)
                {
                    commandListener.commandAction((Command) menuItems.elementAt(0), this);
                } else if (menuItems.size() > 1 && menuDepth == 0)
                {
                    menuDepth++;
                    selectedIndex = 0;
                }
            }
            repaint();
            return true;
        }
        return false;
    }

    private void selectCurrentCommand()
    {
        // A command with sub-commands only goes one level deeper. Any other command reaches the
        // listener and closes the whole menu. With no listener the menu stays open.
        Command command = (Command) menuItems.elementAt(selectedIndex);
        if (command instanceof MenuCommand && ((MenuCommand) command)
                .getSubCommands().length > 0)
            menuDepth++;
        else if (commandListener != null)
        {
            log.debug("calling listener with:" + command.getLabel());
            commandListener.commandAction(command, this);
            menuDepth = 0;
        }
        repaint();
    }

    private void goBack()
    {
        // Closing one menu level comes first. Only at depth 0 in unswapped mode does this key fire
        // the default command.
        if (menuDepth != 0)
        {
            menuDepth--;
            repaint();
        } else if (commandListener != null && !swapSoftKeys && defaultCommand != null)
        {
            commandListener.commandAction(defaultCommand, this);
        }
    }

    public static boolean isLeftSoftKey(int keyCode)
    {
        if (keyCode == leftKeyCode) return true;
        return false;
    }

    public static boolean isRightSoftKey(int keyCode)
    {
        if (keyCode == rightKeyCode) return true;
        return false;
    }

    // some devices report their soft keys as -21/-22 or 21/22
    private static void configureKeyCodes(int keyCode)
    {
        switch (keyCode)
        {
            case -22:
                leftKeyCode = -21;
                rightKeyCode = -22;
                keyCodesSet = true;
                break;
            case 22:
                leftKeyCode = 21;
                rightKeyCode = 22;
                keyCodesSet = true;
                break;
            default:
                break;
        }

    }

    //overriding event handling
    protected final void keyPressed(int keyCode)
    {
        //intercept event
        if (!keyCodesSet) configureKeyCodes(keyCode);
        if (!dispatchKey(keyCode))
        {
            //pass along
            if (menuDepth == 0) onKeyPressed(keyCode);
        } else
        {
            repaint();
        }

    }

    //overriding event handling
    protected final void keyReleased(int keyCode)
    {
        if (UiCanvas.hasDialog())
        {
            ((Dialog) dialogStack.peek()).onKeyReleased();
        } else
        {
            //pass along
            onKeyReleased(keyCode);
        }
    }

    protected void onKeyReleased(int keyCode)
    {
    }

    protected abstract void onKeyPressed(int keyCode);

    private static boolean isNavigationCommand(Command c)
    {
        //cancel, back, exit and stop commands
        if (c.getCommandType() == Command.CANCEL ||
                c.getCommandType() == Command.BACK ||
                c.getCommandType() == Command.EXIT ||
                c.getCommandType() == Command.STOP) return true;
        return false;
    }

    private boolean fitsDefaultSlot(Command c)
    {
        // When swapped, non-navigation commands compete for the default slot; otherwise navigation
        // commands do. A lower priority value wins, and a tie leaves the current default, so a
        // default at 2 gives way only to 1 or less.
        if (isNavigationCommand(c) == !swapSoftKeys)
        {
            if (defaultCommand == null ||
                    defaultCommand.getPriority() > c.getPriority())
                return true;
        }
        return false;
    }

    public final void addCommand(Command c)
    {
        if (fitsDefaultSlot(c))
        {
            //put old default command back into the menu
            if (defaultCommand != null)
            {
                // The displaced command is added again. It now loses to the new default on
                // priority, so it goes into the menu, and the recursion stops after one level.
                Command temp = defaultCommand;
                defaultCommand = c;
                addCommand(temp);
            } else
            {
                defaultCommand = c;
            }
        } else
        {
            // Commands already in the menu or already the default are ignored. A new item goes
            // before the first with a larger priority value, so equal values keep their order:
            // [1,3] plus 2 becomes [1,2,3].
            if (!menuItems.contains(c) &&
                    (defaultCommand == null || !defaultCommand.equals(c)))
            {
                boolean isAdded = false;
                for (int i = 0; i < menuItems.size(); i++)
                {
                    Command temp = (Command) menuItems.elementAt(i);
                    if (temp.getPriority() > c.getPriority())
                    {
                        menuItems.insertElementAt(c, i);
                        isAdded = true;
                        break;
                    }
                }
                if (!isAdded)
                    menuItems.addElement(c);
            }
        }
        // menuWidth only grows, as the widest label plus 5, which includes labels that end up as
        // the default command.
        menuHeight = menuItems.size() * font.getHeight();
        if (font.stringWidth(c.getLabel()) + 5 > menuWidth)
        {
            menuWidth = font.stringWidth(c.getLabel()) + 5;
            updateMenuPosition();
        }
        // Rebuilt on every add so the highlight matches the current menu width.
        buildHighlight();

    }

    public static void setMenuAlignment(int align)
    {
        menuAlignment = align;
    }

    private void updateMenuPosition()
    {
        if (menuAlignment == Graphics.LEFT)
        {
            // For RIGHT, a 240-pixel canvas and an 80-pixel menu give menuX 160; for HCENTER they
            // give 80.
            menuX = 0;
        } else if (menuAlignment == Graphics.RIGHT)
        {
            menuX = UiCanvas.this.getWidth() - menuWidth;
        } else if (menuAlignment == Graphics.HCENTER)
        {
            menuX = (UiCanvas.this.getWidth() - menuWidth) / 2;
        }
    }

    public final void removeCommand(Command c)
    {
        if (defaultCommand != null && defaultCommand.equals(c))
        {
            // The best-fitting menu item takes over the freed slot and leaves the menu; if none
            // fits, the slot stays empty.
            defaultCommand = pickDefaultCommand();
            if (defaultCommand != null)
                menuItems.removeElement(defaultCommand);
        } else
        {
            menuItems.removeElement(c);
        }
        // The menu shrinks with its items, and the selection stays on one of them.
        menuHeight = menuItems.size() * font.getHeight();
        // With 3 items and index 2, removing one moves the index to 1; an empty menu leaves it at
        // 0.
        if (selectedIndex >= menuItems.size()) selectedIndex = Math.max(0, menuItems.size() - 1);

    }

    private Command pickDefaultCommand()
    {
        Command result = null;
        for (int i = 0; i < menuItems.size(); i++)
        {
            if (isNavigationCommand((Command) menuItems.elementAt(i)) == !swapSoftKeys)
            {

                Command c = (Command) menuItems.elementAt(i);
                // Strict comparison, so among equal priorities the earliest item in the menu wins.
                if (result == null || result.getPriority() > c.getPriority())
                    result = c;
            }
        }
        return result;
    }

    public final void setCommandListener(CommandListener commandListener)
    {
        this.commandListener = commandListener;
    }

    private void buildHighlight()
    {
        // Width is at least 1, because createImage needs a positive size.
        highlight = Image.createImage(menuWidth == 0 ? 1 : menuWidth - 1, font.getHeight());
        Graphics g = highlight.getGraphics();
        int color = 0xaaaaaa;
        for (int i = 0; i < font.getHeight(); i++)
        {
            g.setColor(color);
            g.drawLine(0, i, menuWidth - 1, i);
            // Each row is one step darker than the last. With a 16-pixel font the rows run from
            // 0xaaaaaa down to 0x505050.
            color -= 0x060606;
        }
    }

    public final void showDialog(Dialog d)
    {
        // Gives the dialog its canvas, which Dialog.paint needs when no size was set.
        d.canvas = this;
        // A dialog already on the stack is not pushed again and keeps its place, even if it is not
        // on top.
        if (!dialogStack.contains(d))
        {
            dialogStack.push(d);
        }
        log.debug("Dialogs:" + dialogStack.size());
        repaint();
    }

    public final void dismissDialog()
    {
        log.debug("removing Dialogs:" + dialogStack.size());
        // Only the top dialog is removed; on an empty stack this just repaints.
        if (dialogStack.size() > 0)
            dialogStack.pop();
        repaint();
    }

    public static Dialog currentDialog()
    {
        if (dialogStack.isEmpty()) return null;
        return (Dialog) dialogStack.peek();
    }

    public static boolean hasDialog()
    {
        if (!dialogStack.empty()) return true;
        return false;
    }

    public final void clearDialogs()
    {
        dialogStack.removeAllElements();
        repaint();
    }

}
