package fi.bridarex.j2me.uiutils.input;

import java.util.TimerTask;

/**
 * Timer task that clears InputHelper's last key, ending a multi-tap run.
 */
final class ResetTapTask extends TimerTask
{
	public ResetTapTask() {
	}

	public final void run()
    {
    	InputHelper.resetLastKey();
    }
}
