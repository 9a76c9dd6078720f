package fi.bridarex.j2me.utils;

/**
 * A container is a collection of objects.
 */
public interface Container
    extends Enumerable
{
}
