/*
 * Walks an ObjectList by index, reading its Vector directly, so elements added during iteration
 * are also visited.
 */
package fi.bridarex.j2me.utils;

/**
 * 
 * simple implementation for ObjectList
 */
final class ObjectListIterator implements ObjectIterator  {
	private final ObjectList list;
	int index;
	
	ObjectListIterator (ObjectList list) {
		this.list = list;
		index = 0;
	}
	
	public final boolean hasNext() {
		if (list.elements.size() > index) {
			return true;
		}
		else {
			return false;
		}
	}
	public final Object next() {
		return list.elements.elementAt(index++);
	}
}
