package fi.bridarex.j2me.utils;

/**
 * Iterator over the elements of an ObjectIterable.
 */
public interface ObjectIterator {
	public boolean hasNext();

	public Object next();
}
