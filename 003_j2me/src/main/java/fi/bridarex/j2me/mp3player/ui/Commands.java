package fi.bridarex.j2me.mp3player.ui;

import javax.microedition.lcdui.Command;

/**
 * 
 * Commands shared by the screens
 *
 */
public interface Commands {

	public static final Command cancelCommand = new Command("Cancel", Command.CANCEL, 0); 
	public static final Command addCommand = new Command("Add", Command.SCREEN, 0);

	/**
	 * Common
	 */
	public static final Command exitCommand = new Command("Exit", Command.EXIT, 0);
	/**
	 * Built once when the interface initialises, so every screen shares this same Ok instance.
	 */
	public static final Command okCommand = createOkCommand();
	
	// The exit and input code commands built here are not kept
	static Command createOkCommand() {
		new Command("Exit", Command.EXIT, 0);
		new Command("Input code", Command.SCREEN, 0);
		return new Command("Ok", Command.SCREEN, 0);
	}
	
}
