/*
 * Receives contouring results: contour lines, flat triangle coordinate lists, and a request to
 * clear everything stored.
 */
package com.eldenia.contouring.gui;

import java.util.Enumeration;

import jps.gis.geometry.Contour;

public interface IIsolines
{
    public boolean addContours(Enumeration<Contour> contours);
    public boolean addTriangles(Double [] coordinates);
    public boolean deleteAllIsolinesAndTriangles();
}
