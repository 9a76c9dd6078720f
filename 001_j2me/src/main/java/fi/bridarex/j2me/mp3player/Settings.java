/*
 * Keeps the volume as a single int record: save rebuilds the store from scratch so that record is
 * always number 1, and load reads it back.
 */
package fi.bridarex.j2me.mp3player;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * User settings, kept as one record in the "mp3settings" record store.
 */
public final class Settings {

	/** Playback volume, 0..100. */
	public static int volume = 50;

	public static void save() throws RecordStoreException, IOException {
		try {
			// Dropping the whole store makes addRecord below get id 1 in the new store; a store
			// that does not exist yet throws here, which is ignored.
			RecordStore.deleteRecordStore("mp3settings");
		} catch (RecordStoreException e) {
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		dos.writeInt(volume);
		dos.close();
		byte[] b = baos.toByteArray();
		RecordStore rs = RecordStore.openRecordStore("mp3settings", true);
		try {
			rs.addRecord(b, 0, b.length);
		} finally {
			rs.closeRecordStore();
		}
	}

	/**
	 * Throws if the settings were never saved; the defaults then stay.
	 */
	public static void load() throws RecordStoreException, IOException {
		RecordStore rs = RecordStore.openRecordStore("mp3settings", false);
		byte[] b;
		try {
			b = rs.getRecord(1);
		} finally {
			// Closed in finally, so a missing record still leaves the store closed.
			rs.closeRecordStore();
		}
		DataInputStream dis = new DataInputStream(new ByteArrayInputStream(b));
		volume = dis.readInt();
		dis.close();
	}
}
