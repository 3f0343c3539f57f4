/*
 * Request for calibrator_start_stop; doStart true asks for a start, the default false for a stop.
 */
package com.eldenia.jmate.communication.json.operations;

import com.eldenia.jmate.communication.json.RequestBase;

//
// start or stop the calibrator
//
public class CmdStartStopJMCalibrator_Request extends RequestBase {

    public CmdStartStopJMCalibrator_Request() { super("calibrator_start_stop"); }

    public boolean doStart = false;
    }
