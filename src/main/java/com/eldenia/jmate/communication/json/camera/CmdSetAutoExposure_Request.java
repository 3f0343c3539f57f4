/*
 * Request for auto_exposure_set; enable chooses on or off and stays false, off, unless set.
 */
package com.eldenia.jmate.communication.json.camera;

import com.eldenia.jmate.communication.json.RequestBase;

//
// automatic exposure on/off
//
public class CmdSetAutoExposure_Request extends RequestBase {

    public CmdSetAutoExposure_Request() { super("auto_exposure_set"); }

    public boolean enable = false;
    }
