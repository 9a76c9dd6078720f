package fi.bridarex.j2me.mp3player.mp3data;

import fi.bridarex.j2me.utils.UrlFixer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A Track represents a single .mp3 object in the playlist.
 */
public final class Track {

	Id3Tag tag;
	
	/**
	 * Path to the file that this Track represents.
	 */
	String path;
	
	/**
	 * Sets the position of this track.
	 */
	public void setPosition(int pos) {
		// Only isSamePosition compares this value.
		this.position = pos;
	}
		
	/**
	 * The raw ID3 tag data of the file represented by this track,
	 * or null if there is none.
	 */
	byte[] data;
	
	int position;
	
	/**
	 * The id of the playlist this track is in.
	 */
	int playlistId;
	
	public final Id3Tag getTag() {
		return tag;
	}
	
	/**
	 * Parses the ID3 tag from the given data, if available.
	 * 
	 * @param path
	 * @param data
	 */
	public Track(String path, byte[] data, int playlistId) {
		this.path = path;
		this.data = data;
		this.playlistId = playlistId;
		
		if(data != null) {
			tag = new Id3Tag(data);
		} else {
			tag = null;
		}
	}

	
	public final String getDisplayName() {		
		// Both title and artist are needed, not both blank; otherwise the file name is shown.
		if(tag != null && tag.title != null && tag.artist != null
				&& tag.title.length() + tag.artist.length() > 0) {
			return tag.artist + " " + tag.title;
		} else {
			// Drops the last four characters, e.g. "song.mp3" gives "song"; a file name shorter
			// than four characters throws.
			return getFileName().substring(0, getFileName().length() - 4);
		}
	}
	
	public final String getTitle() {		
		if(tag != null && tag.title != null) {
			return tag.title;
		} else {
			return UrlFixer.replace(
				getFileName().substring(0, getFileName().length() - 4),
				'_',
				' '
			);
		}
	}

	public final String getPath() {
		return path;
	}
	
	public final String getFileName() {
		// With no slash, lastIndexOf gives -1 and the whole path is returned.
		int index = path.lastIndexOf('/');
		
		return path.substring(index + 1);
	}
	
	/**
	 * Used when parsing a playlist from a storage file.
	 * 
	 * @param data
	 * @throws IOException 
	 */
	public Track(byte[] data, int playlistId) throws IOException {
		ByteArrayInputStream bais = new ByteArrayInputStream(data);
		DataInputStream dis = new DataInputStream(bais);
		
		path = dis.readUTF();
		
		if(!path.startsWith("file:///")) {
			path = "file:///" + path;
		}
		
		// A length of 0 means no tag data, matching what toBytes writes for null data.
		int dataSize = dis.readInt();
				
		this.data = new byte[dataSize];
		
		if(this.data.length > 0) {
			dis.read(this.data, 0, this.data.length);
			this.tag = new Id3Tag(this.data);
		} else {
			this.data = null;
		}
		
		this.playlistId = playlistId;
	}
	
	/**
	 * Serializes the path and the tag data of this track.
	 * 
	 * @return
	 */
	public final byte[] toBytes() {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		
		try {
			// Layout read back by Track(byte[], int): UTF path, int length, then that many tag
			// bytes.
			dos.writeUTF(path);
			if(this.data != null) {
				dos.writeInt(this.data.length);
				dos.write(data);
			} else {
				dos.writeInt(0);
			}
			dos.close();
			baos.close();
		} catch (IOException e) {
			e.printStackTrace();
			
		}
		
		return baos.toByteArray();
	}
	
	/**
	 * Two tracks are the same, if the paths are the same and
	 * their playlist ids are equal.
	 */
	public final boolean equals(Object obj) {
		if(obj instanceof Track) {
			Track t = (Track) obj;
			
			if(t.path.endsWith(this.path) &&
			   this.playlistId == t.playlistId) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}
	
	/**
	 * Return true if two tracks point to the same file and have the
	 * same playlist id and position.
	 * 
	 * @param obj
	 * @return
	 */
	public final boolean isSamePosition(Object obj) {
		if(obj instanceof Track) {
			Track t = (Track) obj;
			
			// A null or non-Track argument gives false, so a missing current track never matches.
			if(t.path.endsWith(this.path) &&
			   this.playlistId == t.playlistId &&
			   this.position == t.position) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}
}
