/*
 * Holds one track's file location, its raw ID3v1 bytes parsed into an Id3Tag, its playlist id and
 * its order in that playlist. toBytes writes the location, the tag length and the tag bytes. The
 * byte-array constructor reads the same layout back and takes the playlist id from its caller,
 * because neither the id nor the order is stored. Display names come from the tag when one is
 * present, otherwise from the file name. equals and matchesWithOrder decide track identity.
 */
package fi.bridarex.j2me.mp3player.mp3data;

import fi.bridarex.j2me.utils.PathUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class Mp3Track {

	String location;

	int order;

	int playlistId;

	Id3Tag tag;

	/**
	 * Raw tag bytes, or null when there is no tag; a null is serialized as length 0.
	 */
	byte[] bytes;

	public Mp3Track(String location, byte[] bytes, int playlistId) {
		this.location = location;
		this.bytes = bytes;
		this.playlistId = playlistId;
		if (bytes != null) {
			this.tag = new Id3Tag(bytes);
		} else {
			this.tag = null;
		}
	}

	public final Id3Tag getTag() {
		return this.tag;
	}

	public Mp3Track(byte[] bytes, int playlistId)
			throws IOException {
		ByteArrayInputStream input = new ByteArrayInputStream(bytes);
		DataInputStream dataInput = new DataInputStream(input);
		this.location = dataInput.readUTF();

		// Stored paths may lack the URL prefix, so it is added here and getPath then gives a file
		// URL.
		if (!this.location.startsWith("file:///"))
			this.location = "file:///" + this.location;

		int tagLength = dataInput.readInt();

		this.bytes = new byte[tagLength];

		// A zero length means the track was saved without tag bytes; bytes is set back to null so
		// that toBytes writes 0 again.
		if (this.bytes.length > 0) {
			dataInput.read(this.bytes, 0, this.bytes.length);
			this.tag = new Id3Tag(this.bytes);
		} else
			this.bytes = null;

		this.playlistId = playlistId;

	}

	public final void setOrder(int order) {
		this.order = order;
	}

	public final String getDisplayName() {
		if (this.tag != null && this.tag.title != null
				&& this.tag.artist != null
				&& this.tag.title.length() + this.tag.artist.length() > 0) {
			return this.tag.artist + ' ' + this.tag.title;
		} else {
			// Falls back to the file name without its last four characters, so track01.mp3 gives
			// track01.
			return getFileName().substring(0, this.getFileName().length() - 4);
		}
	}

	public final String getTitle() {
		if (this.tag != null && this.tag.title != null) {
			return this.tag.title;
		} else {
			// Also replaces underscores with spaces, so my_song.mp3 gives my song.
			return PathUtils
					.replace(
							getFileName()
									.substring(0, this.getFileName().length() - 4),
							'_', ' ');
		}
	}

	public final String getPath() {
		return this.location;
	}

	public final String getFileName() {
		return this.location.substring(this.location.lastIndexOf('/') + 1);
	}

	public final byte[] toBytes() {
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		DataOutputStream output = new DataOutputStream(bout);
		try {
			output.writeUTF(this.location);
			if (this.bytes != null) {
				output.writeInt(this.bytes.length);
				output.write(this.bytes);
			} else {
				output.writeInt(0);
			}
			output.close();
			bout.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bout.toByteArray();
	}

	public final boolean equals(Object o) {
		if (o instanceof Mp3Track) {
			Mp3Track track = (Mp3Track) o;
			// Equal when the other location ends with this one and both tracks belong to the same
			// playlist, so a bare file name can match a full path; order is ignored, unlike in
			// matchesWithOrder.
			if (track.location.endsWith(this.location)
					&& (this.playlistId == track.playlistId))
	
				return true;
			return false;
		}
		return false;
	}

	public final boolean matchesWithOrder(Object o) {
		if (o instanceof Mp3Track) {
			Mp3Track track = (Mp3Track) o;
			if (track.location.endsWith(this.location)
					&& (this.playlistId == track.playlistId)
					&& this.order == track.order)
				return true;
			return false;
		}
		return false;
	}
}
