package fi.bridarex.j2me.utils;

/**
 * Little helpers for file URLs and names.
 */
public final class UrlFixer {

	/**
	 * Some devices only open a file URL with its spaces escaped, e.g. "file:///c/a b.mp3" gives
	 * "file:///c/a%20b.mp3".
	 */
	public static String fixUrl(String url) {
		StringBuffer fixed = new StringBuffer();
		for (int i = 0; i < url.length(); i++) {
			if (url.charAt(i) == ' ') {
				fixed.append("%20");
			} else {
				fixed.append(url.charAt(i));
			}
		}
		return fixed.toString();
	}

	/* Replaces every occurrence of character c in s with replaceWith. */
	public static String replace(String s, char c, char replaceWith) {
		return s.replace(c, replaceWith);
	}
}
