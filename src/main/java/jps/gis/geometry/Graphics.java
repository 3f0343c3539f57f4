/*
 * Empty abstract type used as Contour.draw's drawing target.
 */
package jps.gis.geometry;

public abstract class Graphics {
}
