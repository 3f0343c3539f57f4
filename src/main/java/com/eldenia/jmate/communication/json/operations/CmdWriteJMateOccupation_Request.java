package com.eldenia.jmate.communication.json.operations;

import com.eldenia.jmate.communication.json.RequestBase;

//
// write the station occupation: position, instrument and target heights
//
public class CmdWriteJMateOccupation_Request extends RequestBase {

    public CmdWriteJMateOccupation_Request() { super("occupation_write"); }

    public double lat = 0;
    public double lon = 0;
    public double alt = 0;
    public double HI = 0;
    public double HT = 0;
    }
