/*
 * Request for the cam_start command, with no parameters beyond RequestBase.
 */
package com.eldenia.jmate.communication.json.camera;

import com.eldenia.jmate.communication.json.RequestBase;

//
// camera start
//
public class CmdCamStart_Request extends RequestBase {

    public CmdCamStart_Request() { super("cam_start"); }

    }
