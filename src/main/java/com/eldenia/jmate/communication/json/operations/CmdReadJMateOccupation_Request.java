/*
 * Request for occupation_read, with no parameters beyond the command name RequestBase is given.
 */
package com.eldenia.jmate.communication.json.operations;

import com.eldenia.jmate.communication.json.RequestBase;

//
// read the station occupation
//
public class CmdReadJMateOccupation_Request extends RequestBase {

    public CmdReadJMateOccupation_Request() { super("occupation_read"); }

    }
