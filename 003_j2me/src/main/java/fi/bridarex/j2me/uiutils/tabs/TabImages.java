/*
 * Hooks that draw the active and passive tab backgrounds.
 */
package fi.bridarex.j2me.uiutils.tabs;

import javax.microedition.lcdui.Image;

public abstract class TabImages
{

  public abstract Image createActiveImage(Image selImg);

  public abstract Image createPassiveImage(Image nonSelImg);

}
