package fi.bridarex.j2me.uiutils.tabs;

import javax.microedition.lcdui.Image;

/**
 * Abstract class for changing look of tabs. <b>styleSelected</b> is called
 * with the image used for the selected tab and <b>styleUnselected</b> with the
 * image used for all other tabs. Without a style the tab images are left as
 * they are.
 * 
 * @see TabbedCanvas
 */

public abstract class TabImageStyle {

	/**
	 * callback for the selected tab image
	 * 
	 */
	public abstract Image styleSelected (Image image);

	/**
	 * Called once, with the image shared by every tab that is not selected.
	 */
	public abstract Image styleUnselected (Image image);
	
}
