package com.eldenia.jmate.communication.json;

/**
 * A point on the camera image, in pixels.
 */
public class Point2d {

    public double x = Double.NaN;
    public double y = Double.NaN;
    }
