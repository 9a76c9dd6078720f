package fi.bridarex.j2me.utils;

/**
 * Anything that hands out an ObjectIterator over its elements.
 */
public interface ObjectIterable {
	public ObjectIterator iterator();
}
