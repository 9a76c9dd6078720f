package fi.bridarex.j2me.uiutils.tabs;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;

/**
 * Class for paging tabbed interface.
 */
public abstract class TabPage
{


  // Base colour of the scrollbar shading. The thumb runs from 0x121212 darker to 0x121212 lighter,
  // so each channel must stay between 0x12 and 0xed; the default gives a thumb from black up.
  public static int  shade = 0x121212;

  // Vector of commands
  Vector commands;

  // Command listener
  CommandListener commandListener;

  // Title of tab
  String title;

  // Tabcanvas
  TabbedCanvas tabCanvas;


  public TabPage(TabbedCanvas tabCanvas, String title)
  {
    this.title = title;
    this.tabCanvas = tabCanvas;
    this.commands = new Vector();
    System.out.println("created TABPAGE:"+title);
  }

  /**
   * Repaints the owning canvas.
   */
  public final void repaint()
  {
    this.tabCanvas.repaint();
  }

  /**
   * Paints the content of the page.
   */
  protected abstract void paintContent (Graphics g);

  /**
   * Size of the page area, shared by all pages. It excludes the tab strip.
   */
  protected static int getCanvasWidth ()
  {
    return TabbedCanvas.canvasWidth;
  }

  protected static int getCanvasHeight ()
  {
    return TabbedCanvas.canvasHeight;
  }

  /**
   * Method which called if the page appears.
   * Do some initialisations here.
   */
  protected void onActivate ()
  {
    // do nothing
  }

  /**
   * Method which called if the tab-page disappears.
   * Do some deinitialisations here, like saving your settings.
   */
  protected void onDeactivate ()
  {
    // do nothing
  }

  protected final TabbedCanvas getTabCanvas()
  {
    return tabCanvas;
  }

  /**
   * Return -1 to let the canvas switch tabs on LEFT/RIGHT. Any other value consumes the key.
   */
  protected int  handleKey (int keyCode)
  {
    return -1;
  }
  
  /**
   * Called on every key release. TabbedCanvas ignores the result.
   */
  protected int  handleFire ()
  {
    return -1;
  }

  /**
   * Stored once per command. It is shown now only if this page is selected; otherwise it is shown
   * when the page is selected.
   */
  final public void addCommand(Command command)
  {
    if (!this.commands.contains(command))
    {
      this.commands.addElement(command);
    }
    if (this.tabCanvas.isSelected(this))
    {
      tabCanvas.addCommand(command);
    }
  }

  final public void removeCommand(Command command)
  {
    this.commands.removeElement(command);
    if (this.tabCanvas.isSelected(this))
    {
      tabCanvas.removeCommand(command);
    }
  }

  final public void setCommandListener(CommandListener listener)
  {
    commandListener = listener;
  }

  /**
    * Draw a scrollbar.
    */
  protected final void drawScrollBar (Graphics g, int currentRow, int rowsPerPage, int totalRows)
  {
      int prevColor = g.getColor();
      g.setColor(0x000000);
      g.drawLine(getCanvasWidth()-4,  0,  getCanvasWidth()-4, getCanvasHeight());
      int start = 0;

      int rows = totalRows;

      // If every row fits, the thumb fills the full height. Example: height 100, rowsPerPage 5,
      // totalRows 20 gives length 25; currentRow 8 gives start 40.
      if (rows < rowsPerPage)
      {
          rows =rowsPerPage;
      }

      int length;
      length = (getCanvasHeight()*rowsPerPage)/rows;

      // The thumb is never shorter than 10 pixels.
      if (length < 10)
      {
          length = 10;
      }

      start = (getCanvasHeight() * currentRow) / rows;

      // Colors
      g.setColor(shade - 0x121212);
      // Seven columns, each inset by |c-3| at both ends and lighter by 0x060606, give a rounded,
      // shaded thumb.
      for (int c=0; c<7; c++)
      {
          g.drawLine(getCanvasWidth() - 7 + c, start+Math.abs(c-3),  getCanvasWidth()- 7 + c, start + length-Math.abs(c-3));
          g.setColor(g.getColor()+0x060606);
      }
      g.setColor(prevColor);
  }
}
