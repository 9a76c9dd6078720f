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
        // year 4. The input must hold at least 125 bytes.
        this.title = tagstring.substring(0, 30).trim();
        Logger.getInstance("").debug("tagstring length:"+tagstring.length());
        this.artist = tagstring.substring(30, 60).trim();
        this.album = tagstring.substring(60, 90).trim();
        this.year = tagstring.substring(90, 94).trim();
        
        String comment = tagstring.substring(94,123).trim();
        
        Byte genreID;
        
        // A zero at 122 marks the 1.1 layout, which keeps a separate byte at 123.
        if (tagstring.charAt(122) == '\0') {
           
            // ID3v1.1
            genreID = new Byte((byte)tagstring.charAt(123));
         
        } else {
            // ID3v1.0
            genreID = new Byte((byte)0);
        }

        Byte serialId = new Byte((byte)tagstring.charAt(124));
    }
}
