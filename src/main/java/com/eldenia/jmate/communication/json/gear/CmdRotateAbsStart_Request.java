/*
 * Request for rotate_abs_start with target angles in whole arc seconds, so 90 degrees is 324000,
 * plus a precise flag.
 */
package com.eldenia.jmate.communication.json.gear;

import com.eldenia.jmate.communication.json.RequestBase;

//
// rotate to absolute angles (arc seconds)
//
public class CmdRotateAbsStart_Request extends RequestBase {

    public CmdRotateAbsStart_Request() { super("rotate_abs_start"); }

    public int horAnglePosSeconds = 0;
    public int vertAnglePosSeconds = 0;
    public boolean precise = false;
    }
