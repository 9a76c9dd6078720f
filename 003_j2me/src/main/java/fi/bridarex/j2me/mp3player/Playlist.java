/*
 * Holds an ordered list of Mp3Track objects under a name and numeric id, and turns it into a byte
 * array and back. toBytes() and fromBytes() share one layout: int id, UTF name, int track count,
 * then for each track an int length followed by that track's own bytes.
 */
package fi.bridarex.j2me.mp3player;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import fi.bridarex.j2me.logger.Logger;
import fi.bridarex.j2me.mp3player.mp3data.Mp3Track;
import fi.bridarex.j2me.utils.ElementCursor;
import fi.bridarex.j2me.utils.ObjectList;

public final class Playlist extends ObjectList {

  String name;
  int playlistId;

  public Playlist(int playlistId, String name) {
    // The returned logger is not kept.
    Logger.getInstance("");
    this.playlistId = playlistId;
    this.name = name;
  }

  public Playlist(String name) {
    Logger.getInstance("");
    // -1 is the id used when none is given.
    this.playlistId = -1;
    this.name = name;
  }

  public int getId() {
    return playlistId;
  }

  public String getName() {
    return name;
  }

  public boolean containsTrack(Mp3Track track) {
    return super.contains(track);
  }

  /**
   * Duplicates are skipped only while allowDuplicates is off; the result is always false.
   */
  public boolean addTrackUnique(Mp3Track track) {
    if (!Settings.allowDuplicates) {
      if (containsTrack(track)) {
        return false;
      }
    }
    add(track);
    return false;
  }

  public byte[] toBytes() {

    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    DataOutputStream dos = new DataOutputStream(baos);

    try {
      dos.writeInt(playlistId);
      dos.writeUTF(name);
      dos.writeInt(size());

      for (ElementCursor c = cursor(); c.hasNext();) {
        Mp3Track item = (Mp3Track) c.next();
        byte[] buf = item.toBytes();
        dos.writeInt(buf.length);
        dos.write(buf, 0, buf.length);
      }

      dos.close();
      baos.close();

    } catch (IOException ex) {
      ex.printStackTrace();
    }

    return baos.toByteArray();
  }

  public static Playlist fromBytes(byte[] b) throws IOException {

    ByteArrayInputStream bais = new ByteArrayInputStream(b);
    DataInputStream dis = new DataInputStream(bais);

    int newId = dis.readInt();
    String newName = dis.readUTF();
    Playlist pl = new Playlist(newId, newName);

    int size = dis.readInt();

    for (int i = 0; i < size; i++) {
      int length = dis.readInt();
      byte[] buf = new byte[length];
      dis.read(buf, 0, length);
      // Each track gets this playlist's id and an order equal to the count already added, so
      // orders run 0, 1, 2…; with allowDuplicates off a repeat is dropped and the next track takes
      // its order, leaving no gap.
      Mp3Track item = new Mp3Track(buf, pl.getId());
      item.setOrder(pl.size());
      pl.addTrackUnique(item);
    }

    dis.close();
    bais.close();

    return pl;
  }
}
