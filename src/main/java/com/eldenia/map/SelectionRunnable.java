package com.eldenia.map;

/**
 * Receives the result of an asynchronous pick or snap on a map: a ComplexMapItem, a Coordinate,
 * a double[] of vertex triples, or null when nothing was found.
 */
public interface SelectionRunnable {
	public void run(Object result);
}
