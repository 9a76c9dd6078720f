/*
 * Commands shared by dialogs and tabs; listeners match them by identity, so code must pass these
 * exact instances rather than equal new ones.
 */
package fi.bridarex.j2me.mp3player.ui;

import javax.microedition.lcdui.Command;

public interface CommandSet {
	Command addCommand = new Command("Add", Command.SCREEN, 0);
	Command cancelCommand = new Command("Cancel", Command.CANCEL, 0);
	Command exitCommand = new Command("Exit", Command.EXIT, 0);
	Command exitAppCommand = new Command("Exit", Command.EXIT, 0);
	Command inputCodeCommand = new Command("Input code", Command.SCREEN, 0);
	Command okCommand = new Command("Ok", Command.SCREEN, 0);
}
