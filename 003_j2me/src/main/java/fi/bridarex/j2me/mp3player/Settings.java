/*
 * Keeps the player options as static fields shared by the whole program and stores them in an RMS
 * record store. save() replaces the store with a single record built by serialize(), and load()
 * reads that record back through deserialize(). Both walk the fields in the same order, so a field
 * added to one must go into the other at the same place.
 */
package fi.bridarex.j2me.mp3player;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import fi.bridarex.j2me.logger.Logger;

public final class Settings {

	public static boolean allowDuplicates = true;
	public static boolean shuffle = false;
	public static boolean repeat = false;
	public static int volume = 50;
	public static boolean showNames = false;
	public static boolean useId3Tags = false;
	public static boolean fullScreen = false;
	/**
	 * Integer ids in insertion order; addId() checks first, so it adds no repeats.
	 */
	static Vector selectedIds = new Vector();

	public static void save() throws RecordStoreException, IOException {
		try {
			// Deleting first leaves the new store with only this record, which as the first one
			// added gets id 1, the id load() reads; a missing store throws here and is ignored.
			RecordStore.deleteRecordStore("mp3settings");
		} catch (RecordStoreException e) {
		}

		RecordStore rs = RecordStore.openRecordStore("mp3settings", true);
		try {
			byte[] b = serialize();
			rs.addRecord(b, 0, b.length);
		} finally {
			rs.closeRecordStore();
		}
		Logger.getInstance().debug("Saved settings Volume:" + volume);
	}

	private static byte[] serialize() throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		dos.writeInt(volume);
		dos.writeBoolean(allowDuplicates);
		dos.writeBoolean(shuffle);
		dos.writeBoolean(repeat);
		dos.writeBoolean(showNames);
		dos.writeBoolean(useId3Tags);
		dos.writeBoolean(fullScreen);
		// The count comes before the ids so deserialize() knows how many ints follow.
		dos.writeInt(selectedIds.size());
		for (int i = 0; i < selectedIds.size(); i++) {
			dos.writeInt(((Integer) selectedIds.elementAt(i)).intValue());
		}
		dos.close();
		baos.close();
		return baos.toByteArray();
	}

	private static void deserialize(byte[] b) throws IOException {
		ByteArrayInputStream bais = new ByteArrayInputStream(b);
		DataInputStream dis = new DataInputStream(bais);
		volume = dis.readInt();
		allowDuplicates = dis.readBoolean();
		shuffle = dis.readBoolean();
		repeat = dis.readBoolean();
		showNames = dis.readBoolean();
		useId3Tags = dis.readBoolean();
		fullScreen= dis.readBoolean();
		int size = dis.readInt();
		for (int i = 0; i < size; i++) {
			selectedIds.addElement(new Integer(dis.readInt()));
		}
		dis.close();
		bais.close();
	}

	public static void load() throws RecordStoreException, IOException {
		// With false, a missing store throws instead of being created, so load() fails until
		// save() has run once.
		RecordStore rs = RecordStore.openRecordStore("mp3settings", false);
		try {
			deserialize(rs.getRecord(1));
		} finally {
			rs.closeRecordStore();
		}
	}

	public static void addId(int i) throws RecordStoreException, IOException {
		// Integer equality is by value, so a new Integer finds an existing entry; the store is
		// rewritten only when the list changes.
		if (!selectedIds.contains(new Integer(i))) {
			selectedIds.addElement(new Integer(i));
			save();
		}
	}

	public static void removeId(int i) throws RecordStoreException, IOException {
		if (selectedIds.contains(new Integer(i))) {
			selectedIds.removeElement(new Integer(i));
			save();
		}
	}

}
