/*
 * Types that hand out an ElementCursor and define equality.
 */
package fi.bridarex.j2me.utils;

public interface Enumerable
{
  public boolean equals(Object other);

  public int     hashCode();

  public ElementCursor cursor();
}
