/*
 * STAND-IN for the phone's media device (see README): the Player that Manager hands out. It makes no
 * sound; its media time runs with the clock from start() to stop(), and END_OF_MEDIA fires when it
 * reaches the duration. States and events follow JSR-135; its VolumeControl keeps a level and a mute flag.
 */
package javax.microedition.media;

import java.util.Vector;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.microedition.media.control.VolumeControl;

/**
 * Imitates a JSR-135 Player that plays no sound: start() schedules reachEnd on the shared event
 * thread for the time left, halt() adds the elapsed clock time to position, and fire() delivers
 * each event to the listeners on that one thread.
 */
final class SilentPlayer implements Player {

	/** One thread delivers every player's events, in the order they happen. */
	private static final ScheduledExecutorService EVENTS = Executors.newSingleThreadScheduledExecutor(r -> {
		Thread t = new Thread(r, "media-events");
		t.setDaemon(true);
		return t;
	});

	private final long duration;
	private final Vector<PlayerListener> listeners = new Vector<PlayerListener>();
	private final Volume volume = new Volume();
	private int state = UNREALIZED;
	private long position;
	private long startedAt;
	private ScheduledFuture<?> end;

	SilentPlayer(long duration) {
		this.duration = duration;
	}

	public synchronized void realize() {
		check();
		if (state == UNREALIZED) {
			state = REALIZED;
		}
	}

	public synchronized void prefetch() {
		realize();
		if (state == REALIZED) {
			state = PREFETCHED;
		}
	}

	public synchronized void start() {
		prefetch();
		if (state == STARTED) {
			return;
		}
		if (position >= duration) {
			position = 0;
		}
		state = STARTED;
		startedAt = System.currentTimeMillis();
		end = EVENTS.schedule(this::reachEnd, (duration - position) / 1000, TimeUnit.MILLISECONDS);
		fire(PlayerListener.STARTED, Long.valueOf(position));
	}

	public synchronized void stop() {
		check();
		if (state == STARTED) {
			halt();
			fire(PlayerListener.STOPPED, Long.valueOf(position));
		}
	}

	public synchronized void deallocate() {
		check();
		if (state == STARTED) {
			stop();
		}
		if (state == PREFETCHED) {
			state = REALIZED;
		}
	}

	public synchronized void close() {
		if (state != CLOSED) {
			if (state == STARTED) {
				halt();
			}
			state = CLOSED;
			fire(PlayerListener.CLOSED, null);
		}
	}

	public synchronized long setMediaTime(long now) {
		check();
		if (state == UNREALIZED) {
			throw new IllegalStateException("unrealized");
		}
		boolean running = state == STARTED;
		if (running) {
			halt();
		}
		position = Math.max(0, Math.min(now, duration));
		if (running && position == duration) {
			fire(PlayerListener.END_OF_MEDIA, Long.valueOf(position));
		} else if (running) {
			start();
		}
		return position;
	}

	public synchronized long getMediaTime() {
		if (state == CLOSED) {
			return TIME_UNKNOWN;
		}
		return state == STARTED ? Math.min(duration, position + (System.currentTimeMillis() - startedAt) * 1000) : position;
	}

	public synchronized int getState() {
		return state;
	}

	public long getDuration() {
		return duration;
	}

	public String getContentType() {
		check();
		return "audio/mpeg";
	}

	/**
	 * The count is dropped, so playback never loops, unlike JSR-135, which plays the media that
	 * many times (-1 for ever) and throws IllegalStateException while the Player is started.
	 */
	public void setLoopCount(int count) {
		check();
		if (count == 0) {
			throw new IllegalArgumentException("loop count 0");
		}
	}

	public void addPlayerListener(PlayerListener l) {
		check();
		if (l != null) {
			listeners.addElement(l);
		}
	}

	public void removePlayerListener(PlayerListener l) {
		check();
		listeners.removeElement(l);
	}

	public Control[] getControls() {
		checkRealized();
		return new Control[] { volume };
	}

	public Control getControl(String type) {
		checkRealized();
		if (type == null) {
			throw new IllegalArgumentException("type is null");
		}
		return "VolumeControl".equals(type) || VolumeControl.class.getName().equals(type) ? volume : null;
	}

	/** Leaves STARTED: the clock's time is added to the position and the end is called off. */
	private void halt() {
		position = getMediaTime();
		end.cancel(false);
		state = PREFETCHED;
	}

	private synchronized void reachEnd() {
		if (state == STARTED) {
			end.cancel(false);
			position = duration;
			state = PREFETCHED;
			fire(PlayerListener.END_OF_MEDIA, Long.valueOf(position));
		}
	}

	private void fire(final String event, final Object data) {
		final Object[] ls = listeners.toArray();
		EVENTS.execute(() -> {
			for (int i = 0; i < ls.length; i++) {
				((PlayerListener) ls[i]).playerUpdate(this, event, data);
			}
		});
	}

	private void check() {
		if (state == CLOSED) {
			throw new IllegalStateException("closed");
		}
	}

	private void checkRealized() {
		check();
		if (state == UNREALIZED) {
			throw new IllegalStateException("unrealized");
		}
	}

	private final class Volume implements VolumeControl {
		private int level = 100;
		private boolean muted;

		public void setMute(boolean mute) {
			if (mute != muted) {
				muted = mute;
				fire(PlayerListener.VOLUME_CHANGED, this);
			}
		}

		public boolean isMuted() {
			return muted;
		}

		public int setLevel(int value) {
			int l = Math.max(0, Math.min(100, value));
			if (l != level) {
				level = l;
				fire(PlayerListener.VOLUME_CHANGED, this);
			}
			return level;
		}

		public int getLevel() {
			return level;
		}
	}
}
