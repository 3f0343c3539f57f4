/*
 * Request for stream_close_all, with no parameters beyond the command name passed to RequestBase.
 */
package com.eldenia.jmate.communication.json.stream;

import com.eldenia.jmate.communication.json.RequestBase;

//
// close all stream connections
//
public class CmdCloseAllStreamConnections_Request extends RequestBase {

    public CmdCloseAllStreamConnections_Request() { super("stream_close_all"); }

    }
