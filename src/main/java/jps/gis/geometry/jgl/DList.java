package jps.gis.geometry.jgl;

import java.util.ArrayList;

/**
 * Doubly linked list of the contourer, walked from either end by a DListIterator.
 */
public class DList {
    public ArrayList<Object> _items = new ArrayList<Object>();

    public void add(Object item) {
        _items.add(item);
    }

    public int size() {
        return _items.size();
    }

    /**
     * Iterator on the first element.
     */
    public DListIterator begin() {
        return new DListIterator(this, 0);
    }

    /**
     * Iterator past the last element.
     */
    public DListIterator end() {
        return new DListIterator(this, _items.size());
    }
}
