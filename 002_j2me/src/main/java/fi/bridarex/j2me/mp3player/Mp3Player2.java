/*
 * Mp3Player2 plays one Track at a time through a media Player and keeps its own count of elapsed
 * time. playTrack closes any previous player, creates a new one from the track path (retrying with
 * UrlFixer if creation fails), realizes it, hands any VolumeControl to setVolumeControl,
 * prefetches, reads the duration and starts it. The position is accumulatedTime plus the stretch
 * running since startTime, and stop, pause, resume, fastForward and rewind each adjust these two
 * fields. playerUpdate reacts to the audio device going away or coming back and to the end of a
 * track through pause and the inherited play and playNext. playState uses 0 for playing, 1 for
 * stopped and 2 for paused.
 */
package fi.bridarex.j2me.mp3player;

import java.io.IOException;

import javax.microedition.media.Control;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

import fi.bridarex.j2me.logger.Logger;
import fi.bridarex.j2me.mp3player.mp3data.Track;
import fi.bridarex.j2me.utils.UrlFixer;

public final class Mp3Player2 extends PlayerBase {

		Logger logger = Logger.getInstance("");

		Player player;

		/**
		 * Whole seconds, set in playTrack from the player's microsecond duration; for example
		 * 183,500,000 µs gives 183.
		 */
		int durationSeconds = 0;

		public Mp3Player2(PlaylistManager playlistManager) {
			super(playlistManager);
		}

		public final void stop() {

			logger.debug("STOP");
			// Zeroing both timers makes getPosition return 0 after a stop.
			startTime = 0;
			accumulatedTime = 0;
			if (player != null) {
				try {
					player.stop();
					playState = 1; // stopped
					// Releasing and nulling the player makes isActive false and getDuration return
					// 0.
					player.deallocate();
					player.close();
					player = null;
				} catch (MediaException e) {
					logger.error("stop():" + e.getMessage());
				}
			}
		}

		public final void pause() {

			logger.debug("PAUSE");

			// Moves the running stretch into accumulatedTime; startTime 0 keeps getPosition from
			// counting it again.
			accumulatedTime += (System.currentTimeMillis() - startTime);

			startTime = 0;
			if (player != null) {
				try {
					player.stop();
					playState = 2; // paused
				} catch (MediaException e) {
					logger.error("pause():" + e.getMessage());
				}
			}
		}
		
		protected final boolean isActive() {
			if (player != null){
				return true;
			}
			return false;
		}

		/**
		 * Timing restarts from now while accumulatedTime keeps the time played before the pause.
		 * If start fails, the result of playNext(false) is returned instead of 4.
		 */
		protected final int resume() throws MediaException {
			logger.debug("starting paused");
			startTime = System.currentTimeMillis();
			try {
				player.start();
			} catch (MediaException e) {
				logger.error("play():" + e.getMessage());
				return playNext(false);
			}
			playState = 0; // playing
			return 4;
		}

		/**
		 * Returns the track length in seconds, while getPosition returns the elapsed time.
		 */
		public final int getDuration() {
			if (player == null) {
				return 0;
			} else {
				return durationSeconds;
			}
		}

		private long accumulatedTime = 0;
		private long startTime = 0;

		public final int getPosition() {
			// For example, 12,000 ms accumulated plus a stretch started 3,500 ms ago gives 15,500
			// ms, which is 15 seconds.
			int playerRunTime = startTime == 0 ? 0
					: (int) (System.currentTimeMillis() - startTime);
			return (int) (accumulatedTime + playerRunTime) / 1000;
		}
		
		public final void fastForward() {
			try {

				long mediaTimeBefore = player.getMediaTime();

				// Media time is in microseconds, so 5,000,000 is five seconds. The player may
				// clamp the new time, so the real shift is measured from the times before and
				// after and converted to milliseconds; a move of 4,200,000 µs adds 4,200 ms.
				player.setMediaTime(player.getMediaTime() + 5000000l);

				long mediaTimeAfter = player.getMediaTime();

				accumulatedTime += ((mediaTimeAfter - mediaTimeBefore) / 1000L);

			} catch (MediaException e) {
				logger.error("ff():" + e.getMessage());
			}
		}
		
		public final void rewind() {
			try {

				long mediaTimeBefore = player.getMediaTime();

				player.setMediaTime(player.getMediaTime() - 5000000l);

				long mediaTimeAfter = player.getMediaTime();

				// Here the difference is negative, so the counted position goes back by the real
				// amount moved.
				accumulatedTime += ((mediaTimeAfter - mediaTimeBefore) / 1000L);

			} catch (MediaException e) {
				logger.error("rew():" + e.getMessage());
			}
		}

		/**
		 * Returns 1 for a null track, 0 once playback starts, 2 on IOException and 4 on other
		 * non-media exceptions. A MediaException is rethrown after the player is marked stopped.
		 */
		public final int playTrack(Track track) throws MediaException {
			try {
				if (track == null) {
					playState = 1; // stopped
					return 1;
				}

				startTime = System.currentTimeMillis();
				accumulatedTime = 0;
				// The old player, started, paused or at its end, is stopped and closed before being
				// replaced.
				if (player != null) {
					player.stop();
					player.close();
					player = null;
				}
				try {
					player = Manager.createPlayer(track.getPath());
					logger.debug("Successfully created with :" + track.getPath());
				} catch (MediaException e) {
					logger.error("failed to create with:" + e.getMessage()	+ " " + track.getPath());
					try {
						player = Manager.createPlayer(UrlFixer
								.fixUrl(track.getPath()));
					} catch (MediaException e2) {
						logger.error("failed to create with:" + e2.getMessage()	+ " " + track.getPath());
						throw e2;
					}
					logger.debug("Successfully created with :" + UrlFixer.fixUrl(track.getPath()));
				}
				player.addPlayerListener(this);
				player.realize();

				Control[] controls = player.getControls();

				for (int i = 0; i < controls.length; i++) {
					logger.debug("Control "
							+ controls[i].getClass().getName());
					if (controls[i] instanceof VolumeControl) {
						setVolumeControl((VolumeControl) controls[i]);
					}
				}

				player.prefetch();
				// If the player reports TIME_UNKNOWN (-1), integer division gives 0 seconds.
				durationSeconds = (int) (player.getDuration() / 1000000);
				player.start();

				playState = 0; // playing
				return 0;

			} catch (IOException e) {
				logger.error("createPlayer()1:" + e.getMessage());
				startTime = 0;
				playState = 1; // stopped
				return 2;
			}
			catch (MediaException e) {
				logger.error("createPlayer()2:" + e.getMessage());
				startTime = 0;
				playState = 1; // stopped
				throw e;
			} catch (Exception e) {
				logger.error("createPlayer()3:"
						+ e.getClass().getName() + ":" + e.getMessage());
				startTime = 0;
				playState = 1; // stopped
				return 4;
			}
		}

		public final void playerUpdate(Player player,
				String event, Object eventData) {
			logger.debug("Event:" + event + " "+ eventData);
			// Events whose data is a VolumeControl, such as volume changes, are skipped.
			if ( ! (eventData instanceof VolumeControl) ) {
			if (event.equals(PlayerListener.DEVICE_UNAVAILABLE)) {
				if (playState == 0) {
					pause();
				}
			} else if (event.equals(PlayerListener.DEVICE_AVAILABLE)) {
				// Only a paused track restarts when the device returns, so a stopped player stays
				// stopped.
				if (playState == 2) {
					try {
						play();
					} catch (MediaException e) {
						e.printStackTrace();
					}
				}
			} else if (event.equals(PlayerListener.END_OF_MEDIA)) {
				try {
					playNext(false);
				} catch (MediaException e1) {
					e1.printStackTrace();
				}
			} else if (event.equals(PlayerListener.STOPPED)) {
				
			}
		}}

		
	};
