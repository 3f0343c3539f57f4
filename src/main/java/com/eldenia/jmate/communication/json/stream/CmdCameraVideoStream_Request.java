/*
 * Request for cam_video_stream giving the address and port to stream to and the frame size,
 * reusing the Point2i pair from CmdCameraSetStreamParams_Request.
 */
package com.eldenia.jmate.communication.json.stream;

import com.eldenia.jmate.communication.json.RequestBase;

//
// open a video stream to address:port
//
public class CmdCameraVideoStream_Request extends RequestBase {

    public CmdCameraVideoStream_Request() { super("cam_video_stream"); }

    public String address = "";
    public int port = 0;
    public CmdCameraSetStreamParams_Request.Point2i dstSize = new CmdCameraSetStreamParams_Request.Point2i();
    }
