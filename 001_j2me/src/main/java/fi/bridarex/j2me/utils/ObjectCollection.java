package fi.bridarex.j2me.utils;

/**
 * A collection of objects, such as ObjectList.
 */
public interface ObjectCollection extends ObjectIterable {
}
