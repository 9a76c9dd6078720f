/*
 * Holds a UI component's position, size and font, a shared colour palette and a dirty flag.
 * markDirty sets the flag, and consumeDirty returns it and clears it. While setForceRedraw(true)
 * holds, consumeDirty returns true without clearing.
 */
package fi.bridarex.j2me.uiutils.components;

import javax.microedition.lcdui.Font;

public abstract class Component
{
	public static int padding = 0;

	static int[] palette = new int[]
	{ 	0xff,0x82ff,0x5096,0xffffff,0x0,0x6464ff     	};

	//Dimensions
	int posX;
	int posY;
	int width;
	int height;
	Font font;
	
	private boolean forceRedraw = false;
	private boolean dirty = true;
	protected Component(int x, int y, int width, int height, Font font) {
		this.posX = x;
		this.posY = y;
		this.width = width;
		// Four extra pixels are added here; TextField insets its inner image by them.
		this.height = height+4;
		this.font = font;
	}

	public final void markDirty() {
		this.dirty = true;
	}
	
	protected final boolean consumeDirty() {
		if (forceRedraw)
			return true;
		boolean d = dirty;
		dirty = false;
		return d;
	}
	
	public final void setForceRedraw(boolean force) {
		this.forceRedraw = force;
	}
}
