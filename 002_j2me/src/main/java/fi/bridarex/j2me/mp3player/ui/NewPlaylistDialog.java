/*
 * Asks for a new playlist name through a text field typed with the number keys. The constructor
 * sizes the dialog and builds its tab icon. paintContent creates the field on its first call, so
 * handleKey and getName need one paint to have happened before them. After each key, handleKey
 * recapitalises the text and offers the Add command only while the text is not empty.
 */
package fi.bridarex.j2me.mp3player.ui;

import fi.bridarex.j2me.uiutils.Dialog;
import fi.bridarex.j2me.uiutils.Fonts;
import fi.bridarex.j2me.uiutils.components.TextField;
import fi.bridarex.j2me.uiutils.input.InputHelper;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Dialog to get playlist name
 *
 */
public final class NewPlaylistDialog extends Dialog {
	
	TextField nameField;
	
	static Font titleFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	
	/**
	 * Create new playlist name dialog
	 * @param width dlg width
	 * @param height dlg height
	 */
	public NewPlaylistDialog(int width, int height) {
		super("New Playlist");
		super.setSize(width, height);
		
		// setup new tab
		Image i = Image.createImage(
				width/2, Fonts.largeFont.getHeight()+3);
		i = new TabRenderer().drawTab(i, 0xa7bfd4);
		
		super.setIcon(i);
	}
	
	protected final void paintContent(Graphics g) {
		if (nameField == null) {
			// The field is placed from the inner area: one sixth in from the left, halfway down,
			// and two thirds wide, so an inner width of 180 gives x 30 and width 120.
			nameField = new TextField("", innerWidth()/6, innerHeight()/2, 
				innerWidth()*2/3, 0, titleFont);
			nameField.setForceRedraw(true);
		}
		
		g.setColor(0xffffff);
		g.setFont(Fonts.largeBoldFont);
		g.drawString("New name:", innerWidth()/6, 4, Graphics.TOP|Graphics.LEFT);
		
		nameField.drawField(g, true, true);
		
	}
	
	public final void handleKey(int keyCode) {
		// key input
		int num = keyCode - Canvas.KEY_NUM0;
		if (num >= 0 && num <= 9) {
			InputHelper.handleKey(num, nameField, true);
			// do auto caps
			StringBuffer sb = new StringBuffer();
			// The text is rebuilt with only its first letter in upper case, so "mY LIST" becomes
			// "My list".
			sb.append(nameField.getText().substring(0,1).toUpperCase());
			if (nameField.getText().length() > 1) {
				sb.append(nameField.getText().substring(1).toLowerCase());
			}
			nameField.setText(sb.toString());
			
		} else if (InputHelper.isClearKey(keyCode)) {
			nameField.deleteChar();
		}
		
		// Clearing the last character leaves Cancel as the only command.
		if (nameField.getText().length() > 0) {
			super.setCommands(CommandSet.addCommand, CommandSet.cancelCommand);
		} else {
			super.setCommands(null, CommandSet.cancelCommand);
		}
	}
	
	
	/**
	 * Returns the entered name
	 */
	public final String getName() {
		return nameField.getText();
	}
}
