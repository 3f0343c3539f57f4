/*
 * Request for rotate_delta_start with angle steps in whole arc seconds, one degree being 3600, a
 * speed and a precise flag.
 */
package com.eldenia.jmate.communication.json.gear;

import com.eldenia.jmate.communication.json.RequestBase;

//
// rotate by angles (arc seconds) at a speed
//
public class CmdRotateDeltaStart_Request extends RequestBase {

    public CmdRotateDeltaStart_Request() { super("rotate_delta_start"); }

    public int horAngleDeltaSeconds = 0;
    public int vertAngleDeltaSeconds = 0;
    public int speed = 0;
    public boolean precise = false;
    }
