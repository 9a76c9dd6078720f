package fi.bridarex.j2me.uiutils.input;

import fi.bridarex.j2me.uiutils.components.TextComponent;

import java.util.Timer;

public final class InputHelper
{
	/**
	 * Indexed by key 0-9; repeated taps cycle through a group, which ends with the key's own
	 * digit.
	 */
	public final static String[] letterGroups = {" 0",".,'?!1", "ABC\u00c4\u00c52", "DEF3", "GHI4", "JKL5",
        "MNO\u00d66", "PQRS7", "TUV8", "WXYZ9"};
	public final static String[] digits = {"0","1","2","3","4","5","6","7","8","9"};
    public static int tapIndex = 0;
    public static int lastKey = -1;
    public static Timer resetTimer = null;
    
    public static final boolean isSelectKey(int key) {
    	if ((key == 2 || key == -3 || key == -61)) {
			return true;
    	} else {
    		return false;
    	}
    }
    
    /**
     * The clear key: -8 on phones, 8 (backspace) on emulator keyboards.
     */
    public static final boolean isClearKey(int key) {
    	return key == -8 || key == 8;
    }
    
    /**
     * Synchronized with handleKey because ResetTapTask calls this from the timer thread.
     */
    public static synchronized void resetLastKey() {
        lastKey = -1;
    }
    
    /**
     * Inserts a character for keyIndex, or replaces the last one when the same key is tapped again
     * within 600 ms. For example, key 3 tapped three times gives "D", then "E", then "F".
     */
    public static synchronized void handleKey(int keyIndex, TextComponent field, boolean tapMode)
    {
    	/* If alphabet mode is set, make reference to alphabets, otherwise to digits. */
    	String[] sourceTable;
    	if (tapMode) {
    		sourceTable = letterGroups;
    	} else {
    		sourceTable = digits;
    	}
    	
    	// A pending reset is cancelled so it cannot end the tap run while keys are still being
    	// pressed.
    	if (resetTimer != null) resetTimer.cancel();
    	// A key outside the table ends the tap run and inserts nothing.
    	if (keyIndex < 0 || keyIndex >= sourceTable.length)
    	{
    		lastKey = -1; 
    		return;
    	}
        
        /* 
         * Phone emulation tries to emulate the standard phone feature, where
         * multiple taps on the same number result to changing the letter inserted
         * to the text box. For example, to write "f" you need to hit button '3'
         * three (3) times. And to write "d" you only need to press the button once.
         */
        if (keyIndex == lastKey)
        {
        	/* 
        	 * We're pressing the same button again, 
        	 * use the tapindex to go on with the processing 
        	 */
            tapIndex++;
            
            // Check for the overflow
            if (tapIndex >= sourceTable[lastKey].length())
            	tapIndex = 0;
            
            // replace the letter at cursor, and use the same incremented
            // counter for repeated-key run emulation.
            field.replaceChar(sourceTable[lastKey].charAt(tapIndex));
        }
        else
        {
        	// Reset the last key and "tap index"
        	resetLastKey();
           
            // Prepare counting for this key, if we're
            // doing another run.
            tapIndex = 0;

            // Insert the first keymapped letter from the keypad.
            lastKey = keyIndex;
            field.insertChar(sourceTable[lastKey].charAt(tapIndex));
        }
        
        // reset the last key (if no key-presses) after 600 ms.
        if (tapMode) {
        	// A new Timer is needed because a cancelled java.util.Timer cannot schedule further
        	// tasks.
        	resetTimer = new Timer();
        	resetTimer.schedule(new ResetTapTask(), 600L);
        } else {
        	// In digit mode there is no tap run, so every press inserts a new character.
        	lastKey = -1;
        }
    }
}
