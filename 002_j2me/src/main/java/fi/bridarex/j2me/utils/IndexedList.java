package fi.bridarex.j2me.utils;

/**
 * A traversable list whose elements are reached by index.
 */
public interface IndexedList extends Traversable
{
}
