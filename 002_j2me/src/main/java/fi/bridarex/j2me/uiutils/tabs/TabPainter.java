package fi.bridarex.j2me.uiutils.tabs;

import javax.microedition.lcdui.Image;

/**
 * Draws the tab backgrounds into the mutable images made by TabHost. The returned image is not
 * used there.
 */
public abstract class TabPainter
{
	public abstract Image drawActiveTab(Image tab);

	public abstract Image drawInactiveTab(Image tab);
}
