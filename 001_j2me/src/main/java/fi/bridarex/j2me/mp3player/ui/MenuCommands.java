/*
 * Commands shared across the player's screens and dialogs, such as Add, Exit, Cancel and an Ok;
 * they are compared by identity in command handlers.
 */
package fi.bridarex.j2me.mp3player.ui;

import javax.microedition.lcdui.Command;

/**
 *  Shared menu commands
 */
public interface MenuCommands {
    static Command addCommand = new Command("Add", Command.SCREEN, 0);

    static Command exitCommand = new Command("Exit", Command.EXIT, 0);

    static Command cancelCommand = new Command("Cancel", Command.CANCEL, 0);

    static Command okCommandShared = createOkCommand();

    static Command createOkCommand() {
        return new Command("Ok", Command.SCREEN, 0);
    }
}
