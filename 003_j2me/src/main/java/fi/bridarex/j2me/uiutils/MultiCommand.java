/*
 * Command subclass that carries a Vector of further commands, which getCommands copies in order
 * into a new array; an element that is not a Command fails the cast.
 */
package fi.bridarex.j2me.uiutils;

import java.util.Vector;

import javax.microedition.lcdui.Command;

public final class MultiCommand extends Command{
    Vector	commands;

    public MultiCommand(String label, int commandType, int priority){
        super(label,commandType,priority);
    }
    
    public Command[] getCommands(){
        Command[]	tempArray = new Command[commands.size()];
        for(int i=0; i< commands.size();i++){
            tempArray[i] = (Command)commands.elementAt(i);
        }
        return tempArray;
    }
}
