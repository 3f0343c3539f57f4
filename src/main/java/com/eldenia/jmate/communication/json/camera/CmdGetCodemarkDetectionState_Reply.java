package com.eldenia.jmate.communication.json.camera;

import com.eldenia.jmate.communication.json.ReplyBase;

/**
 * The kind of mark the camera detects: 1 for zebra marks, any other value for code marks.
 */
public class CmdGetCodemarkDetectionState_Reply extends ReplyBase {

    public int markType;
    }
