package fi.bridarex.j2me.mp3player.ui;

import fi.bridarex.j2me.logger.Logger;
import fi.bridarex.j2me.mp3player.Settings;
import fi.bridarex.j2me.uiutils.Popup;
import fi.bridarex.j2me.uiutils.SoftKeyCanvas;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 
 * Functionality related to settings that are set once and apply everywhere
 *
 */
public final class SettingsScreen extends Popup implements CommandListener {
	Font itemFont;
	String[] labels = {"Random", "Continuous", "Allow Duplicates","Show File Names", "Use ID3 Tags"};
	int selected = 0;
	boolean[] checked;
	Image checkedIcon;
	Image uncheckedIcon;
	SoftKeyCanvas manager;
	int top = 0;
	
	public SettingsScreen(int width, int height,SoftKeyCanvas manager) {
		super("Settings", width, height);
		Logger.getInstance("");

		itemFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		super.setHeaderImage( new TabRenderer().drawTabOnColor(Image.createImage(width/2,itemFont.getHeight()+3), 0xa7bfd4));
		
		// Prepare the user interface elements
		this.manager = manager;
		checked = new boolean[labels.length];
		
		// Load values from global settings
		checked[0] = Settings.shuffle;
		// Each checked[] index follows the labels order, and save() writes them back to Settings
		// by the same indexes.
		checked[1] = Settings.repeat;
		checked[2] = Settings.allowDuplicates;
		checked[3] = Settings.showNames;
		checked[4] = Settings.useId3Tags;

		try {
			// Fonts shorter than 11 pixels get the 9x9 icons and taller fonts get the larger ones,
			// so an icon fits inside one row.
			if(itemFont.getHeight() < 11) {
				checkedIcon = Image.createImage("/checked9x9.png");
				uncheckedIcon = Image.createImage("/unchecked9x9.png");
			}
			else {
				uncheckedIcon = Image.createImage("/unchecked.png");
				checkedIcon = Image.createImage("/checked.png");
			}
		} catch (IOException e) {
			/**
			 * When images cannot be loaded blank fallback images of the same
			 * size are created, so getting an exception will not be fatal.
			 */
			if(itemFont.getHeight() < 11) {
				checkedIcon =  Image.createImage(9,9);
				uncheckedIcon =  Image.createImage(9,9);
			}
			else {
				checkedIcon =  Image.createImage(15,15);
				uncheckedIcon =  Image.createImage(15,15);
			}
			// Also print the stack trace
			e.printStackTrace();
		}
		// Set the background image
		try {
			super.setTileImage(Image.createImage("/darkshade32x32.png"));
		} catch (IOException e) {
		    e.printStackTrace();
		}

	}	
	/**
	 * The main drawing method responsible of drawing the actual settings
	 * screen. Checkboxes on the left and appropriate text right next to them.
	 * 
	 * The selected item is highlighted.
	 */	
	public final void paint(Graphics g) {
		
		g.setColor(0xffffff);
		g.setFont(itemFont);
		
		// Row i is drawn at i - top times the font height. For example, with a 12 pixel font and
		// top 1, row 3 starts at y = 24.
		for( int i = top ; i< labels.length;i++) {
			if(i == selected) {
				g.setColor(0xa7bfd4);
				g.fillRect(0, (i-top)*itemFont.getHeight(), getInnerWidth(), itemFont.getHeight());
				g.setColor(0xffffff);
			}
			// The icon sits 1 pixel in and 2 pixels down from the row top, and the label starts 2
			// pixels past the checked icon's width.
			g.drawImage(checked[i] ? checkedIcon : uncheckedIcon, 1, ((i-top)*itemFont.getHeight())+2, Graphics.TOP | Graphics.LEFT);

			g.drawString(labels[i], checkedIcon.getWidth()+2, (i-top)*itemFont.getHeight(),Graphics.TOP | Graphics.LEFT);
		}
	}

	/**
	 * Key handling method 
	 * 
	 */
	public final void handleKey(int keyCode) {

		// DOWN stops at the last label. top moves one row once the selected row's offset exceeds
		// the inner height, e.g. height 40 and font 12 scroll at index 4 (48 > 40).
		if(screen.getGameAction(keyCode) == Canvas.DOWN && selected < labels.length-1) {
			selected++;
			// Keep the selected item in the view
			if(getInnerHeight() < (selected) * itemFont.getHeight())
				top++;
		}
		else if(screen.getGameAction(keyCode) == Canvas.UP && selected > 0) {
			selected--;
			// Keep the selected item in the view
			if(top > selected)
				top--;
		}
		
		else if(screen.getGameAction(keyCode) ==Canvas.FIRE) {
			// The toggle is applied before any dialog appears, and it only reaches Settings when
			// save() runs.
			checked[selected] = !checked[selected];
			// Index 4 is "Use ID3 Tags". The warning is shown only when it is switched on, not
			// off.
			if(selected == 4 && checked[selected]) {
				MessageDialog dialog = new MessageDialog("Enabling ID3 tags can significantly slow down adding files to playlists", width, height);
				dialog.setCommands(Commands.okCommand, null);
				dialog.setCommandListener(this);
				manager.pushScreen(dialog);
			}
		}
	}
	/**
	 * Closes the settings. Doesn't save anything
	 */
	public final void commandAction(Command aCommand, Displayable aDisplayable) {
		// This pops whichever screen is on top of the manager. It is registered as the ID3
		// dialog's listener, so Ok removes that dialog.
		manager.popScreen();
	}
	
	
	
	/**
	 * Save the current setting to the global Settings class
	 *
	 */
	public final void save() {
		// These mapping have to be done for each new value added
		Settings.shuffle = checked[0];
		Settings.repeat = checked[1];
		Settings.allowDuplicates = checked[2];
		Settings.showNames = checked[3];
		Settings.useId3Tags = checked[4];
	}
}
