/*
 * Walks the elements that a Traversable hands out, one at a time.
 */
package fi.bridarex.j2me.utils;

public interface ElementIterator
{
	public boolean hasNext();

	public Object next();
}
