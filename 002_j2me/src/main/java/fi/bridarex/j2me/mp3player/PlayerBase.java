/*
 * Chooses which track a media player should play and formats what the screen shows about it,
 * leaving the actual playback to subclasses. play, playNext, playPrevious and playSelection each
 * get a Track from the shared PlaylistManager and pass it through startTrack. startTrack records
 * currentTrack, rebuilds the track-info text and then calls the subclass's playTrack. Subclasses
 * supply position, duration, pause, stop, resume and player events. They may also register a
 * VolumeControl, which volumeUp and volumeDown keep in step with the static Settings.volume.
 */
package fi.bridarex.j2me.mp3player;

import fi.bridarex.j2me.logger.Logger;
import fi.bridarex.j2me.mp3player.mp3data.Id3Tag;
import fi.bridarex.j2me.mp3player.mp3data.Track;
import fi.bridarex.j2me.mp3player.ui.PlayerTab;
import fi.bridarex.j2me.mp3player.ui.ProgressBar;
import fi.bridarex.j2me.uiutils.Fonts;
import fi.bridarex.j2me.uiutils.components.ItemList;

import javax.microedition.lcdui.Image;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

/**
 * Base for players. Subclasses supply playback, position, duration and events. playState is tested
 * against 1 and 2 in play.
 */
public abstract class PlayerBase implements PlayerListener {

    Logger log = Logger.getInstance("");
    /**
     * Starts at 1, so the first play call on an active player restarts the current track rather
     * than resuming it. It is never changed in this class.
     */
    protected int playState = 1;
    Track currentTrack;
    protected PlaylistManager playlistManager;
    /**
     * Null until a subclass calls setVolumeControl; volume steps still update Settings.volume, but
     * they reach no device control.
     */
    private VolumeControl volumeControl;
    private ProgressBar progressBar;
    private ItemList trackInfo;

    public PlayerBase(PlaylistManager playlistManager) {
        this.playlistManager = playlistManager;
        // The bar is sized once here to PlayerTab.barWidth by 15; getProgressImage only updates
        // its progress.
        progressBar = new ProgressBar(PlayerTab.barWidth, 15);
    }

    public final int getState() {
        return playState;
    }

    public abstract void stop() ;

    public abstract void pause() ;

    /**
     * selected is a queue index of the PlaylistManager. A playlist header, or an index past the
     * queue end, yields no Track, and 1 is returned without starting anything.
     */
    public final int playSelection(int selected) throws MediaException {
                    log.debug("PLAY selection:"+selected);
        Track playFile;
        if ((playFile = playlistManager.getTrack(selected)) != null) {
            return startTrack(playFile);
        }
        return 1;
    }

    protected abstract int resume() throws MediaException;

    protected abstract boolean isActive();


    public final int play() throws MediaException {
        log.debug("PLAY");
        // While a player exists, state 1 restarts the current track, state 2 resumes, and any
        // other state plays the next track.
        if (isActive()) {
            if(playState==1){
             log.debug("starting current old "+currentTrack.getFileName());
             return startTrack(currentTrack);
            }
            if(playState==2){
              return resume();
            }else{
              log.debug("starting xxxxx");
              return playNext(false);
            }
        }else{
          // With no active player, a known current track is started again, but its playTrack
          // result is dropped and 1 is returned. Only when no track was ever started does playback
          // move to the next queue entry.
          if(currentTrack!=null){
            log.debug("starting current "+currentTrack.getFileName());
            startTrack(currentTrack);
          }else{
            log.debug("starting new");
            return playNext(false);
          }
          return 1;
        }
    }

    /**
     * When the manager has no next track, rollOver false stops playback while rollOver true leaves
     * it running; both return 1.
     */
    public final int playNext(boolean rollOver) throws MediaException {
         log.debug("PLAY NEXT");
        Track nextTrack;
        if ((nextTrack = playlistManager.getNextTrack()) != null) {

            return startTrack(nextTrack);
        } else {
            if (!rollOver) {
                stop();
                return 1;
            } else {
                return 1;
            }
        }

    }

    /**
     * Whether this restarts the current track or steps back is decided by the manager's
     * getPreviousTrack from getPosition.
     */
    public final int playPrevious() throws MediaException {
          log.debug("PLAY PREV");
        Track previousTrack;
        if ((previousTrack = playlistManager.getPreviousTrack()) != null) {
            return startTrack(previousTrack);
        } else {
            return 1;
        }

    }

    /**
     * Static because the level lives in Settings and is shared by every player instance.
     */
    public static int getVolume() {
        return Settings.volume;
    }

    /**
     * Treats getPosition as whole seconds and pads the seconds field: 125 gives "2:05" and 60
     * gives "1:00".
     */
    public final String getPositionText() {
        int s = getPosition() % 60;
        return (getPosition() / 60) + ":"
               + ((s < 10) ? "0" + s : "" + s);
    }

    public final String getDurationText() {
        int s = getDuration() % 60;
        return (getDuration() / 60) + ":"
               + ((s < 10) ? "0" + s : "" + s);
    }

    /**
     * Remaining time is duration minus position, formatted the same way: a duration of 200 and a
     * position of 75 give 125, shown as "2:05".
     */
    public final String getRemainingText() {
        int s = (getDuration() - getPosition()) % 60;
        return ((getDuration() - getPosition()) / 60) + ":" + ((s < 10) ? "0" + s : "" + s);
    }

    public abstract int getDuration() ;

    public abstract int getPosition() ;

    public abstract void fastForward() ;

    public abstract void rewind() ;

    /**
     * Lowers the level in steps of 5 while it is above 0 and pushes the new level to the
     * registered control, if any.
     */
    public final void volumeDown() {
        Settings.volume = (Settings.volume > 0) ? Settings.volume - 5 : 0;
        if (volumeControl != null) {
            volumeControl.setLevel(Settings.volume);
        }
    }
    /**
     * Subclasses call this once they have a player, so that later volume steps reach it.
     */
    protected final void setVolumeControl(VolumeControl volumeControl){
      this.volumeControl=volumeControl;
    }

    /**
     * Raises the level in steps of 5, held at 100, and applies it to the registered control, if
     * any.
     */
    public final void volumeUp() {
        Settings.volume = (Settings.volume < 100) ? Settings.volume + 5 : 100;
        if (volumeControl != null) {
            volumeControl.setLevel(Settings.volume);
        }
    }

    public final Track getCurrentTrack() {
        return currentTrack;
    }

    /**
     * trackInfo is built by startTrack; before any track has been started this returns null.
     */
    public final ItemList getTrackInfo() {
        if (currentTrack == null) {
            return null;
        }
        return trackInfo;
    }

    /**
     * currentTrack and trackInfo are replaced before playTrack runs, so if playTrack throws,
     * getCurrentTrack and getTrackInfo already describe the new track.
     */
    private final int startTrack(Track track) throws MediaException {
        this.currentTrack = track;
        String name;
        Id3Tag tag;
        // With an ID3 tag the display shows artist, title and album on three trimmed lines;
        // without one it shows the track's title.
        if ((tag = this.currentTrack.getTag()) != null) {
            log.debug("Using tag");
            name = tag.artist.trim() + "\n" +
                   tag.title.trim() + "\n" +
                   tag.album.trim();
        } else {
            name = this.currentTrack.getTitle();
        }
        trackInfo = new ItemList(name, Fonts.smallFont, PlayerTab.trackInfoWidth);
        return playTrack(track);

    }

    public abstract int playTrack(Track track) throws MediaException ;

    /**
     * Refreshes the bar from the subclass's position and duration on each call before returning
     * the image.
     */
    public final Image getProgressImage() {
        progressBar.setProgress(getPosition(), getDuration());
        return progressBar.getImage();
    }

    public abstract void playerUpdate(Player player, String event,
                                      Object eventData) ;
}
