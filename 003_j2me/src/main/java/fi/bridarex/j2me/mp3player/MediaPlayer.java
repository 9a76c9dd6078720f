/*
 * Plays one track at a time through an MMAPI Player and keeps its own playback clock. open()
 * builds and starts a Player for a track; resume(), pause(), stop(), fastForward() and rewind()
 * drive it; playerUpdate() reacts to the Player's events by pausing, restarting or moving on
 * through playFromQueue(). Position is counted in wall-clock milliseconds: startMillis marks the
 * current run and accumulatedMillis holds finished runs plus seeks, so every call that starts,
 * stops or moves playback must update both. The inherited state field is 0 while playing, 2 after
 * pause() and 1 after stop() or a failed open().
 */
package fi.bridarex.j2me.mp3player;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.media.Control;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

import fi.bridarex.j2me.logger.Logger;
import fi.bridarex.j2me.mp3player.mp3data.Id3Tag;
import fi.bridarex.j2me.mp3player.mp3data.Mp3Track;
import fi.bridarex.j2me.utils.PathUtils;

public final class MediaPlayer extends BasePlayer {

  Logger logger = Logger.getInstance("");

  /**
   * Null when nothing is loaded; isActive() and getDuration() test it.
   */
  Player player;

  /**
   * Track length in whole seconds, set by open().
   */
  int duration = 0;
  /**
   * Milliseconds played in earlier runs, plus the net distance of seeks.
   */
  long accumulatedMillis = 0;
  /**
   * Wall-clock time the current run began, or 0 when the clock is not counting.
   */
  long startMillis = 0;

  public MediaPlayer(PlaylistManager playlistManager) {
    super(playlistManager);
  }

  /**
   * Resets the timing counters, then stops, deallocates and closes any current Player and drops it, so
   * isActive() turns false and getDuration() returns 0.
   */
  public void stop() {
    logger.debug("XMX27XMX");
    startMillis = 0;
    accumulatedMillis = 0;
    if (player != null) {
      try {
        player.stop();
        state = 1;
        player.deallocate();
        player.close();
        // Reached only if every call above succeeds; on a MediaException the reference is kept and
        // isActive() stays true.
        player = null;
      } catch (MediaException e) {
        logger.error("XMX28XMX" + e.getMessage());
      }
    }
  }

  public void pause() {
    logger.debug("XMX29XMX");
    // Adds the time since the last start, if one is running, to the running total; clearing
    // startMillis afterwards makes getPosition() stop counting.
    if (startMillis != 0) {
      accumulatedMillis = ((System.currentTimeMillis() - startMillis) + accumulatedMillis);
    }
    startMillis = 0;
    if (player != null) {
      try {
        player.stop();
        state = 2;
      } catch (MediaException e) {
        logger.error("XMX30XMX" + e.getMessage());
      }
    }
  }

  protected boolean isActive() {
    if (player != null) {
      return true;
    }
    return false;
  }

  protected int resume() throws MediaException {
    logger.debug("XMX31XMX");
    startMillis = System.currentTimeMillis();
    try {
      player.start();
      state = 0;
      return 4;
    } catch (MediaException e) {
      logger.error("XMX32XMX" + e.getMessage());
      // The clock has already restarted; if start() fails, playFromQueue(false) moves on and its
      // result is returned instead of 4.
      return playFromQueue(false);
    }
  }

  public int getDuration() {
    if (player == null) {
      return 0;
    }
    return duration;
  }

  public int getPosition() {
    int runningMillis = 0;
    if (startMillis != 0) {
      runningMillis = (int) (System.currentTimeMillis() - startMillis);
    }
    // The cast applies to the sum before the integer division: 12000 ms stored plus a run started
    // 3500 ms ago gives 15500 / 1000 = 15 s.
    return (int) (accumulatedMillis + runningMillis) / 1000;
  }

  public void fastForward() {
    try {
      long origPos = player.getMediaTime();
      // Media time is in microseconds, so 5 * 1000 * 1000 is a 5 s jump.
      player.setMediaTime(player.getMediaTime() + (5 * 1000 * 1000));
      long nextPos = player.getMediaTime();
      // The distance is read back from the player and converted to milliseconds, so the clock
      // follows where the player actually landed even if that differs from the time asked for.
      accumulatedMillis += (nextPos - origPos) / 1000;
    } catch (MediaException e) {
      logger.error("XMX33XMX" + e.getMessage());
    }
  }

  /**
   * Same as fastForward() but 5 s backward; the negative distance lowers accumulatedMillis.
   */
  public void rewind() {
    try {
      long origPos = player.getMediaTime();
      player.setMediaTime(player.getMediaTime() - (5 * 1000 * 1000));
      long nextPos = player.getMediaTime();
      accumulatedMillis += (nextPos - origPos) / 1000;
    } catch (MediaException e) {
      logger.error("XMX34XMX" + e.getMessage());
    }
  }

  public int open(Mp3Track track) throws MediaException {
    try {

      // A null track is not an error: state becomes 1 and the method returns 1.
      if (track == null) {
        state = 1;
        return 1;
      }

      // The clock starts before the Player exists; each failure path below sets startMillis back
      // to 0.
      startMillis = System.currentTimeMillis();
      accumulatedMillis = 0;

      // Check previous player state
      if (player != null && player.getState() != Player.CLOSED) {
        player.stop();
        player.close();
      }

      // Creation falls back in steps: the raw path, then PathUtils.convertPath(path), then, where
      // the platform check below allows, an InputStream from a FileConnection on the raw or
      // converted path, played as audio/mpeg; if all fail, the second MediaException is rethrown.
      try {
        player = Manager.createPlayer(track.getPath());
        logger.debug("XMX35XMX" + track.getPath());
      } catch (IOException e) {
        player = Manager.createPlayer(PathUtils.convertPath(track.getPath()));
        logger.debug("XMX36XMX" + PathUtils.convertPath(track.getPath()));
      } catch (MediaException e) {
        logger.error("XMX37XMX" + e.getMessage() + "XMX38XMX" + track.getPath());
        try {
          player = Manager.createPlayer(PathUtils.convertPath(track.getPath()));
        } catch (MediaException e2) {
          logger.error("XMX39XMX" + e2.getMessage() + "XMX40XMX" + track.getPath());
          // try with filesystem, except on Nokia devices
          if (System.getProperty("microedition.platform").toLowerCase().indexOf("nokia") != -1) {
            logger.debug("XMX41XMX");
            throw e2;
          } else {
            InputStream in = null;
            try {
              in = ((FileConnection) Connector.open(track.getPath(), Connector.READ)).openInputStream();
            } catch (Exception e3) {
              logger.error("XMX42XMX" + e2.getMessage() + "XMX43XMX" + track.getPath());
              try {
                in = ((FileConnection) Connector.open(PathUtils.convertPath(track.getPath()), Connector.READ)).openInputStream();
              } catch (Exception e5) {
                logger.error("XMX44XMX" + e2.getMessage() + "XMX45XMX" + track.getPath());
                throw e2;
              }
            }
            logger.debug("XMX46XMX");
            player = Manager.createPlayer(in, "audio/mpeg");
            logger.debug("XMX47XMX");
          }
        }
        logger.debug("XMX48XMX" + track.getPath());
      }

      // Add a Player Listener
      player.addPlayerListener(this);

      // Realize the Player
      player.realize();

      Control[] c = player.getControls();

      for (int i = 0; i < c.length; i++) {
        logger.debug("XMX49XMX" + c[i].getClass().getName());
        if (c[i] instanceof VolumeControl) {
          ((VolumeControl) c[i]).setLevel(Settings.volume);
          this.setVolumeControl((VolumeControl) c[i]);
        }
      }

      // Prefetch
      player.prefetch();

      // getDuration() returns microseconds: 180000000 becomes 180 s, and an unknown duration (-1)
      // becomes 0.
      duration = (int) (player.getDuration() / 1000000);

      // Start the player
      player.start();

      state = 0;

      // Screen text is the duration string, then title, album, artist and year from the ID3 tag on
      // separate lines, or only the track title when there is no tag.
      StringBuffer sb = new StringBuffer();
      sb.append(getDurationString() + "\n");
      if (track.getTag() != null) {
        Id3Tag tag = track.getTag();
        sb.append(tag.title + "\n");
        sb.append(tag.album + "\n");
        sb.append(tag.artist + "\n");
        sb.append(tag.year);
      } else {
        sb.append(track.getTitle());
      }

      Mp3Player.instance.getPlayerScreen().setText(sb.toString());

      return 0;

    } catch (IOException e) {
      logger.error("XMX50XMX" + e.getMessage());
      startMillis = 0;
      state = 1;
      return 2;
    } catch (MediaException e) {
      logger.error("XMX51XMX" + e.getMessage());
      startMillis = 0;
      state = 1;
      throw e;
    } catch (Exception e) {
      logger.error("XMX52XMX" + e.getClass().getName() + "XMX53XMX" + e.getMessage());
      startMillis = 0;
      state = 1;
      return 4;
    }
  }

  /**
   * DEVICE_UNAVAILABLE stops only when state is 0, and DEVICE_AVAILABLE restarts only when state
   * is 2, the value pause() sets, so the two form a pair.
   */
  public void playerUpdate(Player player, String event, Object eventData) {
    logger.debug("XMX54XMX" + event + "XMX55XMX" + eventData);

    // Volume change events carry the VolumeControl as their data and need no action.
    if (eventData instanceof VolumeControl) {
      return;
    }

    if (event.equals(PlayerListener.DEVICE_UNAVAILABLE)) {
      if (state == 0) {
        pause();
      }
    } else if (event.equals(PlayerListener.DEVICE_AVAILABLE)) {
      if (state == 2) {
        try {
          playCurrent();
        } catch (MediaException e) {
          e.printStackTrace();
        }
      }
    } else if (event.equals(PlayerListener.END_OF_MEDIA)) {

      // At the end of a track the next one is taken from the queue.
      try {
        playFromQueue(false);
      } catch (MediaException e) {
        e.printStackTrace();
      }
    } else if (event.equals(PlayerListener.STOPPED)) {

    }
  }
}
