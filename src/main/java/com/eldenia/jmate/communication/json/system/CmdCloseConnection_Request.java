/*
 * Request for connection_close; connId names the connection and is zero until the caller sets it.
 */
package com.eldenia.jmate.communication.json.system;

import com.eldenia.jmate.communication.json.RequestBase;

//
// close one connection
//
public class CmdCloseConnection_Request extends RequestBase {

    public CmdCloseConnection_Request() { super("connection_close"); }

    public int connId = 0;
    }
