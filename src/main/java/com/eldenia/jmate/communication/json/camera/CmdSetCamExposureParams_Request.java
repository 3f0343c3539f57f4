/*
 * Request for cam_exposure_set carrying the exposure and gain to apply, both zero until the caller
 * sets them.
 */
package com.eldenia.jmate.communication.json.camera;

import com.eldenia.jmate.communication.json.RequestBase;

//
// set exposure and gain
//
public class CmdSetCamExposureParams_Request extends RequestBase {

    public CmdSetCamExposureParams_Request() { super("cam_exposure_set"); }

    public double currentExposure = 0;
    public double currentGain = 0;
    }
