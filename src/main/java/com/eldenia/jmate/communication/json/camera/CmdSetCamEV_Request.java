package com.eldenia.jmate.communication.json.camera;

import com.eldenia.jmate.communication.json.RequestBase;

//
// shift the exposure by EV steps
//
public class CmdSetCamEV_Request extends RequestBase {

    public CmdSetCamEV_Request() { super("cam_ev_set"); }

    public int evShift = 0;
    }
