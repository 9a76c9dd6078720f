package fi.bridarex.j2me.mp3player.mp3data;

import fi.bridarex.j2me.utils.StringUtils;

/**
 * One MP3 file in a playlist. The path has no scheme, e.g. "c/music/song.mp3".
 */
public final class Track {

	String path;
	TagInfo tag;
	int listId;

	/**
	 * @param id3Body the 125 bytes after "TAG", or null when the file has no ID3v1 tag
	 */
	public Track(String path, byte[] id3Body, int listId) {
		this.path = path;
		this.listId = listId;
		if (id3Body != null) {
			tag = new TagInfo(id3Body);
		}
	}

	/** null when the file has no tag */
	public final TagInfo getTag() {
		return tag;
	}

	public final String getPath() {
		return path;
	}

	public final String getFileName() {
		return path.substring(path.lastIndexOf('/') + 1);
	}

	/** The file name without ".mp3", with '_' shown as ' '. */
	public final String getName() {
		String name = getFileName();
		if (name.toLowerCase().endsWith(".mp3")) {
			name = name.substring(0, name.length() - 4);
		}
		return StringUtils.replaceChar(name, '_', ' ');
	}

	/** Two tracks are the same when they have the same path in the same list. */
	public final boolean equals(Object obj) {
		if (!(obj instanceof Track)) {
			return false;
		}
		Track t = (Track) obj;
		return path.equals(t.path) && listId == t.listId;
	}

	public final int hashCode() {
		return path.hashCode() + listId;
	}
}
