package fi.bridarex.j2me.mp3player;

/**
 * Build-time switches.
 */
public final class Config {
	/** When set, adding a file reads its ID3v1 tag. */
	public static boolean readTags = true;
}
