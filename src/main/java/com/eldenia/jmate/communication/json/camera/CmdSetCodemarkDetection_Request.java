/*
 * Request for codemark_detect_set; enable turns detection on when true and stays false unless set.
 */
package com.eldenia.jmate.communication.json.camera;

import com.eldenia.jmate.communication.json.RequestBase;

//
// code mark detection on/off
//
public class CmdSetCodemarkDetection_Request extends RequestBase {

    public CmdSetCodemarkDetection_Request() { super("codemark_detect_set"); }

    public boolean enable = false;
    }
