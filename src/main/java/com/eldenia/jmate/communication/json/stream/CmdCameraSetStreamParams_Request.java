/*
 * Request for cam_stream_params_set. Point2i holds an integer pixel pair and Rect2i a rectangle
 * given by two corners, ptMin and ptMax; every value starts at zero and each instance builds its
 * own nested objects.
 */
package com.eldenia.jmate.communication.json.stream;

import com.eldenia.jmate.communication.json.RequestBase;

//
// video stream source rectangle and destination size (pixels)
//
public class CmdCameraSetStreamParams_Request extends RequestBase {

    public CmdCameraSetStreamParams_Request() { super("cam_stream_params_set"); }

    public static class Point2i {
        public int x = 0;
        public int y = 0;
        }

    public static class Rect2i {
        public Point2i ptMin = new Point2i();
        public Point2i ptMax = new Point2i();
        }

    public Rect2i srcRect = new Rect2i();
    public Point2i dstSize = new Point2i();
    }
