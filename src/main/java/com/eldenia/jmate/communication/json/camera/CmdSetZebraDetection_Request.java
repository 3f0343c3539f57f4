/*
 * Request with type string zebra_detect_set, carrying an enable flag, a white stripe count,
 * heightM and diameterM, all starting at false or zero.
 */
package com.eldenia.jmate.communication.json.camera;

import com.eldenia.jmate.communication.json.RequestBase;

//
// zebra detection
// Note: reply is empty
//
public class CmdSetZebraDetection_Request extends RequestBase {

    public CmdSetZebraDetection_Request() { super("zebra_detect_set"); }

    public boolean enable = false;
    public int whiteStripesCount = 0;
    public double heightM = 0;
    public double diameterM = 0;
    }
