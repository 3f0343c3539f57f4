package com.eldenia.jmate.communication.json.gear;

import com.eldenia.jmate.communication.json.RequestBase;

//
// release the motors (turn by hand)
//
public class CmdFreeWheel_Request extends RequestBase {

    public CmdFreeWheel_Request() { super("free_wheel"); }

    public int options = 0;
    }
