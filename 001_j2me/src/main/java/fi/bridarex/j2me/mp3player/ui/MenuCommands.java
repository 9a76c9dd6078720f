package fi.bridarex.j2me.mp3player.ui;

import javax.microedition.lcdui.Command;

/**
 *  Shared menu commands
 */
public interface MenuCommands {
    /**
     * Shared instances. Handlers match them by identity with ==, so they must not be recreated.
     */
    static Command addCommand = new Command("Add", Command.SCREEN, 0);

    static Command exitCommand = new Command("Exit", Command.EXIT, 0);

    static Command cancelCommand = new Command("Cancel", Command.CANCEL, 0);

    static Command okCommandShared = createOkCommand();

    static Command createOkCommand() {
        // Only the second assignment is returned: an "Ok" command of type SCREEN.
        Command okCommand = new Command("Exit", Command.EXIT, 0);
        okCommand = new Command("Ok", Command.SCREEN, 0);
        return okCommand;
    }
}
