/*
 * Container held in a Vector, with positional insert, read and remove. Out-of-range indexes throw
 * as the Vector does. Its cursors read the live Vector, so changes made during iteration show up.
 */
package fi.bridarex.j2me.utils;

import java.util.Vector;

public class ObjectList implements Container
{

  Vector items;

  public ObjectList()
  {
    items = new Vector();
  }

  public final void insert(int position, Object element)
  {
    items.insertElementAt(element,position);
  }

  /**
   * Keeps the source order: inserting [a, b] at 1 into [x, y] gives [x, a, b, y]. Returns true
   * only when something was inserted.
   */
  public final boolean insertAll(int position, Enumerable source)
  {
    ElementCursor cur = source.cursor();
    int num=0;
    while (cur.hasNext())
    {
      insert(num+position,cur.next());
      num++;
    }
    if (num > 0)
    {
      return true;
    }
    else
    {
      return false;
    }
  }

  public final Object get(int index)
  {
    return items.elementAt(index);
  }

  public final Object removeAt(int index)
  {
    Object obj = items.elementAt(index);
    items.removeElementAt(index);
    return obj;
  }

  public final int indexOf(Object element)
  {
    return items.indexOf(element);
  }

  /**
   * fromIndex is inclusive and toIndex is exclusive; the new list holds the same element
   * references.
   */
  public final ObjectList subList(int fromIndex, int toIndex)
  {
    ObjectList newList = new ObjectList();
    for (int i=fromIndex;i<toIndex;i++)
    {
       newList.add(get(i));
    }
    return newList;
  }

  public final boolean add(Object element)
  {
    items.addElement(element);
    return true;
  }

  /**
   * Inserts at 0, 1, 2, so the given elements go in front of the existing ones, in their own
   * order.
   */
  public final boolean addAll(Vector col)
  {
    int i=0;
    for (i=0;i<col.size(); i++)
    {
      insert(i,col.elementAt(i));
    }
    if (i > 0)
    {
      return true;
    }
    else
    {
      return false;
    }
  }


  public final boolean contains(Object element)
  {
    return items.contains(element);
  }

  public final boolean isEmpty()
  {
    return items.isEmpty();
  }

  public final ElementCursor cursor()
  {
    return new ElementCursor()
    {
      // Starts at the first element; next past the end throws from elementAt.
      int position = 0;
      public final boolean hasNext()
      {
        if (items.size()>position)
        {
          return true;
        }
        else
        {
          return false;
        }
      }

      public final Object next()
      {
        return items.elementAt(position++);
      }
    };
  }

  public final boolean remove(Object element)
  {
    return items.removeElement(element);
  }

  /**
   * Removes one occurrence per source element. Returns true whenever the source had elements, even
   * if none of them were in this list.
   */
  public final boolean removeAll(Enumerable col)
  {
    ElementCursor cur = col.cursor();
    boolean result = false;
    while (cur.hasNext())
    {
      items.removeElement(cur.next());
      result = true;
    }
    return result;
  }

  public final int size()
  {
    return items.size();
  }
}
