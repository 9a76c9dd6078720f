package fi.bridarex.j2me.uiutils;

import javax.microedition.lcdui.Command;

/**
 * A menu entry that opens its sub-commands one menu level deeper instead of firing.
 */
public final class MenuCommand extends Command {
	Command[] subCommands;

	public MenuCommand(String label, int commandType, int priority, Command[] subCommands) {
		super(label, commandType, priority);
		this.subCommands = subCommands;
	}

	public Command[] getSubCommands() {
		return subCommands;
	}
}
