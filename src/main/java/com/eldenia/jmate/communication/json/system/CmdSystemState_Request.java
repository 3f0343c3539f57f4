/*
 * Request for system_state, with no parameters beyond the command name.
 */
package com.eldenia.jmate.communication.json.system;

import com.eldenia.jmate.communication.json.RequestBase;

//
// system state
//
public class CmdSystemState_Request extends RequestBase {

    public CmdSystemState_Request() { super("system_state"); }

    }
