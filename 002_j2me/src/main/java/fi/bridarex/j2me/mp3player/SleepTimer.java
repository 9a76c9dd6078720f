package fi.bridarex.j2me.mp3player;

import fi.bridarex.j2me.logger.Logger;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Stops playback when the set time has run out, and with shutdownEnabled also quits the app.
 * minutes is above 0 only while the timer runs.
 */
public final class SleepTimer {
	Logger log = Logger.getInstance("");

	public int minutes = 0;
	public boolean shutdownEnabled = false;
	long endTime;
	Timer timer;

	/**
	 * Checks once a second whether endTime has passed.
	 */
	public final void start(int minutes, boolean shutdownEnabled) {
		cancel();
		this.minutes = minutes;
		this.shutdownEnabled = shutdownEnabled;
		endTime = System.currentTimeMillis() + minutes * 60000L;
		timer = new Timer();
		timer.schedule(new TimerTask() {
			public final void run() {
				if (System.currentTimeMillis() >= endTime) {
					expire();
				}
			}
		}, 1000, 1000);
		log.debug("Sleep timer:" + minutes + " shutdown:" + shutdownEnabled);
	}

	public final void cancel() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		minutes = 0;
	}

	/**
	 * Time left as h:mm:ss, the form SleepTimerScreen uses, e.g. 95 minutes -> "1:35:00".
	 */
	public final String getRemainingText() {
		int s = (int) ((endTime - System.currentTimeMillis() + 999) / 1000);
		if (s < 0) s = 0;
		int m = s / 60 % 60;
		return s / 3600 + ":" + ((m < 10) ? "0" + m : "" + m) + ":"
				+ ((s % 60 < 10) ? "0" + s % 60 : "" + s % 60);
	}

	private void expire() {
		boolean quit = shutdownEnabled;
		cancel();
		log.debug("Sleep timer expired");
		Mp3Player.player.stop();
		if (quit) {
			shutdown();
		}
	}

	/**
	 * Quits the app the way Exit does.
	 */
	public final void shutdown() {
		Mp3Player.instance.exit();
	}
}
