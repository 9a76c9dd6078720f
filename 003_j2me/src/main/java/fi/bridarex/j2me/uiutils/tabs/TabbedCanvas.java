/*
 * Full-screen canvas that draws a strip of equal-width tabs at the top and paints the selected
 * TabPage below it. Pages fill a fixed-size array in order. Only the selected page's commands are
 * registered on the canvas, and they are swapped when LEFT or RIGHT changes the tab. Command
 * events go to that page's listener only while commands are enabled. canvasWidth and canvasHeight
 * are static and are also read by TabPage for its size. They are refreshed during painting when
 * the display size changes, which also rebuilds the tab images.
 */
package fi.bridarex.j2me.uiutils.tabs;

import fi.bridarex.j2me.uiutils.SoftKeyCanvas;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class TabbedCanvas extends SoftKeyCanvas implements CommandListener
{
  /* settings */
  public static Font tabFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
  public static int tabSpacing = 0;
  public static int tabHeight = tabFont.getHeight()+2;
  public static int tabTextColor = 0x000002;

  /**
   * canvasHeight excludes the tab strip, so it is the page area, not the whole screen.
   */
  static int  canvasWidth, canvasHeight;

  TabPage[] tabPages;
  /**
   * Index into tabPages of the visible page; it starts at the first slot.
   */
  int selected = 0;
  /**
   * Starts false, so commandAction drops every event until setCommandsEnabled(true).
   */
  boolean commandsEnabled;
  Image selImg, nonSelImg;

  TabImages tabImages;

  public TabbedCanvas(int numTabs, TabImages tabImages)
  {
    super.setFullScreenMode(true);
    canvasWidth = super.getWidth();
    // Full-screen mode is set first so the measured size is that of the full screen.
    canvasHeight = super.getContentHeight()-tabHeight;
    tabPages = new TabPage[numTabs];
    this.tabImages = tabImages;
    // Divides the width by numTabs, so numTabs must be above zero.
    createTabImages();
  }

  public final void addTab(TabPage scr)
  {
    int i;
    // Takes the first empty slot; adding more than numTabs pages runs past the array.
    for (i=0;tabPages[i] != null;i++)
    {
    }
    tabPages[i] = scr;
    // The first page added is the selected one, so its commands are registered and it is activated
    // at once; later pages wait for a tab switch.
    if (i == 0)
    {
      for(int j = 0; j < tabPages[0].commands.size(); j++)
      {
        super.addCommand((Command)tabPages[0].commands.elementAt(j));
      }
      tabPages[0].onActivate();
    }
  }

  /**
   * Returns the content area below the tab strip. getHeight() gives the full canvas.
   */
  public final int getContentHeight()
  {
    return canvasHeight;
  }

  public final int getWidth()
  {
    return canvasWidth;
  }

  // (Re)creates the tab background images for the current width
  private void createTabImages()
  {
    // Example: 240 pixels wide with 4 tabs gives 60-pixel tab images.
    selImg = Image.createImage(getWidth()/tabPages.length, tabHeight);
    nonSelImg = Image.createImage(getWidth()/tabPages.length, tabHeight);
    if(tabImages!=null)
    {
      // The returned images are ignored, so the hooks must draw into the images they are given.
      tabImages.createPassiveImage(nonSelImg);
      tabImages.createActiveImage(selImg);
    }
  }

  protected final void paintContent(Graphics g)
  {
    // A size change, such as a rotation, recomputes the shared sizes before drawing, so pages and
    // tab images match the new screen.
    if ((super.getWidth() != canvasWidth) || (super.getContentHeight()-tabHeight != canvasHeight))
    {
      canvasWidth = super.getWidth();
      canvasHeight = super.getContentHeight()-tabHeight;
      createTabImages();
    }
    paintTabs(g);
    // Shifted so the page draws from its own origin below the tabs; the translation and colour are
    // restored afterwards.
    g.translate(0, tabHeight);
    int old = g.getColor();
    tabPages[selected].paintContent(g);
    g.translate(0, -tabHeight);
    g.setColor(old);
  }

  private void paintTabs(Graphics g)
  {
    int x = 0;
    // Each tab gets an equal share of the width, minus tabSpacing.
    int width = (getWidth()/tabPages.length) - tabSpacing;
    g.setColor(0x00FFFFFF);
    g.fillRect(0, 0, getWidth(), getContentHeight());
    g.setFont(tabFont);
    for(int i=0; i<tabPages.length; i++)
    {
      if(tabPages[i]==null)
      {
        // Stops at the first empty slot, so slots not yet filled get no tab.
        return;
      }
      if (i == selected)
      {
        g.drawImage(selImg, x, 0, Graphics.TOP | Graphics.LEFT);
      }
      else
      {
        g.drawImage(nonSelImg, x, 0, Graphics.TOP | Graphics.LEFT);
      }
      g.setColor(tabTextColor);
      g.drawString(tabPages[i].title, x+3, 0, Graphics.TOP | Graphics.LEFT);
      x += width+tabSpacing;
    }
  }

  protected void onKeyAction(int keyCode)
  {
    // The page sees every key first; only an unhandled key can switch tabs.
    int gameAction = getGameAction(keyCode);

    // LEFT/RIGHT switch tabs only when the page returns -1, RIGHT only onto a slot holding a
    // page. Commands are swapped around onDeactivate and onActivate.
    if (tabPages[selected].handleKey(keyCode)==-1)
    {
      if (gameAction == Canvas.RIGHT && selected < tabPages.length-1 && tabPages[selected+1] != null)
      {
        // The old page's commands are removed before its onDeactivate and the new page's are added
        // before its onActivate.
        for(int i = 0; i < tabPages[selected].commands.size(); i++)
        {
          super.removeCommand((Command)tabPages[selected].commands.elementAt(i));
        }
        tabPages[selected].onDeactivate();
        selected++;
        for(int i = 0; i < tabPages[selected].commands.size(); i++)
        {
          super.addCommand((Command)tabPages[selected].commands.elementAt(i));
        }
        tabPages[selected].onActivate();
      }
      else if (gameAction == Canvas.LEFT && selected > 0)
      {
        for(int i = 0; i < tabPages[selected].commands.size(); i++)
        {
          super.removeCommand((Command)tabPages[selected].commands.elementAt(i));
        }
        tabPages[selected].onDeactivate();
        selected--;
        for(int i = 0; i < tabPages[selected].commands.size(); i++)
        {
          super.addCommand((Command)tabPages[selected].commands.elementAt(i));
        }
        tabPages[selected].onActivate();
      }
    }
    repaint();
  }

  public final void setCommandsEnabled(boolean enableCmds)
  {
    commandsEnabled=enableCmds;
  }

  protected final void onKeyReleased(int keyCode)
  {
    // Each key release calls handleFire on the selected page and ignores its result.
    tabPages[selected].handleFire();
    repaint();
  }

  public final void commandAction(Command c, Displayable d)
  {
    if (commandsEnabled && (tabPages[selected].commandListener!=null))
    {
      tabPages[selected].commandListener.commandAction(c, d);
    }
  }

  // Provide access to lower level
  public final boolean isSelected(TabPage page)
  {
    // Compares by identity against the selected slot.
    return page == tabPages[selected];
  }

}
