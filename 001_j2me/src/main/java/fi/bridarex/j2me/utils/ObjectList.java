package fi.bridarex.j2me.utils;

import java.util.Vector;

/**
 * 
 * Simple wrapper for Vector
 */
public class ObjectList implements ObjectCollection {
	Vector elements;
	
	public ObjectList () {
		elements = new Vector();
	}
	
	/**<p>Inserts the specified element at the specified position. Shifts the element
	 * currently at that position (if any) and any subsequent elements to the right</p>
	 * <p>Note: Throws ArrayIndexOutOfBoundsException if index is out of range</p>
	 *  
	 */
	public final void insert (int index, Object element) {
		elements.insertElementAt(element, index);
	}
	
	public final boolean insertAll(int index, ObjectIterable objIterable) {
		// Elements go into consecutive positions starting at index, in iteration order; the method
		// returns true only if something was inserted.
		int i = 0;
		ObjectIterator it = objIterable.iterator();
		while (it.hasNext()) {
			insert(i+index, it.next());
			i++;
		}
		if (i>0) {
			return true;
		}
		return false;
	}
	
	/** Returns the element at the specified position in this list. 
	 */
	public final Object get(int index) {
		return elements.elementAt(index);
	}
	
	/* Returns and removes element*/
	public final Object removeAt(int index) {
		// elementAt runs first, so an out-of-range index throws before anything is removed.
		Object obj = elements.elementAt(index);
		elements.removeElementAt(index);
		return obj;
	}
	
	/*
	 * Returns the index of element, or -1
	 */
	public final int indexOf (Object obj) {
		return elements.indexOf(obj);
	}
	
	/* Returns all elements from fromIndex (inclusive) to toIndex (exclusive) in this list */
	public final ObjectList subList(int fromIndex, int toIndex) {
		ObjectList list = new ObjectList();
		// If fromIndex >= toIndex, the result is empty. Indexes out of range throw from get.
		for(int i = fromIndex; i < toIndex; i++) {
			list.add(get(i));
		}
		return list;
	}
	
	/***
	 * appends to the end
	 */
	public final boolean add(Object o) {		
		elements.addElement(o);
		// Always returns true; duplicates are kept.
		return true;
	}
	/*
	 * Inserts the elements at the front, shifting existing elements to the right
	 */
	public final boolean addAll (Vector col) {
		// Inserts in col's order: adding [x, y] to [a] gives [x, y, a].
		int i = 0;
		for (i = 0; i < col.size(); i++) {
			insert(i, col.elementAt(i));
		}
		if (i>0) {
			return true;
		}
		else {
			return false;
		}
	}
	
	public final boolean contains(Object o) {
		return elements.contains(o);
	}

	public final boolean isEmpty() {
		return elements.isEmpty();
	}
	public final ObjectIterator iterator () {
		return new ObjectListIterator(this);
	}
	
	public final boolean remove(Object o) {
		// Only the first equal element is removed.
		return elements.removeElement(o);
	}
	
	public final boolean removeAll(ObjectIterable objIterable) {
		boolean changed = false;
		ObjectIterator it = objIterable.iterator();
		while (it.hasNext()) {
			// Removes one occurrence per element, and reports true whenever the iterable was
			// non-empty, even if nothing matched.
			elements.removeElement(it.next());	
			changed = true;
		}
		return changed;
	}
	
	public final int size() {
		return elements.size();
	}

}
