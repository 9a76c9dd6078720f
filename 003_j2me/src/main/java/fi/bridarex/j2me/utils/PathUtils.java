package fi.bridarex.j2me.utils;

import java.io.UnsupportedEncodingException;

/**
 * String helpers for track names and file URLs.
 */
public final class PathUtils {

	/**
	 * The second form of a file URL, tried after the raw one fails: every character a URL cannot
	 * hold is percent-escaped from its UTF-8 bytes, so "file:///e/my song.mp3" gives
	 * "file:///e/my%20song.mp3". Slashes, the scheme and existing escapes stay as they are.
	 */
	public static String convertPath(String path) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < path.length(); i++) {
			char c = path.charAt(i);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
					|| "-_.!~*'()/:@&=+$,%;".indexOf(c) != -1) {
				sb.append(c);
				continue;
			}
			byte[] bytes;
			try {
				bytes = String.valueOf(c).getBytes("UTF-8");
			} catch (UnsupportedEncodingException e) {
				bytes = new byte[] { (byte) c };
			}
			for (int j = 0; j < bytes.length; j++) {
				sb.append('%');
				sb.append("0123456789ABCDEF".charAt((bytes[j] >> 4) & 0xF));
				sb.append("0123456789ABCDEF".charAt(bytes[j] & 0xF));
			}
		}
		return sb.toString();
	}

	/**
	 * Replaces every occurrence of from with to.
	 */
	public static String replace(String s, char from, char to) {
		return s.replace(from, to);
	}
}
