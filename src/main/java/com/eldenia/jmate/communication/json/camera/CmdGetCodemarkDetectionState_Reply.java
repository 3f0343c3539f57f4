package com.eldenia.jmate.communication.json.camera;

import com.eldenia.jmate.communication.json.ReplyBase;

/**
 * Abstract with no fields: this reply adds nothing to ReplyBase.
 */
public abstract class CmdGetCodemarkDetectionState_Reply extends ReplyBase {
    }
