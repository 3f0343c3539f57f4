package jps.gis.geometry.smoothing;

/**
 * Common base of the smoothers.
 */
public abstract class Smooth {
}
