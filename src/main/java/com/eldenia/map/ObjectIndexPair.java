package com.eldenia.map;

/**
 * Ties a grip to one vertex: the map object that owns it and the vertex's index in it.
 */
public class ObjectIndexPair {
	public Object object;
	public int index;

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof ObjectIndexPair))
			return false;
		ObjectIndexPair other = (ObjectIndexPair) o;
		return other.object == object && other.index == index;
	}

	@Override
	public int hashCode() {
		return System.identityHashCode(object) * 31 + index;
	}
}
