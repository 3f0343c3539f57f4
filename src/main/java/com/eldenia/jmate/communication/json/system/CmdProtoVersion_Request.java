/*
 * Request for proto_version, with no parameters beyond the command name.
 */
package com.eldenia.jmate.communication.json.system;

import com.eldenia.jmate.communication.json.RequestBase;

//
// protocol version
//
public class CmdProtoVersion_Request extends RequestBase {

    public CmdProtoVersion_Request() { super("proto_version"); }

    }
