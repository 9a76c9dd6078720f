package fi.bridarex.j2me.mp3player.mp3data;

import fi.bridarex.j2me.logger.Logger;

import java.io.UnsupportedEncodingException;

/**
 * Partial implementation of an ID3 tag. This reader only reads ID3 version 1.
 */
public final class Id3Tag {
	private void parse(byte[] data) throws UnsupportedEncodingException {
		// Decodes the first 125 bytes, so data shorter than that throws. ID3v1 text is Latin-1, one
		// character per byte, so the character offsets below are the byte offsets.
		String tagString = new String(data, 0, 128 - 3, "ISO-8859-1");
		
		this.title = tagString.substring(0, 30).trim();
		Logger.getInstance("").debug("tagstring length:" + tagString.length());
		this.artist = tagString.substring(30, 60).trim();
		this.album = tagString.substring(60, 90).trim();
		// Year and comment are read but not kept
		tagString.substring(90, 94).trim();
		tagString.substring(94, 123).trim();
		
		// ID3v1.1 track number and genre bytes, read but not kept
		Byte trackNumber = null;
		// ID3v1.1 form: a zero at 122 ends the comment and the next byte holds the track number.
		if(tagString.charAt(122) == '\0') {
			trackNumber = new Byte((byte) tagString.charAt(123));
		} else {
			trackNumber = new Byte((byte) 0);
		}
		
		Byte genre = new Byte((byte) tagString.charAt(124));
	}

	/**
	 * If ISO-8859-1 is unsupported, all three fields stay null.
	 */
	public Id3Tag(byte[] data) {
		this.title = null;
		this.artist = null;
		this.album = null;

		try {
			parse(data);
		} catch (UnsupportedEncodingException e) {
			System.out.println("unsupported encoding");
		}
	}

	public String title;
	public String artist;
	public String album;
}
