package fi.bridarex.j2me.mp3player.mp3data;

import fi.bridarex.j2me.logger.Logger;

import java.io.UnsupportedEncodingException;

/**
 * The Id3Tag structure
 */
public final class Id3Tag {
    public String title = null;
    public String artist = null;
    public String album = null;
    public String year = null;

    /**
     * Instantiates the tag from raw bytes
     * 
     * @param bytes
     *            The ID3v1/1.1 tag
     */
    public Id3Tag(byte[] bytes) {
        
        // If decoding fails, every field stays null and Mp3Track falls back to the file name.
        try {
			this.parse(bytes);
			
		} catch (UnsupportedEncodingException e) {
			System.out.println("unsupported encoding");
		}
    }

    /**
     * Parses the tag and populates the class fields
     * 
     * @param bytes
     *            The ID3v1/1.1 tag
     * @throws UnsupportedEncodingException 
     */
    private void parse(byte[] bytes) throws UnsupportedEncodingException {
        // decode the first 125 bytes as UTF-8
        String tagstring = new String(bytes, 0, 125, "UTF-8");
        
        // Offsets follow the ID3v1 field widths from the title on: title 30, artist 30, album 30,
        // year 4. The input must hold at least 125 bytes. Each field is decoded from its own bytes,
        // since a multi-byte UTF-8 character makes the decoded string shorter than 125 chars.
        this.title = new String(bytes, 0, 30, "UTF-8").trim();
        Logger.getInstance("").debug("tagstring length:"+tagstring.length());
        this.artist = new String(bytes, 30, 30, "UTF-8").trim();
        this.album = new String(bytes, 60, 30, "UTF-8").trim();
        this.year = new String(bytes, 90, 4, "UTF-8").trim();
        
        String comment = new String(bytes, 94, 29, "UTF-8").trim();
        
        Byte trackNumber;
        
        // A zero at 122 marks the 1.1 layout, which keeps a separate byte at 123.
        if (bytes[122] == 0) {
           
            // ID3v1.1
            trackNumber = new Byte(bytes[123]);
         
        } else {
            // ID3v1.0
            trackNumber = new Byte((byte)0);
        }

        Byte genre = new Byte(bytes[124]);
    }
}
