/*
 * Keeps its elements in one Vector and maps each list operation onto that Vector's index-based
 * methods.
 */
package fi.bridarex.j2me.utils;

import java.util.Vector;

public class VectorList implements IndexedList{
    Vector items = new Vector();

    public final void insertAt(int index, Object item) {
        items.insertElementAt(item, index);
    }

    /**
     * Inserts at index, index+1 and so on, so the block keeps its order; returns true only if at
     * least one element was inserted.
     */
    public final boolean insertAll(int index, Traversable traversable) {
        ElementIterator elements = traversable.iterator();
        int inx = 0;
        while (elements.hasNext()) {
            insertAt(inx+index, elements.next());
            inx++;
        }
        if (inx > 0)
            return true;
        return false;
    }

    public final Object get(int index) {
        return items.elementAt(index);
    }

    public final Object removeAt(int index) {
        Object lObject = items.elementAt(index);
        items.removeElementAt(index);
        return lObject;
    }

    public final int indexOf(Object object) {
        return items.indexOf(object);
    }

    /**
     * Copies references from from (inclusive) to to (exclusive) into a new list; a bad index
     * throws from the Vector.
     */
    public final VectorList subList(int from, int to) {
        VectorList l = new VectorList();

        for (int inx = from; inx < to; inx++) {
            l.add(get(inx));
        }
        return l;
    }
    
    public final boolean add(Object object) {
        items.addElement(object);
        return true;
    }

    /**
     * Inserts at positions 0, 1 and so on, so for items [x] and argument [a, b] the result is [a,
     * b, x].
     */
    public final boolean addAll(Vector lCollection) {
        int inx;
        for (inx = 0; inx < lCollection.size(); inx++)
            insertAt(inx, lCollection.elementAt(inx));
        if (inx > 0)
            return true;
        return false;
    }

    public final boolean contains( Object object) {
        return items.contains(object);
    }

    public final boolean isEmpty() {
        return items.isEmpty();
    }

    public final ElementIterator iterator() {
        // The iterator reads items live, so adding or removing during iteration shifts what next
        // returns; next past the end throws from elementAt.
        return (new ElementIterator() {
            int index = 0;

            public final boolean hasNext() {
                if (items.size() > index)
                    return true;
                return false;
            }

            public final Object next() {
                return items.elementAt(index++);
            }
        });
    }

    public final boolean remove(Object object) {
        return items.removeElement(object);
    }

    /**
     * Returns true whenever the argument yields any element, even if none was present; each
     * element removes at most its first match.
     */
    public final boolean removeAll(Traversable lCollection) {
        int count = 0;
        ElementIterator lElementIterator = lCollection.iterator();
        while (lElementIterator.hasNext()) {
            items.removeElement(lElementIterator.next());
            count++;
        }
        if (count > 0)
            return true;
        return false;
    }

    public final int size() {
        return items.size();
    }

}
