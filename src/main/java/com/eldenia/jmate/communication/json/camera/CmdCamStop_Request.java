/*
 * Request for the cam_stop command, with no parameters beyond RequestBase.
 */
package com.eldenia.jmate.communication.json.camera;

import com.eldenia.jmate.communication.json.RequestBase;

//
// camera stop
//
public class CmdCamStop_Request extends RequestBase {

    public CmdCamStop_Request() { super("cam_stop"); }

    }
