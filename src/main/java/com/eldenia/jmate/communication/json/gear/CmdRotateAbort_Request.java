/*
 * Request for rotate_abort, with no parameters beyond the command name.
 */
package com.eldenia.jmate.communication.json.gear;

import com.eldenia.jmate.communication.json.RequestBase;

//
// stop a rotation
//
public class CmdRotateAbort_Request extends RequestBase {

    public CmdRotateAbort_Request() { super("rotate_abort"); }

    }
