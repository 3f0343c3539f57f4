package jps.gis.geometry.jgl;

/**
 * Position in a DList: 0 is the first element, size() is past the last.
 */
public class DListIterator {
    public DList _list;
    public int _index;

    public DListIterator(DList list, int index) {
        _list = list;
        _index = index;
    }

    public boolean atBegin() {
        return _index <= 0;
    }

    public boolean atEnd() {
        return _index >= _list.size();
    }

    /**
     * The element at this position; the iterator then moves to the next one.
     */
    public Object nextElement() {
        return _list._items.get(_index++);
    }

    public void retreat() {
        _index--;
    }

    public Object get() {
        return _list._items.get(_index);
    }
}
