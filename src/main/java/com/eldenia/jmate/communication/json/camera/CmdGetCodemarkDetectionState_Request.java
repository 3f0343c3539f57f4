/*
 * Request for codemark_detect_state_get, asking the detection state; no parameters beyond
 * RequestBase.
 */
package com.eldenia.jmate.communication.json.camera;

import com.eldenia.jmate.communication.json.RequestBase;

//
// code mark detection state
//
public class CmdGetCodemarkDetectionState_Request extends RequestBase {

    public CmdGetCodemarkDetectionState_Request() { super("codemark_detect_state_get"); }

    }
