/*
 * Request for cam_exposure_get; besides the command name it carries one enable flag, false by
 * default.
 */
package com.eldenia.jmate.communication.json.camera;

import com.eldenia.jmate.communication.json.RequestBase;

//
// read the camera exposure
//
public class CmdGetCamExposureParams_Request extends RequestBase {

    public CmdGetCamExposureParams_Request() { super("cam_exposure_get"); }

    public boolean enable = false;
    }
