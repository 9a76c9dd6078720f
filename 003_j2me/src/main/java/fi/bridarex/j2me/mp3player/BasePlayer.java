/*
 * Holds the playback logic shared by concrete players, while subclasses supply opening, resuming,
 * stopping and timing. Every play request picks a track from the PlaylistManager or reuses
 * currentTrack, then goes through playTrack, which records the track and hands it to open. The
 * volume is kept in the static Settings.volume and pushed to the VolumeControl a subclass
 * registers. The time strings and the progress image are derived from the subclass's getPosition
 * and getDuration.
 */
package fi.bridarex.j2me.mp3player;

import fi.bridarex.j2me.logger.Logger;
import fi.bridarex.j2me.mp3player.mp3data.Id3Tag;
import fi.bridarex.j2me.mp3player.mp3data.Mp3Track;
import fi.bridarex.j2me.mp3player.ui.PlayerScreen;
import fi.bridarex.j2me.mp3player.ui.ProgressImage;

import javax.microedition.lcdui.Image;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public abstract class BasePlayer implements PlayerListener {

	Logger logger = Logger.getInstance("");

	/**
	 * Starts at 1; playCurrent reopens currentTrack when state is 1 and calls resume() when it is
	 * 2, so subclasses must keep it current.
	 */
	protected int state = 1;
	Mp3Track currentTrack;
	
	protected PlaylistManager playlistManager;

	private VolumeControl volumeControl;
	private ProgressImage visualizer;

	public BasePlayer(PlaylistManager playlistManager) {
		this.playlistManager = playlistManager;
		// The progress image is as wide as the player screen's bar and 15 pixels high.
		visualizer = new ProgressImage(PlayerScreen.barWidth,15);
	}
	
	public final int getState() {
		return state;
	}
	
	public abstract void stop();
	
	public abstract void pause();
	
	public final int playIndex(int index) throws MediaException {
		logger.debug("XMX71XMX"+index);
		Mp3Track track = playlistManager.getTrackAt(index);
		if (track != null)
			return playTrack(track);
		// 1 is returned when the index yields no track; otherwise the result of open is passed
		// back.
		return 1;
	}
	
	protected abstract int resume() throws MediaException;
	
	protected abstract boolean isActive();
	
	/**
	 * An inactive player reopens currentTrack if there is one, otherwise it advances the queue. An
	 * active one reopens on state 1, resumes on state 2, and advances the queue in any other
	 * state.
	 */
	public final int playCurrent() throws MediaException {
		logger.debug("XMX72XMX");
		if (!isActive()) {
			if (currentTrack != null) {
				logger.debug("XMX75XMX"+currentTrack.getFileName());
				playTrack(currentTrack);
				return 1;
			}
			else {
				logger.debug("XMX76XMX");
				return playFromQueue(false);
			}
		}
		else if (state==1) {
			logger.debug("XMX73XMX"+currentTrack.getFileName());
			return playTrack(currentTrack);
		}
		else if (state==2) {
			return resume();
		}
		logger.debug("XMX74XMX");
		return playFromQueue(false);
	}
	
	/**
	 * When the queue is exhausted, stop() is called only if forward is false.
	 */
	public final int playFromQueue(boolean forward) throws MediaException {
		logger.debug("XMX77XMX");
		Mp3Track track = playlistManager.skipToNextTrack();
		if (track != null)
			return playTrack(track);
		else if (!forward)
			stop();
		return 1;
	}
	
	public final int playPrevious() throws MediaException {
		logger.debug("XMX78XMX");
		Mp3Track track = playlistManager.previousTrack();
		if (track != null)
			return playTrack(track);
		return 1;
	}
		
	public static int getVolume() {
		return Settings.volume;
	}

	public abstract int getDuration();

	public abstract int getPosition();

	/**
	 * Position is read as whole seconds: 125 gives 125/60 = 2 and 125%60 = 5, so "2:05".
	 */
	public final String getPositionString() {
		int seconds = getPosition() % 60;
		return (getPosition() / 60) + ":"
				+ (seconds < 10 ? "0" + seconds
						: "" + seconds);
	}

	public final String getDurationString() {
		int seconds = getDuration() % 60;
		return (getDuration() / 60) + ":"
				+ (seconds < 10 ? "0" + seconds
						: "" + seconds);
	}
	
	/**
	 * With duration 200 and position 75, 125 seconds remain, shown as "2:05".
	 */
	public final String getRemainingString() {
		int seconds = (getDuration()-getPosition()) % 60;
		return ((getDuration()-getPosition()) / 60) + ":"
				+ (seconds < 10 ? "0" + seconds
						: "" + seconds);
	}
	
	public abstract void fastForward();

	public abstract void rewind();

	public final void volumeDown() {
		// The level moves in steps of 5 and is stored in Settings even when no VolumeControl is
		// registered yet.
		Settings.volume = Settings.volume > 0 ? Settings.volume - 5 : 0;
		if (volumeControl != null)
			volumeControl.setLevel(Settings.volume);
	}

	protected final void setVolumeControl(VolumeControl volumeControl) {
		this.volumeControl = volumeControl;
	}

	public final void volumeUp() {
		Settings.volume = Settings.volume < 100? Settings.volume + 5 : 100;
		if (volumeControl!=null)
			volumeControl.setLevel(Settings.volume);
	}

	public final Mp3Track getCurrentTrack() {
		return currentTrack;
	}
	
	public final void setCurrentTrack(Mp3Track track) {
		this.currentTrack = track;
	}
	
	private final int playTrack(Mp3Track track) throws MediaException {
		// currentTrack is set before open, so it names the new track even if open throws.
		currentTrack = track;
		String title = "";
		Id3Tag tag = currentTrack.getTag();
		if (tag!=null) {
			logger.debug("XMX79XMX");
			title += tag.artist.trim() + "\n"
					+ tag.title.trim() + "\n"
					+ tag.album.trim();
		} else {
			title = currentTrack.getTitle();
		}
		return open(track);
	}
	
	public abstract int open(Mp3Track track) throws MediaException;
	
	public final Image getVisualization() {
		// Progress is recomputed on every call, so each redraw shows the current position.
		visualizer.setProgress(getPosition(), getDuration());
		return visualizer.getImage();
	}
	
	public abstract void playerUpdate(Player player, String event, Object eventData);

}
