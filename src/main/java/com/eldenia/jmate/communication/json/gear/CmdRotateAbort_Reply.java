/*
 * Abstract reply that adds no fields beyond those of ReplyBase.
 */
package com.eldenia.jmate.communication.json.gear;

import com.eldenia.jmate.communication.json.ReplyBase;

public abstract class CmdRotateAbort_Reply extends ReplyBase {
    }
