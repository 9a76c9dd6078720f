/*
 * A dialog listing five on/off options, each with a checkbox. The constructor copies the current
 * Settings fields into values. handleKey edits only that array, and saveSettings writes it back,
 * so Settings does not change until saveSettings is called. Up and Down move the selection and
 * scroll one row at a time, and Fire toggles the selected option. Switching the ID3 option on
 * shows a warning alert that commandAction dismisses.
 */
package fi.bridarex.j2me.mp3player.ui;

import fi.bridarex.j2me.logger.Logger;
import fi.bridarex.j2me.mp3player.Settings;
import fi.bridarex.j2me.uiutils.Dialog;
import fi.bridarex.j2me.uiutils.UiCanvas;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SettingsScreen extends Dialog implements CommandListener
{
	/**
	 * Index-aligned with labels. Index 0..4 maps to a Settings field in the constructor and in
	 * saveSettings, so reordering must change all three places.
	 */
	boolean[] values;
	String[] labels;
	/**
	 * Index of the highlighted row in labels and values.
	 */
	int selected;
	Image checkedIcon, uncheckedIcon;
	Font font;
	UiCanvas navigator;
	/**
	 * Index of the row drawn at the top of the content area. handleKey keeps selected on screen by
	 * shifting it.
	 */
	int firstVisible;
	
    public SettingsScreen(int width, int height, UiCanvas navigator)
    {
        super("Settings", width, height);
        Logger.getInstance("");
        font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        labels = new String[] {"Random","Continuous","Allow Duplicates", "Show File Names","Use ID3 Tags"};
        selected =0;
        firstVisible =0;
        super.setIcon(new TabRenderer().drawTab(Image.createImage(width/2, font.getHeight() +3), 0xA7BFD4));
        this.navigator = navigator;
        
        values = new boolean[labels.length];
        values[0] = Settings.random;
        values[1] = Settings.repeat;
        values[2] = Settings.allowDuplicates;
        values[3] = Settings.showNames;
        values[4] = Settings.useId3Tags;
        
        try
        {
            // Fonts under 11 px tall get the 9x9 icon files, and larger fonts get the other set.
            if (font.getHeight() < 11) {
                checkedIcon = Image.createImage("/checked9x9.png");
                uncheckedIcon = Image.createImage("/unchecked9x9.png");
            } else {
                uncheckedIcon = Image.createImage("/unchecked.png");
                checkedIcon = Image.createImage("/checked.png");
            }
        }
        catch (IOException e)
        {
            // If loading fails, blank mutable images of 9x9 or 15x15 px keep both icons non-null.
            // paintContent needs checkedIcon's width for the label offset.
            if (font.getHeight() < 11) {
                checkedIcon = Image.createImage(9,9);
                uncheckedIcon = Image.createImage(9,9);
            } else {
                checkedIcon = Image.createImage(15,15);
                uncheckedIcon = Image.createImage(15,15);
            }
            e.printStackTrace();
        }
        
    }
    
    public final void paintContent (Graphics g)
    {
		//each line: checkbox + label, the selected line is highlighted
                g.setColor(0xFFFFFF);
                g.setFont(font);
		// Each row is one font height tall, counted from firstVisible. Rows past the bottom of the
		// content area are still drawn.
		for (int i = firstVisible; i < labels.length; i++) {
                    if (i == selected)
                    {
                        g.setColor(0xA7BFD4);
                        // The highlight bar spans the full inner width and is drawn before the
                        // icon and text so they sit on top of it.
                        g.fillRect(0, (i - firstVisible) * font.getHeight(), innerWidth(), font.getHeight());
                        g.setColor(0xFFFFFF);
                    }
                    // The icon is offset 2 px down within the row. The label starts 2 px after the
                    // icon, using checkedIcon's width for both states.
                    g.drawImage((values[i]) ? checkedIcon : uncheckedIcon, 1, (i - firstVisible) * font.getHeight() +2, Graphics.TOP | Graphics.LEFT);
                    g.drawString(labels[i], checkedIcon.getWidth() + 2, (i - firstVisible) * font.getHeight(), Graphics.TOP | Graphics.LEFT);
		}
    }

    
    public final void handleKey(int key)
    {
        if (canvas.getGameAction(key) == Canvas.DOWN && selected < labels.length -1) {
            selected++;
            // Scrolls down one row once the selected row's bottom passes the content height. With 12
            // px rows and innerHeight 40, selecting index 3 (bottom at 48 px) scrolls.
            if (innerHeight() < font.getHeight() * (selected + 1 - firstVisible))
                firstVisible++;
        } else if (canvas.getGameAction(key) == Canvas.UP && selected > 0) {
            // Moving above the top visible row pulls the view up by one, so firstVisible never
            // exceeds selected.
            selected--;
            if (firstVisible > selected)
                firstVisible--;
        } else if (canvas.getGameAction(key) == Canvas.FIRE) {
            // Fire flips only the local copy, and nothing reaches Settings until saveSettings.
            values[selected] = !values[selected];
            
            // Index 4 is "Use ID3 Tags". The warning appears only when the option is switched on,
            // not off.
            if (selected == 4 && values[selected])
            {
                Dialog dialog = new MessageAlert("Enabling ID3 tags can significantly slow down adding files to playlists", width, height);
                // Only an OK command is offered, and this screen listens for it, so commandAction
                // closes the alert.
                dialog.setCommands(CommandSet.okCommand, null);
                dialog.setCommandListener(this);
                navigator.showDialog(dialog);
            }
        }
    }
    	    	
    public final void commandAction(Command command, Displayable displayable)
    {
    	// Any command from the alert simply closes it, and the toggled value stays as it is.
    	navigator.dismissDialog();
    }

    
    
    public final void saveSettings()
    {
        // Indices must match the order of labels and the copying in the constructor.
        Settings.random = values[0];
        Settings.repeat = values[1];
        Settings.allowDuplicates = values[2];
        Settings.showNames = values[3];
        Settings.useId3Tags = values[4];
    }
    
}
