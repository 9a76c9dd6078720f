package fi.bridarex.j2me.mp3player.mp3data;

import java.io.UnsupportedEncodingException;

/**
 * ID3v1 tag fields, parsed from the 125 bytes that follow "TAG": title 0-29, artist 30-59,
 * album 60-89. Year, comment and genre are not kept.
 */
public final class TagInfo {

	public String title;
	public String artist;
	public String album;

	public TagInfo(byte[] body) {
		title = field(body, 0);
		artist = field(body, 30);
		album = field(body, 60);
	}

	/** A 30-byte field in ISO-8859-1, ending at the first zero byte. */
	private static String field(byte[] body, int offset) {
		int end = offset;
		while (end < offset + 30 && body[end] != 0) {
			end++;
		}
		try {
			return new String(body, offset, end - offset, "ISO-8859-1").trim();
		} catch (UnsupportedEncodingException e) {
			return new String(body, offset, end - offset).trim();
		}
	}
}
