package fi.bridarex.j2me.utils;

/**
 * Anything that can give an ElementIterator over its elements.
 */
public interface Traversable
{
	public ElementIterator iterator();
}
