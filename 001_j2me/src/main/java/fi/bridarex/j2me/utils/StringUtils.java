package fi.bridarex.j2me.utils;

/**
 * Little string helper methods
 *
 */
public final class StringUtils {

	/* Replaces every occurrence of character c in dest with replaceWithThis.
	 */
	public static String replaceChar (String dest, char c, char replaceWithThis) {
		// String.replace substitutes every occurrence in a single call.
		if (dest.indexOf(c) != -1) {
			dest = dest.replace(c, replaceWithThis);
		}
		return dest;
	}


}
