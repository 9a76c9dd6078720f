/*
 * Holds the player's user options as static fields shared by the whole program, and saves and
 * loads them as one record in the "mp3settings" record store. The record is a fixed sequence: the
 * volume, six flags, then the list of enabled playlist ids. serializeSettings and applySettings
 * must keep that same order. addPlaylistId and removePlaylistId change the id list and save
 * everything, but only when the list actually changes.
 */
package fi.bridarex.j2me.mp3player;

import fi.bridarex.j2me.logger.Logger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class Settings {
        //Settings 
        public static boolean allowDuplicates = true;
        /**
         * Play next file randomly random=true else next file
         */
        public static boolean random = false;
        /**
         * Repeat playlist
         */
        public static boolean repeat = false;
        /**
         * Volume level
         */
        public static int volume = 50;
        /**
         * Show full names or tags
         */
        public static boolean showNames = false;
        /**
         * Read the ID3v1 tag of an added file
         */
        public static boolean useId3Tags = false;
        /**
         * do we want backlight to stay on
         */
        public static boolean backlight = false;



        /**
         * Ids of enabled playlists in enabling order; PlaylistManager.loadPlaylists expands them
         * into the queue in this order.
         */
        static Vector playlistIds = new Vector();
       /**
        * The store is deleted and recreated so that it holds exactly one record. In a newly
        * created record store the first record gets ID 1, which is the ID loadSettings reads. A
        * failed delete, as when no store exists yet, is ignored.
        */
       public static void saveSettings() throws RecordStoreException, IOException {
        //delete old store
        try {
            RecordStore.deleteRecordStore("mp3settings");
        } catch (RecordStoreException ex) {
        }

        RecordStore recordStore = RecordStore.openRecordStore("mp3settings", true);
        try {
            byte[] settings = serializeSettings();
            recordStore.addRecord(settings, 0, settings.length);
        } finally {
            recordStore.closeRecordStore();
        }
        Logger.getDefaultInstance().debug("Saved settings Volume:" + volume);
    }

    /**
     * Layout: int volume; booleans allowDuplicates, random, repeat, showNames, useId3Tags and
     * backlight; then an int count and that many int ids.
     */
    private static byte[] serializeSettings() throws IOException {
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        DataOutputStream dout = new DataOutputStream(bout);
        dout.writeInt(volume);
        dout.writeBoolean(allowDuplicates);
        dout.writeBoolean(random);
        dout.writeBoolean(repeat);
        dout.writeBoolean(showNames);
        dout.writeBoolean(useId3Tags);
        dout.writeBoolean(backlight);

        dout.writeInt(playlistIds.size());
        for (int i = 0; i < playlistIds.size(); i++) {
            dout.writeInt(((Integer) playlistIds.elementAt(i)).intValue());
        }

        dout.close();
        bout.close();
        return bout.toByteArray();
    }

    private static void applySettings(byte[] data) throws IOException {
        ByteArrayInputStream bin = new ByteArrayInputStream(data);
        DataInputStream din = new DataInputStream(bin);
        volume = din.readInt();
        allowDuplicates = din.readBoolean();
        random = din.readBoolean();
        repeat = din.readBoolean();
        showNames = din.readBoolean();
        useId3Tags = din.readBoolean();
        backlight=din.readBoolean();

        // Ids are appended to playlistIds without clearing it first.
        int playlistCount = din.readInt();
        for (int i = 0; i < playlistCount; i++) {
            playlistIds.addElement(new Integer(din.readInt()));
        }

        din.close();
        bin.close();
    }

    public static void loadSettings() throws RecordStoreException, IOException {
        // openRecordStore without create throws RecordStoreNotFoundException if settings were
        // never saved, and the fields then keep their defaults.
        RecordStore recordStore = RecordStore.openRecordStore("mp3settings", false);
        try {
            applySettings(recordStore.getRecord(1));
        } finally {
            recordStore.closeRecordStore();
        }
    }

    /**
     * Integer compares by value, so contains finds an equal id; settings are saved only when the
     * id is new.
     */
    public static void addPlaylistId(int id) throws RecordStoreException, IOException {
        if (!playlistIds.contains(new Integer(id))) {
            playlistIds.addElement(new Integer(id));
            saveSettings();
        }
    }

    /**
     * Saves only when the id was present; removeElement drops the first Integer equal to it.
     */
    public static void removePlaylistId(int id) throws RecordStoreException,
            IOException {
        if (playlistIds.contains(new Integer(id))) {
            playlistIds.removeElement(new Integer(id));
            saveSettings();
        }
    }
}
