/*
 * Abstract class whose only member, a synchronized static freeInstance, does nothing.
 */
package com.eldenia.utils.map;

public abstract class MapTrajectoryNewVertexProvider {
    public static synchronized void freeInstance() {
    }
}
