/*
 * Abstract reply that adds no fields beyond those of ReplyBase.
 */
package com.eldenia.jmate.communication.json.system;

import com.eldenia.jmate.communication.json.ReplyBase;

public abstract class CmdSystemState_Reply extends ReplyBase {
    }
