/*
 * Request for auto_focus_start, with no parameters beyond the command name.
 */
package com.eldenia.jmate.communication.json.gear;

import com.eldenia.jmate.communication.json.RequestBase;

//
// start auto focus
//
public class CmdAutoFocusStart_Request extends RequestBase {

    public CmdAutoFocusStart_Request() { super("auto_focus_start"); }

    }
