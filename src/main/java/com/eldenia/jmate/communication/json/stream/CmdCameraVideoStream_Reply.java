/*
 * Abstract reply that adds no fields beyond those of ReplyBase.
 */
package com.eldenia.jmate.communication.json.stream;

import com.eldenia.jmate.communication.json.ReplyBase;

public abstract class CmdCameraVideoStream_Reply extends ReplyBase {
    }
