package com.eldenia.jmate.communication.json.camera;

import com.eldenia.jmate.communication.json.RequestBase;

//
// adapt the camera (white balance) to the target
//
public class CmdDoAdoptToTarget_Request extends RequestBase {

    public CmdDoAdoptToTarget_Request() { super("do_adopt_to_target"); }

    }
