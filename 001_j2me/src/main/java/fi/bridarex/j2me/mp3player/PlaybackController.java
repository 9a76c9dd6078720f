package fi.bridarex.j2me.mp3player;

import fi.bridarex.j2me.logger.Logger;
import fi.bridarex.j2me.mp3player.mp3data.TagInfo;
import fi.bridarex.j2me.mp3player.mp3data.Track;
import fi.bridarex.j2me.mp3player.ui.Palette;
import fi.bridarex.j2me.mp3player.ui.Visualizer;
import fi.bridarex.j2me.uiutils.Fonts;
import fi.bridarex.j2me.uiutils.components.TextPanel;

import java.io.IOException;

import javax.microedition.lcdui.Image;
import javax.microedition.media.Control;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

/**
 * Drives one MMAPI Player at a time. It keeps its own state and elapsed-time clock, because the
 * player is stopped and recreated between tracks.
 */
public final class PlaybackController implements PlayerListener {
		
	//logging
	Logger	logger					= Logger.open("");

	/** Possible media player states */
	public static final int			PLAYING		= 0;
	public static final int			STOPPED		= 1;
	public static final int			PAUSED		= 2;

	/** Current playback state */
	private int						state		= STOPPED;
	Track							currentTrack;
	Player							player;
	Playlist						playlist;
	VolumeControl					volumeControl;
	Visualizer						visualizer;
    /**
     * Whole seconds from getDuration, which reports microseconds. TIME_UNKNOWN (-1) becomes 0.
     */
    int durationSeconds = 0;

	//timer state

	/** Time accumulated from previous short 'pause's */
	long							pausedElapsedMs	= 0;
	/** Time at last short 'play' invocation */
	long							playStartMs		= 0;

	TextPanel						trackInfo;

	public PlaybackController(final Playlist playlist) {
		this.playlist = playlist;

		visualizer = new Visualizer(Palette.visualizerWidth, 15);
	}

	/** Return current state */
	public final int getState() {
		return state;
	}

	/** Stop play and rewind */
	public final void stop() {
		logger.debug("STOP");
		// The clock resets even if the player fails to stop. In that case state and player keep
		// their values.
		this.playStartMs = 0;
		this.pausedElapsedMs = 0;
		visualizer.reset();
		if (player != null) {
			try {
				player.stop();
				player.close();
				state = STOPPED;
				player = null;
			} catch (final MediaException ex) {
				logger.error("stop():" + ex.getMessage());
			}
		}
	}

	/** Pause play and retain state */
	public final void pause() {
		logger.debug("PAUSE");
		// Adds the run since the last start, if running, then clears the start so the elapsed time
		// freezes while paused.
		if (this.playStartMs != 0)
			this.pausedElapsedMs += (System.currentTimeMillis() - this.playStartMs);
		this.playStartMs = 0;
		if (player != null) {
			try {
				player.stop();
				state = PAUSED;
			} catch (final MediaException ex) {
				logger.error("pause():" + ex.getMessage());
			}
		}
	}

	/** Start playing the track at the given playlist position */
	public final int playSelection(final int pos) {
		logger.debug("PLAY selection:" + pos);
		// Returns startTrack's code, or 1 when the position yields no track.
		final Track t = playlist.select(pos);
		if (t != null) {
			return startTrack(t);
		}
				return 1;
	}

	/** Start play from current state */
	public final int play() {
		logger.debug("PLAY");
		if (player == null) {
			if (currentTrack == null) {
				logger.debug("starting new");
				return playNext(false);
			}
			logger.debug("starting current 2");
			startTrack(currentTrack);
		} else {
			logger.debug("play() state:" + player.getState());
			// A STOPPED state with a live player restarts the current track from zero.
			if (state == STOPPED) {
				logger.debug("starting current");
				return startTrack(currentTrack);
			}
			// PREFETCHED is where pause leaves the player. Resuming keeps pausedElapsedMs and
			// restarts the running clock.
			if (player.getState() == Player.PREFETCHED) {
				logger.debug("starting paused");
				playStartMs = System.currentTimeMillis();
				try {
					player.start();
					state = PLAYING;
				} catch (final MediaException ex) {
					logger.error("play():" + ex.getMessage());
					return playNext(false);
				}
			} else {
				logger.debug("starting xxxxx");
				return playNext(false);
			}
		}
		return 1;
	}

	/** Start playing next track in the playlist */
	public final int playNext(final boolean rollOver) {
		logger.debug("PLAY NEXT");
		Track t;
			t = playlist.next();
		if (t != null) {
			return startTrack(t);
		} else {
			// At the end of the list, state becomes STOPPED only when rollOver is false. Otherwise
			// it is left as is.
			if (!rollOver) {
				this.playStartMs = 0;
				state = STOPPED;
				return 1;
                        }
		}
		return 1;

	}

	/** Start playing previous track in the playlist */
	public final int playPrevious() {
		logger.debug("PLAY PREV");
		final Track t = playlist.previous();
		if (t != null) {
			return startTrack(t);
		}
		return 1;
	}

	public static int getVolume() {
		return Settings.volume;
	}

	public final String getElapsedString() {
		int sec = getElapsedSeconds() % 60;
		// Example: 125 s gives "2:05".
		return (getElapsedSeconds() / 60) + ":"
			   + ((sec < 10) ? "0" + sec : "" + sec);
	}

	public final String getDurationString() {
		int sec = getDurationSeconds() % 60;

		return (getDurationSeconds() / 60) + ":"
			   + ((sec < 10) ? "0" + sec : "" + sec);
	}

	public final String getRemainingString() {
		int secs = (getDurationSeconds() - getElapsedSeconds()) % 60;
		// Example: duration 200 and elapsed 75 gives "2:05".
		return ((getDurationSeconds() - getElapsedSeconds()) / 60) + ":"
			   + ((secs < 10) ? "0" + secs : "" + secs);
	}

	/**
	 * Duration of the track currently playing.
	 * 
	 * @return Length in seconds.
	 */
	private int getDurationSeconds() {
		if (player == null) {
			return 0;
		}
			return durationSeconds;
	}
     

	/** Elapsed time of currently playing track. */
	public final int getElapsedSeconds() {
		final int sinceStart = (playStartMs == 0) ? 0 : ((int) (System
				.currentTimeMillis() - playStartMs));
		// Example: 90000 ms paused plus 5500 ms running gives 95.
		return ((int) (pausedElapsedMs + sinceStart)) / 1000;
	}

	/** Decrement volume. */
	public final void volumeDown() {
		// Steps of 5 stay within 0..100 only when the stored volume is a multiple of 5.
		Settings.volume = (Settings.volume > 0) ? Settings.volume - 5 : 0;
		if (volumeControl != null) {
			volumeControl.setLevel(Settings.volume);
		}
	}

	/** Increment volume. */
	public final void volumeUp() {
		Settings.volume = (Settings.volume < 100) ? Settings.volume + 5 : 100;
		if (volumeControl != null) {
			volumeControl.setLevel(Settings.volume);
		}
	}

	/**
	 * @return currentTrack
	 */
	public final Track getCurrentTrack() {
		return currentTrack;
	}

	public final TextPanel getTrackInfo() {
		if (currentTrack == null) {
			return null;
		}
		return trackInfo;
	}

	/**
	 * Returns 1 on start or null track, 2 on IOException, 3 on MediaException, 4 on any other
	 * exception. Each failure leaves state STOPPED.
	 */
	private int startTrack(final Track t) {
		try {
			if (t == null) {
				state = STOPPED;
				return 1;
			}
			visualizer.reset();
			playStartMs = System.currentTimeMillis();
			pausedElapsedMs = 0;
			// The previous player, running or not, is stopped and closed before being replaced.
			if (player != null) {
				player.stop();
				player.close();
				player = null;
			}
			currentTrack = t;
			TagInfo tagInfo = currentTrack.getTag();
			String info;
			if (tagInfo != null && tagInfo.title.length() + tagInfo.artist.length() > 0) {
				logger.debug("Using tag");
				info = tagInfo.artist.trim() + "\n" + tagInfo.title.trim()
									 + "\n" + tagInfo.album.trim();
			} else {
				info = currentTrack.getName();
			}

			trackInfo = new TextPanel(info, Fonts.normal, Palette.infoTextWidth);

			player = Manager.createPlayer("file:///" + t.getPath());
			player.addPlayerListener(this);
			player.realize();
			// Check if volume controls exist
			final Control[] controls = player.getControls();
			for (int i = 0; i < controls.length; i++) {
				logger.debug("Control " + controls[i].getClass().getName());
				if (controls[i] instanceof VolumeControl) {
					volumeControl = (VolumeControl) controls[i];
				}
			}
			// volumeControl carries over from a previous player. If none was ever found the level
			// is left as the player has it.
			if (volumeControl != null) {
				volumeControl.setLevel(Settings.volume);
			}

			// Prefetched first so getDuration has media data to report a length.
			player.prefetch();
			durationSeconds = (int) (player.getDuration() / 1000000);
			player.start();
			state = PLAYING;
			return 1;
		} catch (final IOException ex) {
			logger.error("createPlayer()1:" + ex.getMessage());
			playStartMs = 0;
			state = STOPPED;
			return 2;
		} catch (final MediaException ex) {
			logger.error("createPlayer()2:" + ex.getMessage());
			playStartMs = 0;
			state = STOPPED;
			return 3;
		} catch (final Exception ex) {
			logger.error("createPlayer()3:" + ex.getMessage());
			playStartMs = 0;
			state = STOPPED;
			return 4;
		}
	}

	public final Image getVisualizerImage() {
		visualizer.update(getElapsedSeconds(), getDurationSeconds());
		return visualizer.getImage();
	}

	/**
	 * Handles player events. Reacts to appearance and disappearance of the
	 * sound device and to the end of the track.
	 */
	public final void playerUpdate(final Player player, final String event,
								   final Object eventData) {
		logger.debug("Event:" + event + " " + eventData);
		// Volume changes arrive with the VolumeControl as eventData and are ignored.
		if (eventData instanceof VolumeControl) {
			return; // No handling volume change
		} else if (event.equals(PlayerListener.DEVICE_UNAVAILABLE)) {
			if (state == PLAYING) {
				// Pauses only while playing, so a later DEVICE_AVAILABLE can resume from PAUSED.
				pause(); // Pause because device is not available
			}
		} else if (event.equals(PlayerListener.DEVICE_AVAILABLE)) {
			if (state == PAUSED) {
				play(); // Start play (state continues from pause)
			}
		} else if (event.equals(PlayerListener.END_OF_MEDIA)) {
			// End of a track always advances to the next one.
			playNext(false);
		} else if (event.equals(PlayerListener.STOPPED)) {
		}
	}

}
