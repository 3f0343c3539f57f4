/*
 * Request for edm_tracking_toggle; enable says whether tracking should be on, false unless set.
 */
package com.eldenia.jmate.communication.json.gear;

import com.eldenia.jmate.communication.json.RequestBase;

//
// EDM tracking on/off
//
public class CmdEdmTrackingToggle_Request extends RequestBase {

    public CmdEdmTrackingToggle_Request() { super("edm_tracking_toggle"); }

    public boolean enable = false;
    }
